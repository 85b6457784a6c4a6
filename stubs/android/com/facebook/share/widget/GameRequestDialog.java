/*
 * Stand-in for the Facebook SDK: the game-request (invite) dialog. It opens the stand-in FacebookActivity for a
 * result; the friends the user picked (those the filter allows) reach the registered callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallbackImpl(CallbackManager.GAME_REQUEST, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
            } else if (data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onSuccess(new Result(data.getStringArrayListExtra("recipients")));
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = FacebookActivity.request(activity, FacebookActivity.GAME_REQUEST);
        if (content.getFilters() != null) {
            intent.putExtra("filter", content.getFilters().name());
        }
        activity.startActivityForResult(intent, CallbackManager.GAME_REQUEST);
    }

    public static final class Result {
        private final List<String> requestRecipients;

        Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
