/*
 * Robolectric tests of RankPlatBaseService through GameRankService, which keeps its rankings in a
 * file through SaveFileUtil. Before each test the local StandInServer starts and proxyTo routes
 * HTTP through it; getRankings then returns what the server received. The tests cover sending a
 * queued ranking and stopping the service, dropping a saved ranking after a server error or bad
 * JSON, and keeping and retrying a ranking while the server cannot be reached. waitFor polls a
 * condition while pumping the main looper, because sending runs off the main thread.
 */
package com.torvator.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torvator.service.RankPlatBaseService.START_COMMAND_BUNDLE;
import com.torvator.util.RankPlatDataBaseManager;
import com.torvator.util.SaveFileUtil;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RankPlatServiceTest {

    private static final String FILE = "rankplat.json";
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** The app's service: rankings kept in a file through SaveFileUtil. */
    public static class GameRankService extends RankPlatBaseService {
        RankPlatDataBaseManager manager;

        @Override
        public RankPlatDataBaseManager getRankPlatDataManager() {
            // Created on first use and kept, so the test reads the same manager the service used.
            if (manager == null) {
                manager = newManager();
            }
            return manager;
        }
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port.
        server = new StandInServer(0, "stubs/standin/popad-ads.json");
        server.start();
        proxyTo(server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void queuedRankingIsSentWithOneUserPerAppKeyAndTheServiceStops() throws Exception {
        final GameRankService first = start(rankingIntent("app1", 1234L, "hello"));
        waitFor(new Check() {
            public boolean ok() {
                return shadowOf(first).isStoppedBySelf();
            }
        });
        // Once sent, a ranking no longer stays in the list.
        assertEquals(0, first.manager.getRankingListSize());

        // a later game: a new service and manager over the same file keep the user key
        final GameRankService second = start(rankingIntent("app1", 99L, "again"));
        waitFor(new Check() {
            public boolean ok() {
                return shadowOf(second).isStoppedBySelf();
            }
        });
        List<Map<String, String>> got = server.getRankings();
        assertEquals(2, got.size());
        Map<String, String> r = got.get(0);
        assertEquals("app1", r.get("appKey"));
        assertEquals("ninja", r.get("userName"));
        // The long extras MODE 2 and CHARA_KEY 5 reach the server as the strings "2" and "5".
        assertEquals("2", r.get("mode"));
        assertEquals("5", r.get("charaKey"));
        assertEquals("1234", r.get("score"));
        assertEquals("hello", r.get("comment"));
        assertEquals("99", got.get(1).get("score"));
        // A fresh manager reads the user key back from the file, and both sent rankings must carry
        // that key.
        String userKey = newManager().getUserKey("app1");
        assertEquals(userKey, r.get("userKey"));
        assertEquals(userKey, got.get(1).get("userKey"));

        // the ranking page, with the player's key and mode, and for an app without a user
        RankPlatDataBaseManager m = newManager();
        // With a mode the URL includes the user key and the mode; for an app with no user and no
        // mode, only the app key is used.
        assertEquals("https://rank-plat.com/" + userKey + "/ranking/app1/2", m.getRankingPageUrl("app1", 2));
        assertEquals("https://rank-plat.com/ranking/app9", m.getRankingPageUrl("app9", null));
    }

    @Test
    public void serverErrorAndBadJsonDropTheRanking() throws Exception {
        // A ranking with no score field; it sits next to one for appErr, whose saved user key is
        // "unknown". Neither may stay in the list, and only the new score 7 may reach the server.
        JSONObject badJson = ranking("app1", 0, System.currentTimeMillis());
        badJson.remove("score");
        save("{\"UserList\":[{\"appKey\":\"appErr\",\"userKey\":\"unknown\"}],\"SaveRankingList\":["
                + badJson + "," + ranking("appErr", 0, System.currentTimeMillis()) + "]}");

        final GameRankService service = start(rankingIntent("app1", 7L, "ok"));
        waitFor(new Check() {
            public boolean ok() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        assertEquals(0, service.manager.getRankingListSize());
        assertEquals(1, server.getRankings().size());
        assertEquals("7", server.getRankings().get(0).get("score"));
    }

    @Test
    public void unreachableServerKeepsAndRetriesTheRankingUntilExpired() throws Exception {
        // Binding and then closing a socket yields a port with nothing listening, so every proxied
        // request fails to connect.
        ServerSocket closed = new ServerSocket(0);
        int closedPort = closed.getLocalPort();
        closed.close();
        proxyTo(closedPort);
        // tried EXPIRE_COUNT (3) times and older than EXPIRE_DAY (7) days
        save("{\"SaveRankingList\":[" + ranking("app1", 3, System.currentTimeMillis() - 8 * DAY) + "]}");

        // Expected outcome: the old ranking is gone, and the new score 42 stays as the only entry,
        // with its count at 4.
        final GameRankService service = start(rankingIntent("app1", 42L, "kept"));
        waitFor(new Check() {
            public boolean ok() throws Exception {
                RankPlatDataBaseManager m = service.manager;
                return m.getRankingListSize() == 1 && m.getRanking(0).getInt("count") == 4;
            }
        });
        // The service keeps running while a ranking is still queued.
        assertFalse(shadowOf(service).isStoppedBySelf());
        RankPlatDataBaseManager reloaded = newManager();
        assertEquals(1, reloaded.getRankingListSize());
        assertEquals("42", reloaded.getRanking(0).getString("score"));
        assertEquals(4, reloaded.getRanking(0).getInt("count"));
        assertTrue(server.getRankings().isEmpty());

        // the server is back and the app starts the service again: the kept ranking goes out
        proxyTo(server.getPort());
        // An empty intent with startId 2 adds no ranking, so only the kept one is sent.
        service.onStartCommand(new Intent(), 0, 2);
        waitFor(new Check() {
            public boolean ok() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        assertEquals(1, server.getRankings().size());
        assertEquals("42", server.getRankings().get(0).get("score"));
    }

    private static RankPlatDataBaseManager newManager() {
        Context context = RuntimeEnvironment.getApplication();
        RankPlatDataBaseManager manager = new RankPlatDataBaseManager();
        manager.setSaveDataUtil(new SaveFileUtil(context, FILE));
        return manager;
    }

    private static void save(String json) {
        new SaveFileUtil(RuntimeEnvironment.getApplication(), FILE).save(json);
    }

    private static JSONObject ranking(String appKey, int count, long sendDate) throws Exception {
        return new JSONObject().put("appKey", appKey).put("userName", "ninja").put("mode", "1")
                .put("charaKey", "3").put("score", "500").put("playDate", sendDate)
                .put("comment", "").put("count", count).put("sendDate", sendDate);
    }

    private static Intent rankingIntent(String appKey, long score, String comment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameRankService.class);
        intent.putExtra(START_COMMAND_BUNDLE.APP_KEY, appKey);
        intent.putExtra(START_COMMAND_BUNDLE.USER_NAME, "ninja");
        intent.putExtra(START_COMMAND_BUNDLE.MODE, 2L);
        intent.putExtra(START_COMMAND_BUNDLE.CHARA_KEY, 5L);
        intent.putExtra(START_COMMAND_BUNDLE.SCORE, score);
        intent.putExtra(START_COMMAND_BUNDLE.COMMENT, comment);
        return intent;
    }

    private static GameRankService start(Intent intent) {
        // Runs onCreate and then onStartCommand with flags 0 and startId 1.
        return Robolectric.buildService(GameRankService.class, intent).create().startCommand(0, 1).get();
    }

    private void proxyTo(int port) {
        // These are JVM-wide properties that later tests keep, which is why every setup sets them
        // again. The trust store comes from the server, so its certificate verifies.
        System.setProperty("javax.net.ssl.trustStore", server.getTrustStore());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static void waitFor(Check check) throws Exception {
        // Fails after ten seconds. Each round idles the main looper and then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
