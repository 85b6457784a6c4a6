/*
 * INIT has to run before any lookup. It replaces the shared instance, so modules built by an
 * earlier call are dropped. It fills the list in config order, which is the order getModule
 * searches in and the order callbacks reach the modules. A module is a SocialModule subclass with
 * a public (Activity, JSONObject) constructor.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialModule;

/**
 * Registry of the social modules listed under "modules" in GTSDK.json. Each entry names its kit,
 * e.g. {"name": "Facebook", "facebookAppId": "..."} builds
 * vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial(activity, entry). Kits not in the app are
 * skipped. MainActivity hands activity results and start/stop to every module.
 */
public class GTSocialManager {
    public static GTSocialManager shared;

    private ArrayList<SocialModule> modules = new ArrayList<>();

    public static void INIT(Activity activity) {
        // shared is set before the config check, so with no "modules" array the registry exists
        // but is empty, and lookups return null.
        shared = new GTSocialManager();
        JSONArray configs = GTSDK.shared.gameInfo.modules;
        if (configs == null) {
            return;
        }
        for (int i = 0; i < configs.length(); i++) {
            JSONObject config = configs.optJSONObject(i);
            String name = config.optString("name");
            // The name is used as written for the class and lowercased for the package, so case
            // matters: "Google" gives vng.com.gtsdk.gtgooglekit.social.GTGoogleSocial, while
            // "google" would look for GTgoogleSocial.
            String className = "vng.com.gtsdk.gt" + name.toLowerCase() + "kit.social.GT" + name + "Social";
            try {
                Class<?> cls = Class.forName(className);
                SocialModule module = (SocialModule) cls.getConstructor(Activity.class, JSONObject.class).newInstance(activity, config);
                // getModule(String) compares against this exact, case-sensitive name;
                // GTLoginManager asks for "Facebook", "Google" or "Apple".
                module.name = name;
                shared.modules.add(module);
            } catch (ClassNotFoundException e) {
                Utils.printLog("Social module not found: " + className);
            } catch (Exception e) {
                Utils.throwException(e);
            }
        }
    }

    /**
     * Returns the first module whose name is equal, so with duplicate names the earlier entry
     * wins; null if none.
     */
    public SocialModule getModule(String name) {
        for (SocialModule module : modules) {
            if (module.name.equals(name)) {
                return module;
            }
        }
        return null;
    }

    /**
     * Matches subclasses too, through isInstance, and gives null before INIT.
     */
    public static SocialModule getModule(Class<? extends SocialModule> cls) {
        if (shared == null) {
            return null;
        }
        for (SocialModule module : shared.modules) {
            if (cls.isInstance(module)) {
                return module;
            }
        }
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to every module in list order, with no filtering by request code here.
        for (SocialModule module : modules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart() {
        for (SocialModule module : modules) {
            module.onStart();
        }
    }

    public void onStop() {
        for (SocialModule module : modules) {
            module.onStop();
        }
    }
}
