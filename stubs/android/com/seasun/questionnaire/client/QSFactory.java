/*
 * Stand-in for the questionnaire SDK's QSFactory (com.seasun.questionnaire.client): the entry that
 * sets up the one QuestionnaireService with the app, the channel and the questionnaire server.
 */
package com.seasun.questionnaire.client;

public class QSFactory {
    /** The stand-in's own server, used when the game gives none (reached through stubs/hosts). */
    static final String DEFAULT_SERVER_URL = "https://questionnaire.xg.example";
    static final String DEFAULT_AUTO_CLOSE_URL = "https://questionnaire.xg.example/close";

    private static final QuestionnaireService service = new QuestionnaireService();

    public static void init(String appId, String channelId) {
        init(appId, channelId, DEFAULT_SERVER_URL, DEFAULT_AUTO_CLOSE_URL);
    }

    public static void init(String appId, String channelId, String serverUrl, String autoCloseUrl) {
        service.configure(appId, channelId, serverUrl, autoCloseUrl);
    }

    public static QuestionnaireService instance() {
        return service;
    }
}
