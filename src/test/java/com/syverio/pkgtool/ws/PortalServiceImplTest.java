/*
 * Tests PortalServiceImpl against the service that StandIn.login signs in to; setUp takes a fresh
 * token before each test. The tests read game and channel info for chosen channel ids and check
 * that a wrong password or token is refused. They trigger an upgrade and a packing log, then read
 * what was recorded through StandIn.state. A PUT is sent through HttpUtils to a local echo server
 * to check the body on arrival.
 */
package com.syverio.pkgtool.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.alibaba.fastjson.JSONArray;
import com.syverio.pkgtool.StandIn;
import com.syverio.pkgtool.core.GlobalValueHolder;
import com.syverio.pkgtool.model.Game;
import com.syverio.pkgtool.model.SdkChannel;
import com.syverio.pkgtool.model.SdkChannelParam;
import com.syverio.pkgtool.model.WorkVo;
import com.syverio.pkgtool.util.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPInputStream;

import org.junit.Before;
import org.junit.Test;

public class PortalServiceImplTest {

    private final PortalService portal = new PortalServiceImpl();
    private String token;

    @Before
    public void setUp() {
        token = StandIn.login();
    }

    @Test
    public void packageParamsOfTheAskedChannels() {
        // The channel argument is comma-separated: one id returns one channel, and two ids return
        // two.
        Game game = portal.getGameInfo("1001", "7", "mi", token);
        assertEquals("Sword Demo", game.getProduct_name());
        assertEquals("7", game.getPlanId());
        assertEquals(1, game.getChannels().size());
        SdkChannel mi = game.getChannels().get(0);
        assertEquals("com.example.sword.mi", mi.getPackage_name());
        assertEquals("1", mi.getSdkConfigProperties().getProperty("XgOrientation"));
        assertEquals("sword", mi.getKeystone().getAlias());
        assertNotNull(mi.getChannelParamByName("appId"));
        assertNull(mi.getChannelParamByName("qqAppId"));
        // A parameter without a key added to configs must not match, or break, a lookup of an
        // unknown name.
        mi.getConfigs().add(new SdkChannelParam());
        assertNull(mi.getChannelParamByName("qqAppId"));
        assertEquals(2, portal.getGameInfo("1001", "7", "mi,yingyongbao", token).getChannels().size());
    }

    @Test
    public void wrongPasswordOrTokenRefused() {
        // A wrong password and an unknown token on getGameInfo throw, but getPushSetting returns
        // null for an unknown token.
        assertThrows(RuntimeException.class, () -> portal.getToken(StandIn.USER, "s3cret"));
        assertThrows(RuntimeException.class, () -> portal.getGameInfo("1001", "7", "mi", "no-such-token"));
        assertNull(portal.getPushSetting("1001", "no-such-token"));
    }

    @Test
    public void upgradeMovesChannelToLatestVersion() {
        portal.upgradeChannelVersion(token, "1001", "7", "mi");
        // After the upgrade the channel reports version 3.2, and the last recorded upgrade lists
        // only mi.
        assertEquals("3.2", portal.getGameInfo("1001", "7", "mi", token).getChannels().get(0).getChannel_version());
        JSONArray upgrades = StandIn.state().getJSONArray("upgrades");
        assertEquals("[\"mi\"]", upgrades.getJSONObject(upgrades.size() - 1).getString("channelIds"));
    }

    @Test
    public void packingLogArrivesWhole() {
        WorkVo vo = new WorkVo();
        vo.setGame(portal.getGameInfo("1001", "7", "mi", token));
        vo.setWorkSubDir("20240101120000");
        SdkChannel mi = vo.getGame().getChannels().get(0);
        // The remark contains &, + and %, so an exact match shows it was encoded and arrived
        // unchanged. The work sub dir becomes _txId, and setFailed gives the result FAIL.
        mi.setFailed("aapt: a&b+c 100%");
        portal.savePackinglog(vo, mi);
        JSONArray logs = StandIn.state().getJSONArray("packingLogs");
        assertEquals("aapt: a&b+c 100%", logs.getJSONObject(logs.size() - 1).getString("remark"));
        assertEquals("FAIL", logs.getJSONObject(logs.size() - 1).getString("result"));
        assertEquals("20240101120000", logs.getJSONObject(logs.size() - 1).getString("_txId"));
    }

    @Test
    public void bodyReadByAServerThatHonoursContentEncoding() throws Exception {
        // A loopback server on a free port echoes the body, gunzipping it first when
        // Content-Encoding is gzip; a body it cannot read gets a 400.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            try {
                byte[] body = ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(in) : in).readAllBytes();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } catch (IOException e) {
                ex.sendResponseHeaders(400, -1);
            }
            ex.close();
        });
        server.start();
        try {
            // The static web server URL is repointed here, and the finally block stops the server
            // and logs in again.
            GlobalValueHolder.CONFIG_OBJECT.setWebServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
            // Getting back the exact JSON shows that the body doPutJson sends matches the
            // Content-Encoding it declares.
            assertEquals("{\"channelIds\":[\"mi\"]}", HttpUtils.doPutJson("/echo", "{\"channelIds\":[\"mi\"]}", token));
        } finally {
            server.stop(0);
            StandIn.login();
        }
    }

    @Test
    public void pushSettings() {
        assertEquals("push-1001", portal.getPushSetting("1001", token).getString("appKey"));
    }
}
