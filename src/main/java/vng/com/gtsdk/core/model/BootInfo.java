/*
 * Parses the startup configuration JSON into public fields on one instance, with a static shared
 * slot to keep it: ban state, a notice message, the guest-protection counter, login and support
 * channel grids, scheduled local push entries and a session time value. The JSON constructor reads
 * the "bann" and "notify" objects as required and the other sections as optional, taking fallbacks
 * from GTSDK.shared.gameInfo; channel lists go through parseChannels and push entries through
 * parseLocalPush. Any parse error goes to Utils.throwException, so fields after the failing key
 * keep their defaults. A "translate" section also sets up the SDK translate adapter as a side
 * effect.
 */
package vng.com.gtsdk.core.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Defines;
import vng.com.gtsdk.core.helper.Utils;

public class BootInfo {
    public static BootInfo shared;
    public String isShowSupport;
    public boolean banBanned;
    public String banNotify;
    public String banButton;
    public String banUrl;
    public boolean notifyShow;
    public String notifyMessage;
    /**
     * Starts at Defines.GUEST_LOGIN_MAX; the constructors replace it with the game config value or
     * the server value.
     */
    public int protectAccountCounter = Defines.GUEST_LOGIN_MAX;
    /**
     * Each row holds the channel names of one layout line, with rows ordered by line and names
     * ordered by index, as built by parseChannels.
     */
    public String[][] supportChannels;
    public String[][] loginChannels;
    public ArrayList<LocalPush> localPush = new ArrayList<>();
    public long updateTimeLocalPush;
    public int appsflyerTimeSession;

    /**
     * Used without server data. A game config counter of 0 or more overrides the default, while -1
     * (GameInfo's value when the key is absent) keeps it.
     */
    public BootInfo(){
        if(GTSDK.shared.gameInfo.protectAccountCounter >= 0){
            protectAccountCounter = GTSDK.shared.gameInfo.protectAccountCounter;
        }
    }

    public BootInfo(JSONObject json){
        try {
            JSONObject bann = json.getJSONObject("bann");
            // Converts through toString, so both a JSON boolean and the string "true" are
            // accepted; any other value gives false.
            banBanned = Boolean.parseBoolean(bann.get("banned").toString());
            banNotify = bann.getString("notify");
            banButton = bann.getString("button");
            banUrl = bann.getString("url");
            // A server counter wins. Without one, only a positive game config counter replaces the
            // default, so a config value of 0 is ignored here, unlike in the no-argument
            // constructor.
            if (bann.has("counter")) {
                protectAccountCounter = Integer.parseInt(bann.optString("counter"));
            } else if(GTSDK.shared.gameInfo.protectAccountCounter > 0){
                protectAccountCounter = GTSDK.shared.gameInfo.protectAccountCounter;
            }

            JSONObject notify = json.getJSONObject("notify");
            notifyShow = notify.getBoolean("show");
            notifyMessage = notify.getString("notify");

            JSONObject login_channel = json.optJSONObject("login_channel");
            if (login_channel != null) {
                JSONArray listArray = login_channel.optJSONArray("list");
                // A channel object without "list" yields an empty grid rather than leaving
                // loginChannels null.
                if (listArray == null) {
                    listArray = new JSONArray();
                }
                loginChannels = parseChannels(listArray);
                JSONObject support = login_channel.optJSONObject("support");
                if (support != null) {
                    JSONArray supportArray = support.optJSONArray("list");
                    // getString makes "is_show" required whenever a support object is present; if
                    // it is absent, parsing ends through the catch.
                    isShowSupport = support.getString("is_show");
                    if (supportArray == null) {
                        supportArray = new JSONArray();
                    }
                    supportChannels = parseChannels(supportArray);
                }
            }

            JSONObject localPushJson = json.optJSONObject("local_push");
            if(localPushJson != null){
                // -1 marks an absent update time.
                updateTimeLocalPush = localPushJson.optLong("update_time", -1);
                localPush = parseLocalPush(localPushJson.optJSONArray("data"));
            }

            JSONObject appsflyerJson = json.optJSONObject("appsflyer") ;
            if(appsflyerJson != null){
                // The value is read as a string first: "30" gives 30 and "abc" gives -1. An empty
                // or missing value falls back to an integer "appsflyer_time_session" read from the
                // top level of the JSON, which is also -1 if absent.
                String appsflyerTimeSessionStr = appsflyerJson.optString("appsflyer_time_session","");
                if(appsflyerTimeSessionStr != null && !TextUtils.isEmpty(appsflyerTimeSessionStr)) {
                    try {
                        appsflyerTimeSession = Integer.parseInt(appsflyerTimeSessionStr);
                    } catch (NumberFormatException e) {
                        appsflyerTimeSession = -1;
                    }
                } else {
                    appsflyerTimeSession = json.optInt("appsflyer_time_session",-1);
                }
            } else {
                appsflyerTimeSession = -1;
            }

            JSONObject translate = json.optJSONObject("translate");
            if(translate != null) {
                GTSDK.setupTranslateAdapter(translate);
            }
        } catch (Exception e) {
            Utils.throwException(e);
        }
    }

    public String[][] parseChannels(JSONArray json) throws Exception {
        int size = json.length();
        List<JSONObject> jsonList = new ArrayList(size);
        for(int i=0;i<size;i++){
            jsonList.add(json.getJSONObject(i));
        }

        Collections.sort(jsonList, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                try {
                    int aL = a.getInt("line");
                    int bL = b.getInt("line");
                    if(aL < bL){
                        return -1;
                    } else if(aL == bL){
                        if(a.getInt("index") < b.getInt("index")){
                            return -1;
                        } else {
                            return 1;
                        }
                    } else {
                        return 1;
                    }
                } catch (Exception exception) {
                    Utils.throwException(exception);
                }
                return 0;
            }
        });

        ArrayList<ArrayList<String>> result = new ArrayList();
        ArrayList<String> channels = null;
        int preLine = -1;
        for(int i=0;i<size;i++){
            JSONObject obj = jsonList.get(i);
            int line = obj.getInt("line");
            if(preLine != line) {
                if (channels != null) {
                    result.add(channels);
                }
                channels = new ArrayList<>();
                preLine = line;
            }
            channels.add(obj.get("name").toString());
        }
        // Adds the last row, since the loop only adds a row when a later line starts.
        if(channels != null)
            result.add(channels);

        String[][] out = new String[result.size()][];
        int index = 0;
        for (ArrayList<String> item : result) {
            out[index++] = item.toArray(new String[item.size()]);
        }
        return out;
    }

    /**
     * One scheduled local notification: its text and a timer, which is -1 when the server omits
     * it.
     */
    public static class LocalPush{
        public String content;
        public long timer;
        public LocalPush(){}
        public LocalPush(String content, long timer){
            this.content = content;
            this.timer = timer;
        }
    }

    /**
     * A null array gives an empty list. Entries missing "content" get an empty string and entries
     * missing "timer" get -1, while a non-object entry throws.
     */
    public ArrayList<LocalPush> parseLocalPush(JSONArray data) throws Exception {
        ArrayList<LocalPush> locals = new ArrayList<>();
        if(data != null) {
            int size = data.length();
            for (int i = 0; i < size; i++) {
                JSONObject item = data.getJSONObject(i);

                LocalPush push = new LocalPush();
                push.content = item.optString("content");
                push.timer = item.optLong("timer", -1);

                locals.add(push);
            }
        }
        return locals;
    }

}
