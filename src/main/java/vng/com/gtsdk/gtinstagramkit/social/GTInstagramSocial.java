/*
 * Shares an image URI through Android share intents when the Instagram app is installed. Each
 * public static entry point looks up the registered module, stores the given activity in Utils and
 * shows MainActivity. It runs the private share method only once MainActivity reports ready, and
 * reports the module as unsupported if none is registered. Both share paths show the hub, report
 * success or failure to the listener, then close the SDK UI. Login, logout and activity results
 * are no-ops.
 */
package vng.com.gtsdk.gtinstagramkit.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtinstagramkit.R;

public class GTInstagramSocial extends SocialModule {

    public GTInstagramSocial(Activity activity, JSONObject config) {

    }

    public static void sharePhotoToFeed(final Activity act, final Uri imageURI, final SocialListener<String> listener) {
        // Returns null when this module is not registered with the social manager, which selects
        // the unsupported branch.
        final GTInstagramSocial social = (GTInstagramSocial) GTSocialManager.getModule(GTInstagramSocial.class);
        if (social != null) {
            // Stored first because the share methods read the activity back through
            // Utils.getActivity().
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    social.sharePhotoToFeed(imageURI, listener);
                }
            });
        } else {
            SocialModule.doNotSupportModule(GTInstagramSocial.class);
        }
    }

    public static void sharePhotoToStory(final Activity act, final Uri imageURI, final SocialListener<String> listener) {
        final GTInstagramSocial social = (GTInstagramSocial) GTSocialManager.getModule(GTInstagramSocial.class);
        if (social != null) {
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    social.sharePhotoToStory(imageURI, listener);
                }
            });
        } else {
            SocialModule.doNotSupportModule(GTInstagramSocial.class);
        }
    }

    private void sharePhotoToFeed(Uri imageURI, final SocialListener<String> listener) {
        GTSDK.shared.showHub();

        // When the package lookup fails, the listener gets a localized failure message and no
        // intent is started.
        if (isPackageInstalled("com.instagram.android")) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageURI);

            Utils.getActivity().startActivity(Intent.createChooser(shareIntent, "Share to"));

            // Success, with an empty string, is reported as soon as the chooser starts, not when
            // the user finishes sharing.
            listener.onSuccess("");
            GTSDK.shared.close();
        } else {
            listener.onFail(Utils.getString(R.string.GTSHLS2019010809362836));
            GTSDK.shared.close();
        }
    }

    private void sharePhotoToStory(Uri imageURI, final SocialListener<String> listener) {
        GTSDK.shared.showHub();
        if (isPackageInstalled("com.instagram.android")) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*" );
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageURI);

            // Restricts the share to the Instagram app, and the chooser also lists the same intent
            // as an initial option.
            shareIntent.setPackage("com.instagram.android");
            Intent chooser = Intent.createChooser(shareIntent, "Share");

            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{shareIntent});

            Utils.getActivity().startActivity(chooser);

            listener.onSuccess("");
            GTSDK.shared.close();
        } else {
            listener.onFail(Utils.getString(R.string.GTSHLS2019010809362836));
            GTSDK.shared.close();
        }
    }

    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = Utils.getActivity().getPackageManager();
        try {
            // Throws NameNotFoundException for an unknown package, which is mapped to false.
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void login(SocialListener<HashMap<String, Object>> listener) {

    }

    @Override
    public void logout() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
