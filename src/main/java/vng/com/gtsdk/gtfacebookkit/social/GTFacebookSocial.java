/*
 * Connects the SDK's social layer to the Facebook SDK for login, profile and friend lookups, game
 * requests and sharing. Each public static entry point looks up the registered instance through
 * GTSocialManager, stores the activity with Utils.setActivity and waits for MainActivity's onReady
 * before calling a private instance method. Most of those methods first call login, which either
 * reuses the current access token or runs LoginManager. They then run a Graph request or show a
 * dialog. Every outcome reaches the caller's SocialListener, and GTSDK.shared.close is called.
 * Dialog and login results come back only through the static CallbackManager, which
 * onActivityResult feeds.
 */
package vng.com.gtsdk.gtfacebookkit.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.core.view.GTDialog;

public class GTFacebookSocial extends SocialModule {
    /**
     * Shared by every instance and created at most once, in the constructor. fbLogin, the share
     * dialogs and the game request dialog all register on it. They hear their results only when
     * the host activity's results reach it through onActivityResult.
     */
    public static CallbackManager facebookCallbackManager;

    /**
     * Takes the app id from the "facebookAppId" settings key and requires the manifest meta-data
     * "com.facebook.sdk.ApplicationId" to be non-empty and identical to it. For example, settings
     * "123" with meta-data "123" passes, while meta-data "124" is reported through
     * Utils.throwException. If the key is missing, the JSONException jumps straight to the catch,
     * so the meta-data comparison is skipped for that case.
     */
    public GTFacebookSocial(Activity act, JSONObject settings) {
        try {
            socialAppID = settings.getString("facebookAppId");
            String metaData = Utils.getMetadata(act, "com.facebook.sdk.ApplicationId");
            if (metaData.isEmpty() || !metaData.equals(socialAppID))
                Utils.throwException(new Exception("com.facebook.sdk.ApplicationId incorrect"));
        } catch (JSONException e) {
            Utils.throwException(e);
        }
        // The null check means a second construction reuses the existing manager rather than
        // replacing it, so callbacks already registered on it keep working.
        if(facebookCallbackManager == null)
            facebookCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * Delivers a map whose "token" key holds an AccessToken on both paths. If the current token
     * exists and has not expired, onSuccess runs synchronously before this method returns;
     * otherwise fbLogin finishes asynchronously. Every caller casts loginInfo.get("token") to
     * AccessToken, so a new path must keep that key and type.
     */
    @Override
    public void login(SocialListener<HashMap<String, Object>> openResultCallback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null && !accessToken.isExpired() ) {
            HashMap<String,Object> info = new HashMap<>();
            info.put("token",accessToken);
            openResultCallback.onSuccess(info);
            return;
        }
        fbLogin(openResultCallback);
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The null check covers results that arrive before any instance has created the manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(facebookCallbackManager != null)
            facebookCallbackManager.onActivityResult(requestCode,resultCode,data);
    }

