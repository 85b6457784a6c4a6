/*
 * Streams analytics events as JSON over an OkHttp WebSocket, stamping them with server-aligned
 * time. Callers set mode and token, call init to build the upgrade request, then call connect. The
 * first text frame from the server supplies a timestamp that sendMessage combines with the local
 * clock to compute EventTime. sendMessage adds device, game, country and user fields and
 * reconnects once when a send is refused. onClosed and onFailure reset state through disconnect,
 * so a later send opens a new socket and the time sync starts over.
 */
package vng.com.gtsdk.core.socket;

import android.os.Build;

import com.appsflyer.AppsFlyerLib;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;

public class GTWebSocket extends WebSocketListener {
    public static final String TAB_SENDLOG          = "GTSDK_Socket";
    /**
     * The mode path and "/v1.1" are appended to this base in init.
     */
    private static final String baseWSS               = "wss://data-ingestion.example";
    /**
     * Stays null until init runs, and connect returns false while it is null.
     */
    private Request request = null;
    private WebSocket webSocket;
    /**
     * Becomes true on the first server message of a connection, not in onOpen, and is cleared by
     * disconnect.
     */
    private boolean isConnect = false;
    private String mode = Mode.SDK;
    private String token = "";
    /**
     * timeStart is the local millis when sync happened and serverTime is the server's timestamp.
     * While both are 0, EventTime equals the local clock.
     */
    private long timeStart = 0;
    private long serverTime = 0;

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void init() {
        // mode and token are read only here, so setMode or setToken after init take effect only
        // after init runs again. For example, Mode.SDK_GOOGLE gives the base plus
        // "/sdk-google/v1.1".
        String linkRequest = baseWSS+mode+"/v1.1";
        request = new Request.Builder()
                .addHeader("connection","Upgrade")
                .addHeader("upgrade","websocket")
                .addHeader("authorization",token)
                .url(linkRequest)
                .build();
    }

