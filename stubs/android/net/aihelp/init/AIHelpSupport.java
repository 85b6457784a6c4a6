/*
 * Stand-in for the AIHelp SDK's entry point (net.aihelp.init.AIHelpSupport): opens no support screen and talks to no
 * server. It records each call (init with app key, domain, app id and language; logging; user; language; the
 * conversation, FAQ and operation screens asked for) in {@link #calls} for tests to read, and calls the initialized
 * callback once init has been given all three keys.
 */
package net.aihelp.init;

import android.content.Context;
import android.text.TextUtils;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.OperationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AIHelpSupport {

    /** One call the app made: the method's name and its arguments (the context of init left out). */
    public static final class Call {
        public final String method;
        public final Object[] args;

        Call(String method, Object... args) {
            this.method = method;
            this.args = args;
        }
    }

    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    public static boolean initialized;
    private static OnAIHelpInitializedCallback initializedCallback;

    public static void init(Context context, String appKey, String domain, String appId, String language) {
        calls.add(new Call("init", appKey, domain, appId, language));
        initialized = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(appId);
        if (initialized && initializedCallback != null) {
            initializedCallback.onAIHelpInitialized();
        }
    }

    /** A callback set after a successful init is called at once. */
    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        initializedCallback = callback;
        if (initialized && callback != null) {
            callback.onAIHelpInitialized();
        }
    }

    public static void enableLogging(boolean enable) {
        calls.add(new Call("enableLogging", enable));
    }

    public static void updateUserInfo(UserConfig userConfig) {
        calls.add(new Call("updateUserInfo", userConfig));
    }

    public static void updateSDKLanguage(String language) {
        calls.add(new Call("updateSDKLanguage", language));
    }

    public static void showConversation(ConversationConfig config) {
        calls.add(new Call("showConversation", config));
    }

    public static void showAllFAQSections(FaqConfig config) {
        calls.add(new Call("showAllFAQSections", config));
    }

    public static void showFAQSection(String sectionId, FaqConfig config) {
        calls.add(new Call("showFAQSection", sectionId, config));
    }

    public static void showSingleFAQ(String faqId, FaqConfig config) {
        calls.add(new Call("showSingleFAQ", faqId, config));
    }

    public static void showOperation(OperationConfig config) {
        calls.add(new Call("showOperation", config));
    }
}
