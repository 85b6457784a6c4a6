package com.syverio.pkgtool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syverio.pkgtool.core.GlobalValueHolder;
import com.syverio.pkgtool.util.HttpUtils;
import com.syverio.pkgtool.ws.PortalServiceImpl;

/** The stand-in portal (stubs/server PackToolSite) as the tests reach it, and its account. */
public final class StandIn {
    public static final String WEB = "https://packtool.example/internal";
    public static final String FILE = "https://packtool.example";
    /**
     * The '+' here and the '&' in the password change meaning unless the login form encodes them.
     */
    public static final String USER = "pack+er@packtool.example";
    public static final String PASSWORD = "s3cret&pw";

    private StandIn() {
    }

    /** Points the tool at the stand-in and logs in; the token is also the tool's configured one. */
    public static String login() {
        // Both URLs are set before the token request, which goes to the web server set here.
        GlobalValueHolder.CONFIG_OBJECT.setWebServerUrl(WEB);
        GlobalValueHolder.CONFIG_OBJECT.setFileServerUrl(FILE);
        String token = new PortalServiceImpl().getToken(USER, PASSWORD);
        GlobalValueHolder.CONFIG_OBJECT.setToken(token);
        return token;
    }

    /** The upgrades and packing logs the stand-in has received. */
    public static JSONObject state() {
        // A GET with no parameters.
        return JSON.parseObject(HttpUtils.doGet(FILE, "/__stub/packtool/state", ""));
    }
}
