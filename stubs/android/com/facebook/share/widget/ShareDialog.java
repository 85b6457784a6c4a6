/*
 * Stand-in for the Facebook SDK: the share dialog. It opens the stand-in FacebookActivity for a result (the shared
 * link and title, or the photo captions, ride along as extras); the result reaches the registered callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    private final Activity activity;

    public enum Mode { AUTOMATIC, FEED }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only link and photo content can give true here, gated by FacebookStandIn; the SDK also
     * reports video and media content when the Facebook app can share them.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return FacebookStandIn.shareDialogs() && (contentType == ShareLinkContent.class || contentType == SharePhotoContent.class);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallbackImpl(CallbackManager.SHARE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
            } else if (data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onSuccess(new Sharer.Result());
            }
        });
    }

    public void show(ShareContent content, Mode mode) {
        Intent intent = FacebookActivity.request(activity, FacebookActivity.SHARE).putExtra("mode", mode.name());
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra("link", text(link.getContentUrl())).putExtra("title", link.getContentTitle());
        } else if (content instanceof SharePhotoContent) {
            ArrayList<String> captions = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                captions.add(photo.getCaption());
            }
            intent.putStringArrayListExtra("photos", captions);
        }
        activity.startActivityForResult(intent, CallbackManager.SHARE);
    }

    private static String text(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