    /**
     * Returns true once the handshake is started, not when the socket is open. A new client is
     * built on every call.
     */
    public boolean connect() throws Exception {
        if(request != null) {
            OkHttpClient client;
            // Pre-Lollipop devices need an explicit TLS socket factory
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                client = new OkHttpClient.Builder()
                        .sslSocketFactory(new TLSSocketFactory(),
                                new EasyX509TrustManager(null))
                        .build();
            } else {
                client = new OkHttpClient();
            }
            webSocket = client.newWebSocket(request, this);
            // Shutting the dispatcher's executor rejects later calls on this client while the
            // handshake already enqueued runs on.
            client.dispatcher().executorService().shutdown();
            return true;
        }else{
            return false;
        }
    }

    /**
     * Same as connect but without the null check, so init must have run. The old socket object is
     * replaced without being closed.
     */
    public void reConnect() throws Exception{
        OkHttpClient client;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            client = new OkHttpClient.Builder()
                    .sslSocketFactory(new TLSSocketFactory(),
                            new EasyX509TrustManager(null))
                    .build();
        } else {
            client = new OkHttpClient();
        }
        webSocket = client.newWebSocket(request, this);
        client.dispatcher().executorService().shutdown();
    }

    /**
     * Clearing isConnect and the time fields makes the next server message resync the clock. Close
     * code 1000 is a normal closure.
     */
    public void disconnect(){
        isConnect = false;
        serverTime = 0;
        timeStart = 0;
        if(webSocket != null) {
            webSocket.close(1000, "network error");
        }
    }

    public void sendMessage(JSONObject jsonObject){
        String Brand                = Build.BRAND;
        String Model                = Build.MODEL;
        String DeviceModel          = Brand+"-"+Model;
        long    lastTimeLocal       = System.currentTimeMillis();
        // Server time plus the elapsed local time since sync. For example, with serverTime
        // 1,000,000, timeStart 500 and a local clock of 2,500, this gives 1,002,000.
        long    timeUtcConval       = (lastTimeLocal-timeStart) + serverTime;
        String  timeUtcConvalDate   = Utils.getDateString(timeUtcConval);
        try {
            // Each field is written twice, under the plain name and under the "vng_ge_" name, with
            // the same values. The caller's object is changed in place, and keys already present
            // are overwritten.
            jsonObject.put("EventTime",timeUtcConvalDate);
            jsonObject.put("GameID", GTSDK.shared.gameInfo.gameID);
            jsonObject.put("Platform", "Android");
            jsonObject.put("OsVersion", Build.VERSION.RELEASE);
            jsonObject.put("DeviceModel",DeviceModel);
            jsonObject.put("IPClient", Utils.getIpAddress(Utils.getActivity()));
            jsonObject.put("NetworkType", Utils.getNetworkType(Utils.getActivity()));
            jsonObject.put("Advertising_ID", Utils.getAdID());
            jsonObject.put("AppsflyerID", AppsFlyerLib.getInstance().getAppsFlyerUID(Utils.getActivity()));
            jsonObject.put("game_version",GTSDK.shared.gameInfo.gameVersion);
            jsonObject.put("sdk_version",GTSDK.getVersion());
            jsonObject.put("device_token",Utils.loadDeviceToken());
            jsonObject.put("IDFV","");
            jsonObject.put("IDFA", Utils.getAdvertisingID());
            jsonObject.put("country_code",GTSDK.shared.gameInfo.country.country_code);
            jsonObject.put("country_login",GTSDK.shared.gameInfo.country.country_login);
            jsonObject.put("country",GTSDK.shared.gameInfo.country.name);
            // User id and type are added only when a current user exists.
            if(GTSDK.currentUserInfo() != null) {
                jsonObject.put("gt_user_id",GTSDK.currentUserInfo().userId);
                jsonObject.put("gt_user_type",GTSDK.currentUserInfo().getLoginCodeType());
            }
            jsonObject.put("vng_ge_EventTime",timeUtcConvalDate);
            jsonObject.put("vng_ge_GameID", GTSDK.shared.gameInfo.gameID);
            jsonObject.put("vng_ge_Platform", "Android");
            jsonObject.put("vng_ge_OsVersion", Build.VERSION.RELEASE);
            jsonObject.put("vng_ge_DeviceModel",DeviceModel);
            jsonObject.put("vng_ge_IPClient", Utils.getIpAddress(Utils.getActivity()));
            jsonObject.put("vng_ge_NetworkType", Utils.getNetworkType(Utils.getActivity()));
            jsonObject.put("vng_ge_Advertising_ID", Utils.getAdID());
            jsonObject.put("vng_ge_AppsflyerID", AppsFlyerLib.getInstance().getAppsFlyerUID(Utils.getActivity()));
            jsonObject.put("vng_ge_game_version",GTSDK.shared.gameInfo.gameVersion);
            jsonObject.put("vng_ge_sdk_version",GTSDK.getVersion());
            jsonObject.put("vng_ge_device_token",Utils.loadDeviceToken());
            jsonObject.put("vng_ge_IDFV","");
            jsonObject.put("vng_ge_IDFA", Utils.getAdvertisingID());
            jsonObject.put("vng_ge_country_code",GTSDK.shared.gameInfo.country.country_code);
            jsonObject.put("vng_ge_country_login",GTSDK.shared.gameInfo.country.country_login);
            jsonObject.put("vng_ge_country",GTSDK.shared.gameInfo.country.name);
            if(GTSDK.currentUserInfo() != null) {
                jsonObject.put("vng_ge_user_id",GTSDK.currentUserInfo().userId);
                jsonObject.put("vng_ge_user_type",GTSDK.currentUserInfo().getLoginCodeType());
            }
            Log.d(TAB_SENDLOG, jsonObject.toString());
            if(webSocket != null) {
                if(isConnect) {
                    webSocket.send(jsonObject.toString());
                }else if(!webSocket.send(jsonObject.toString())) {
                    // A socket still opening queues the message; only a closed or failed one is replaced.
                    reConnect();
                    webSocket.send(jsonObject.toString());
                }
            }else{
                Log.d(TAB_SENDLOG,"webSocketNull");
            }
        } catch (Exception e) {
            // Any failure, including one from reConnect, is only logged and the event is dropped.
            e.printStackTrace();
            Log.d(TAB_SENDLOG,e.getMessage());
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.d(TAB_SENDLOG,"Connection : "+response.message());
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        if(!isConnect){
            try {
                // The flag is set before parsing, so only the first message of a connection is
                // tried as the time sync, even if it lacks a timestamp.
                isConnect = true;
                JSONObject jsonObject = new JSONObject(text);
                serverTime = Long.parseLong(jsonObject.getString("timestamp"));
                timeStart = System.currentTimeMillis();
            }catch (JSONException e){
                Log.d(TAB_SENDLOG,"Received message dont have format with timestamp : "+text);
            }
        }
        Log.d(TAB_SENDLOG,"Received message : "+text);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.d(TAB_SENDLOG,"onClosed connection");
        disconnect();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.d(TAB_SENDLOG,"onFailure");
        disconnect();
    }

    public static final class Mode {
        public static final String SDK = "/sdk";
        public static final String SDK_FACEBOOK = "/sdk-facebook";
        public static final String SDK_GOOGLE = "/sdk-google";
    }

    /**
     * Delegates every check to the first trust manager the platform factory returns. Passing a
     * null keystore gives the factory's default trust store, and an empty result raises
     * NoSuchAlgorithmException.
     */
    class EasyX509TrustManager implements X509TrustManager {
        private X509TrustManager standardTrustManager = null;

        public EasyX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keystore);
            TrustManager[] trustmanagers = factory.getTrustManagers();
            if (trustmanagers.length == 0) {
                throw new NoSuchAlgorithmException("no trust manager found");
            }
            this.standardTrustManager = (X509TrustManager)trustmanagers[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certificates,String authType) throws CertificateException {
            standardTrustManager.checkClientTrusted(certificates,authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
            standardTrustManager.checkServerTrusted(certificates,authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return this.standardTrustManager.getAcceptedIssuers();
        }
    }
}
