/*
 * Runs the VNG ID sign-in as an OAuth authorization-code flow with the AppAuth library. login
 * fetches the OpenID discovery document, builds an authorization request for the configured client
 * ID and redirect URI, and starts it with request code RC_AUTH. The host activity must pass its
 * onActivityResult to this instance, which exchanges the returned code for tokens and reports to
 * the listener saved by the latest login. The serviceConfig, authState and authService set during
 * login are shared with logout and onActivityResult, so both rely on a login that has fetched the
 * configuration.
 */
package vng.com.gtsdk.login.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.EndSessionRequest;
import net.openid.appauth.EndSessionResponse;
import net.openid.appauth.TokenResponse;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

/**
 * A process-wide singleton wrapping AppAuth; the redirect URI is fixed by the first getInstance
 * call.
 */
public class CiamModule {
    /**
     * Created lazily under the class lock of getInstance; the activity argument is not stored, so
     * later calls with other activities get the same object.
     */
    private static CiamModule INSTANCE;
    /**
     * onActivityResult uses these request codes to tell the two flows apart; they must differ from
     * any other request code the host activity uses.
     */
    private static final int RC_AUTH = 9589;
    private static final int RC_END_SESSION = 9590;

    /**
     * Every login call replaces this, so a token result reaches the listener of the most recent
     * login.
     */
    private CIAMModuleListener mListener;

    private AuthorizationServiceConfiguration serviceConfig;
    private AuthorizationRequest.Builder authRequestBuilder;
    private AuthorizationService authService;
    private AuthState authState;
    private Uri redirectUri;

    public interface CIAMModuleListener {
        void onSuccess(TokenResponse tokenResponse);
        void onFailed(String message);
    }

    public static synchronized CiamModule getInstance(Activity activity){
        if(INSTANCE == null){
            INSTANCE = new CiamModule(activity);
        }

        return INSTANCE;
    }

    private CiamModule(Activity activity) {
        if (TextUtils.isEmpty(GTSDK.shared.gameInfo.ciamClientId)){
            Utils.printLog("ciamClientId is empty");
            // An early return leaves redirectUri null, and a later login then reports VNG ID as
            // not supported.
            return;
        }

        if (TextUtils.isEmpty(GTSDK.shared.gameInfo.ciamRedirectUrl)){
            Utils.printLog("ciamRedirectUrl is empty");
            return;
        }

        // Reached only when both client ID and redirect URL are set; otherwise redirectUri stays
        // null.
        redirectUri = Uri.parse(GTSDK.shared.gameInfo.ciamRedirectUrl);
    }

    public void login(final Activity activity, final CIAMModuleListener listener) {

        mListener = listener;
        Uri mConfiguration = Uri.parse("https://ciam.sso.example:443/oauth2/token/.well-known/openid-configuration");

        // The fetch is asynchronous; the request builder, AuthState and service are all created in
        // its callback.
        AuthorizationServiceConfiguration.fetchFromUrl(mConfiguration, new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
            @Override
            public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration serviceConfiguration, AuthorizationException ex) {
                serviceConfig = serviceConfiguration;
                if (serviceConfig != null) {
                    // A null redirectUri from the constructor yields no builder and so leads to
                    // the not-supported failure below.
                    authRequestBuilder = redirectUri == null ? null : new AuthorizationRequest.Builder(serviceConfig, GTSDK.shared.gameInfo.ciamClientId, "code", redirectUri);
                    // Each login replaces the AuthState, so logout's ID token hint comes from the
                    // latest token exchange.
                    authState = new AuthState(serviceConfig);

                    // The service is bound to the activity passed to this call, which starts the
                    // intent; the one of the previous login is released.
                    if (authService != null) {
                        authService.dispose();
                    }
                    authService = new AuthorizationService(activity);
                    if (authRequestBuilder != null) {
                        // Requests the openid, email and profile scopes with response type "code",
                        // as set on the builder above.
                        AuthorizationRequest authRequest = authRequestBuilder.setScope("openid email profile").build();
                        Intent authIntent = authService.getAuthorizationRequestIntent(authRequest);

                        // The result returns through the host activity's onActivityResult under
                        // RC_AUTH.
                        activity.startActivityForResult(authIntent, RC_AUTH);
                    }
                    else {
                        Utils.printLog("VNG ID is not supported");
                        listener.onFailed("VNG ID is not supported");
                    }

                } else {
                    // A null configuration means the discovery fetch failed; ex is not inspected
                    // and a fixed message is reported.
                    Utils.printLog("Can’t connect to VNG ID");
                    listener.onFailed("Can’t connect to VNG ID");
                }
            }
        });
    }

    /**
     * Starts the end-session flow with the ID token hint and redirect URI. A set serviceConfig
     * means a login's fetch succeeded, and that same branch also set authState and authService.
     */
    public void logout(Activity activity) {

        if (serviceConfig != null) {
            EndSessionRequest endSessionRequest = new EndSessionRequest.Builder(serviceConfig)
                    .setIdTokenHint(authState.getIdToken())
                    .setPostLogoutRedirectUri(redirectUri)
                    .build();

            activity.startActivityForResult(authService.getEndSessionRequestIntent(endSessionRequest), RC_END_SESSION);
        } else {
            Utils.printLog("CIAM channel is not supported");
        }
    }

    /**
     * resultCode is not checked: a cancelled browser step gives a null AuthorizationResponse and
     * is reported with the localized cancel message.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Utils.printLog("onActivityResult " + requestCode + " | " + RC_AUTH);

        if( requestCode == RC_AUTH) {
            final AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
            if (response != null) {
                // Exchanges the authorization code for tokens on the service that started the
                // request; the callback fires later.
                authService.performTokenRequest(
                        response.createTokenExchangeRequest(),
                        new AuthorizationService.TokenResponseCallback() {

                            @Override
                            public void onTokenRequestCompleted(TokenResponse tokenresponse,
                                                                AuthorizationException ex) {
                                if (tokenresponse != null) {
                                    // Storing the response in authState keeps the ID token that
                                    // logout passes as its hint.
                                    authState.update(tokenresponse, ex);
                                    Utils.printLog( "token expired: "+ tokenresponse.accessTokenExpirationTime);
                                    mListener.onSuccess(tokenresponse);

                                } else {
                                    Utils.printLog("Authorization flow failed: " + ex.getMessage());
                                    mListener.onFailed(ex.getMessage());
                                }
                            }
                        });
            } else {
                Utils.printLog("Authorization resp: null");
                mListener.onFailed(Utils.getString(R.string.gtm_login_cancel_message, "VNG ID"));
            }
        }
        else if( requestCode == RC_END_SESSION) {

            // The end-session result is only logged; no listener is told.
            final EndSessionResponse response = EndSessionResponse.fromIntent(data);
            AuthorizationException.fromIntent(data);

            if (response != null) {
                Log.d("DEMODEMO", response.getState());
            }
            else {
                Log.d("DEMODEMO", "resp is null");
            }

        }
    }
}