    //region Get Graph Info
    public static void getProfile(Activity act,
                                  final SocialListener<SocialUserInfo> listener) {
        // getModule yields the registered instance or null; null falls through to
        // doNotSupportModule. Utils.setActivity must run first because the private methods take
        // their activity from Utils.getActivity for login and dialogs.
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if (social != null) {
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    ((GTFacebookSocial) social).getProfile(listener);
                }
            });
            return;
        }
        doNotSupportModule(GTFacebookSocial.class);
    }

    /**
     * Runs login first, then sends a GET to the "me" Graph node with the token from the login map.
     * Every failure or cancel is passed on to the listener and followed by GTSDK.shared.close.
     */
    private void getProfile(final SocialListener<SocialUserInfo> listener) {
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> loginInfo) {
                // The hub appears only after login succeeds, and the Graph callback below closes
                // it on every outcome, including exceptions.
                GTSDK.shared.showHub();
                AccessToken token = (AccessToken) loginInfo.get("token");
                Bundle params = new Bundle();
                // id, name and picture are read with getString, so a missing one throws and ends
                // up in the catch as onFail with the exception message. email and birthday use
                // optString and become empty strings when the account does not return them.
                params.putString("fields", "id,name,picture,birthday,email");

                GraphRequest request = new GraphRequest(token, "me", params, HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                try {
                                    HttpURLConnection connection = response.getConnection();
                                    // Only HTTP 200 is parsed. Any other status reports the Graph
                                    // error message, or the localized unknown-error string when
                                    // the response carries no error object.
                                    if (connection.getResponseCode() == 200) {
                                        JSONObject respondJson = response.getJSONObject();

                                        SocialUserInfo userInfo = new SocialUserInfo();
                                        userInfo.userID = respondJson.getString("id");
                                        userInfo.name = respondJson.getString("name");
                                        userInfo.email = respondJson.optString("email");
                                        userInfo.birthday = respondJson.optString("birthday");
                                        // The avatar URL is nested as picture → data → url. If any
                                        // level is absent, the whole profile fails through the
                                        // catch.
                                        String pictureURL = respondJson.getJSONObject("picture")
                                                .getJSONObject("data").getString("url");
                                        userInfo.avatarImageURL = pictureURL;
                                        listener.onSuccess(userInfo);
                                    } else {
                                        FacebookRequestError requestError = response.getError();
                                        if (requestError != null)
                                            listener.onFail(requestError.getErrorMessage());
                                        else
                                            listener.onFail(Utils.getString(R.string.sdk_unknow_error));
                                    }
                                } catch (Exception ex) {
                                    listener.onFail(ex.getMessage());
                                }
                                // Placed after the try/catch so the hub closes whether the
                                // listener got success or failure.
                                GTSDK.shared.close();
                            }
                        }
                );
                // The request runs in the background; this onSuccess returns at once and the
                // result arrives later in onCompleted.
                request.executeAsync();
            }

            @Override
            public void onFail(String message) {
                listener.onFail(message);
                GTSDK.shared.close();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    //endregion

    //region Get Friend List

    public static void getFriends(Activity act, final int offset, final int count,
                                  final SocialListener<SocialUserInfo[]> listener) {
        // Same entry pattern as getProfile; offset and count are captured as final so the deferred
        // onReady can pass them on.
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if (social != null) {
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    ((GTFacebookSocial)social).getFriend(offset, count, listener);
                }
            });
            return;
        }
        doNotSupportModule(GTFacebookSocial.class);
    }

    /**
     * Pages through the "me/friends" edge with the same field list and error handling as
     * getProfile, returning an array of SocialUserInfo.
     */
    private void getFriend(final int offset, final int count,
                           final SocialListener<SocialUserInfo[]> listener) {
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> loginInfo) {
                GTSDK.shared.showHub();
                AccessToken token = (AccessToken) loginInfo.get("token");
                Bundle params = new Bundle();
                params.putString("fields", "id,name,picture,birthday,email");
                // Both values go as strings. For example, offset 20 with count 10 asks for ten
                // entries starting after the first twenty.
                params.putString("limit", count + "");
                params.putString("offset", offset + "");

                GraphRequest request = new GraphRequest(token, "me/friends", params, HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                try {
                                    HttpURLConnection connection = response.getConnection();
                                    if (connection.getResponseCode() == 200) {
                                        JSONObject friendList = response.getJSONObject();
                                        // The result array is sized by what the response's data
                                        // array holds, which can be fewer than count. It is empty
                                        // when no friends come back.
                                        JSONArray friendArray = friendList.getJSONArray("data");
                                        int length = friendArray.length();
                                        SocialUserInfo[] userInfo = new SocialUserInfo[length];

                                        for (int i = 0; i < length; i++) {
                                            JSONObject item = friendArray.getJSONObject(i);
                                            SocialUserInfo info = new SocialUserInfo();
                                            // Each friend needs id, name and a picture URL. One
                                            // entry missing any of them throws, and the caught
                                            // exception fails the whole page instead of skipping
                                            // that friend.
                                            info.userID = item.getString("id");
                                            info.name = item.getString("name");
                                            info.email = item.optString("email");
                                            info.birthday = item.optString("birthday");
                                            String pictureURL = item.getJSONObject("picture")
                                                    .getJSONObject("data").getString("url");
                                            info.avatarImageURL = pictureURL;
                                            userInfo[i] = info;
                                        }
                                        listener.onSuccess(userInfo);
                                    } else {
                                        FacebookRequestError requestError = response.getError();
                                        if (requestError != null)
                                            listener.onFail(requestError.getErrorMessage());
                                        else
                                            listener.onFail(Utils.getString(R.string.sdk_unknow_error));
                                    }
                                } catch (Exception ex) {
                                    listener.onFail(ex.getMessage());
                                }
                                GTSDK.shared.close();
                            }
                        }
                );
                request.executeAsync();
            }

            @Override
            public void onFail(String message) {
                listener.onFail(message);
                GTSDK.shared.close();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    //endregion

    //region Invite Friends
    public static void inviteFriends(Activity act, final String message, final SocialFriendType friendType,
                                     final SocialListener<String[]> inviteResultCallback) {
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if (social != null) {
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    ((GTFacebookSocial) social).inviteFriends(message, friendType, inviteResultCallback);
                }
            });
            return;
        }
        doNotSupportModule(GTFacebookSocial.class);
    }

    /**
     * Unlike the profile and share paths, no hub is shown here. close is still called on every
     * outcome so the SDK UI is released.
     */
    private void inviteFriends(final String message,
                               final SocialFriendType friendType,
                               final SocialListener<String[]> listener) {
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onFail(String message) {
                listener.onFail(message);
                GTSDK.shared.close();
            }

            @Override
            public void onSuccess(HashMap<String, Object> loginInfo) {
                // Built on the activity stored by the static entry point. The callback is
                // registered on the shared manager, so the outcome arrives only after the dialog's
                // activity result is forwarded to onActivityResult.
                GameRequestDialog gameRequestDialog = new GameRequestDialog(Utils.getActivity());
                gameRequestDialog.registerCallback(facebookCallbackManager,
                        new FacebookCallback<GameRequestDialog.Result>() {
                            @Override
                            public void onSuccess(GameRequestDialog.Result result) {
                                // The recipient ids are copied into a String[]; for example, two
                                // invited friends give an array of two ids in the order the SDK
                                // lists them.
                                List<String> requestID = result.getRequestRecipients();
                                String[] data = requestID.toArray(new String[0]);
                                listener.onSuccess(data);
                                GTSDK.shared.close();
                            }

                            @Override
                            public void onCancel() {
                                listener.onCancel();
                                GTSDK.shared.close();
                            }

                            @Override
                            public void onError(FacebookException error) {
                                listener.onFail(error.getMessage());
                                GTSDK.shared.close();
                            }
                        });

                GameRequestContent content;
                // APP_NON_USERS and APP_USERS map to the matching request filters. Any other
                // friend type sends the message with no filter, so the dialog does not narrow the
                // friend list.
                if(friendType.equals(SocialFriendType.APP_NON_USERS))
                    content = new GameRequestContent.Builder()
                            .setMessage(message)
                            .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                            .build();
                else if(friendType.equals(SocialFriendType.APP_USERS))
                    content = new GameRequestContent.Builder()
                            .setMessage(message)
                            .setFilters(GameRequestContent.Filters.APP_USERS)
                            .build();
                else
                    content = (new GameRequestContent.Builder())
                            .setMessage(message)
                            .build();
                gameRequestDialog.show(content);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }
    //endregion

    //region Share social lib

    public static void sharePhoto(Activity act, final Bitmap bitmap, final String caption, final SocialListener<Object> listener) {
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if (social != null) {
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    // The bitmap is checked before any login. A null bitmap fails with a fixed
                    // message and closes without touching Facebook.
                    if (bitmap != null) {
                        SharePhoto photo = new SharePhoto.Builder()
                                .setBitmap(bitmap)
                                .setCaption(caption)
                                .build();
                        ((GTFacebookSocial) social).sharePhoto(photo, listener);
                    } else {
                        String error = "Your bitmap is null";
                        listener.onFail(error);
                        GTSDK.shared.close();
                    }
                }
            });
            return;
        }
        doNotSupportModule(GTFacebookSocial.class);
    }

    /**
     * The photo is built by the static caller; this method logs in and then shows the share dialog
     * for it.
     */
    private void sharePhoto(final SharePhoto model, final SocialListener<Object> listener) {
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> loginInfo) {
                // canShow decides whether photo sharing is possible. When it is not, the user sees
                // an update alert and the listener fails once it is answered.
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    GTSDK.shared.showHub();
                    ShareDialog shareDialog = new ShareDialog(Utils.getActivity());
                    // readFrom copies the caller's photo into a fresh builder, so the content gets
                    // its own SharePhoto built from the same bitmap and caption.
                    SharePhoto photo = new SharePhoto.Builder().readFrom(model).build();
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo).build();
                    shareDialog.registerCallback(facebookCallbackManager,
                            new FacebookCallback<Sharer.Result>() {
                                @Override
                                public void onCancel() {
                                    listener.onCancel();
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onSuccess(Sharer.Result result) {
                                    // The Sharer.Result is handed over as a plain Object, matching
                                    // the listener's type parameter.
                                    listener.onSuccess(result);
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    listener.onFail(error.getMessage());
                                    GTSDK.shared.close();
                                }
                            });
                    // AUTOMATIC lets the Facebook SDK choose which form of the share dialog to
                    // present.
                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                } else {
                    Utils.showAlert(Utils.getString(R.string.sdk_facebook_need_update),
                            R.string.sdk_alert_ok, new GTDialog.GTDialogAction() {
                                @Override
                                public void handle() {
                                    listener.onFail(Utils.getString(R.string.sdk_facebook_need_update));
                                    GTSDK.shared.close();
                                }
                            });
                }
            }

            @Override
            public void onFail(String message) {
                listener.onFail(message);
                GTSDK.shared.close();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    /**
     * Wraps the given link, image, title and description in a URL on the SDK's own server and
     * shares that URL, not the raw redirect link. The hub is shown here, before login, and each
     * outcome of the private shareLink closes it.
     */
    public static void shareLink(Activity act, final String redirectLink,
                                 final String imageURL, final String title,
                                 final String description,
                                 final SocialListener<Object> listener) {
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if (social != null) {
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTSDK.shared.showHub();
                    String androidAppId = FacebookSdk.getApplicationId();
                    UserInfo uinfo = UserInfo.currentUser();
                    // With no signed-in SDK user, session and userId stay empty strings. They are
                    // used that way both in the signature input and in the parameters.
                    String session = "";
                    String userId = "";
                    if (uinfo != null) {
                        session = uinfo.sessionId;
                        userId = uinfo.userId;
                    }
                    // signature over the share fields, computed by the native helper
                    String dataSign = nH.lookupArray(new String[]{
                            redirectLink, title, description, imageURL, userId, session});
                    // The keys here name the query fields that Utils.generateShareParam turns into
                    // the trailing path part of the share URL.
                    HashMap<String, String> shareInfo = new HashMap<>();
                    shareInfo.put("device_os", "ANDROID");
                    shareInfo.put("url", redirectLink);
                    shareInfo.put("title", title);
                    shareInfo.put("img", imageURL);
                    shareInfo.put("desc", description);
                    shareInfo.put("app_id", androidAppId);
                    shareInfo.put("uid", userId);
                    shareInfo.put("session", session);
                    shareInfo.put("sig", dataSign);
                    String sharePara = Utils.generateShareParam(shareInfo);
                    // The final link is the root URL plus "/api-v2/share.php/" plus the generated
                    // parameter string, printed just below.
                    String shareLink = Utils.getRootURL() + "/api-v2/share.php/" + sharePara;
                    Utils.printLog("share link: " + shareLink);
                    ((GTFacebookSocial) social).shareLink(shareLink, listener);
                }
            });
            return;
        }
        doNotSupportModule(GTFacebookSocial.class);
    }

    /**
     * Shares the caller's link as given, with no server wrapping and no signature. The hub is
     * shown before login and closed by each outcome of shareLink.
     */
    public static void customShareLink(Activity act, final String link,
                                       final SocialListener<Object> listener) {
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if (social != null) {
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTSDK.shared.showHub();
                    ((GTFacebookSocial) social).shareLink(link, listener);
                }
            });
            return;
        }
        doNotSupportModule(GTFacebookSocial.class);
    }

    /**
     * Used by both shareLink and customShareLink. It logs in, checks that the link share dialog
     * can be shown, and reports the result like sharePhoto does.
     */
    private void shareLink(final String link, final SocialListener<Object> listener) {
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> loginInfo) {
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    // The string is parsed without any check. Whatever Uri.parse makes of it
                    // becomes the content URL.
                    Uri shareUri = Uri.parse(link);
                    ShareLinkContent sharecontent = new ShareLinkContent.Builder()
                            .setContentUrl(shareUri)
                            .build();
                    ShareDialog shareDialog = new ShareDialog(Utils.getActivity());
                    shareDialog.registerCallback(facebookCallbackManager,
                            new FacebookCallback<Sharer.Result>() {
                                @Override
                                public void onCancel() {
                                    listener.onCancel();
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onSuccess(Sharer.Result result) {
                                    listener.onSuccess(result);
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    listener.onFail(error.getMessage());
                                    GTSDK.shared.close();
                                }
                            });
                    shareDialog.show(sharecontent, ShareDialog.Mode.AUTOMATIC);
                } else {
                    // When the dialog cannot be shown, the listener fails only after the user
                    // dismisses the update alert, so the caller waits until then.
                    Utils.showAlert(Utils.getString(R.string.sdk_facebook_need_update),
                            R.string.sdk_alert_ok, new GTDialog.GTDialogAction() {
                                @Override
                                public void handle() {
                                    listener.onFail(Utils.getString(R.string.sdk_facebook_need_update));
                                    GTSDK.shared.close();
                                }
                            });
                }
            }

            @Override
            public void onFail(String message) {
                listener.onFail(message);
                GTSDK.shared.close();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }
    //endregion

    //region Private Function

    private void fbLogin(final SocialListener<HashMap<String, Object>> listener) {
        List<String> permissions = Arrays.asList("public_profile","user_friends","email");
        LoginManager loginMgr = LoginManager.getInstance();
        // Registration has to happen before logInWithReadPermissions, because the result comes
        // back through the shared callback manager once the activity result is forwarded.
        loginMgr.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                HashMap<String, Object> tokenInfo = new HashMap<>();
                tokenInfo.put("token", loginResult.getAccessToken());
                listener.onSuccess(tokenInfo);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                // Errors are reported with the localized message, while the share and game request
                // paths use getMessage.
                listener.onFail(error.getLocalizedMessage());
            }
        });
        loginMgr.logInWithReadPermissions(Utils.getActivity(), permissions);
    }

    /**
     * Shows the hub and hands the feed fields to shareFeed. shareFeed closes the hub on every
     * outcome, including when the dialog cannot be shown.
     */
    public static void shareFacebookFeed(Activity activity,
                                         final String contentURL,
                                         final String contentTitle,
                                         final String imageURL,
                                         final String contentDescription,
                                         final SocialListener<Sharer.Result> listener) {
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if (social != null) {
            Utils.setActivity(activity);
            MainActivity.show(activity, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTSDK.shared.showHub();
                    ((GTFacebookSocial)social).shareFeed(contentURL, contentTitle, imageURL, contentDescription, listener);
                }
            });
            return;
        }
        doNotSupportModule(GTFacebookSocial.class);
    }

    /**
     * Unlike the other share paths, this one calls no login and goes straight to the dialog in
     * FEED mode. When link sharing cannot be shown, it fails at once with a fixed message instead
     * of an alert.
     */
    private void shareFeed(String contentURL,
                           String contentTitle,
                           String imageURL,
                           String contentDescription,
                           final SocialListener<Sharer.Result> listener) {
        // The dialog is created before the canShow check, so it also exists on the path that only
        // reports failure.
        ShareDialog shareDialog = new ShareDialog(Utils.getActivity());

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // Title, description, content URL and image URL are all set on the content. Both URLs
            // pass through Uri.parse exactly as they were received.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(contentTitle)
                    .setContentDescription(contentDescription)
                    .setContentUrl(Uri.parse(contentURL))
                    .setImageUrl(Uri.parse(imageURL))
                    .build();
            shareDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    listener.onSuccess(result);
                    GTSDK.shared.close();
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                    GTSDK.shared.close();
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onFail(error.getMessage());
                    GTSDK.shared.close();
                }
            });
            // FEED mode is asked for explicitly here, where sharePhoto and shareLink use
            // AUTOMATIC.
            shareDialog.show(linkContent, ShareDialog.Mode.FEED);
        } else {
            String error = "Cannot use share function!Please update Facebook application.";
            listener.onFail(error);
            GTSDK.shared.close();
        }
    }

    //endregion
}
