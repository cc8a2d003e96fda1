/*
 * Runs each protocol task against a ContentServer serving stubs/contentserver and checks the
 * parsed result. Before each test the server is started, and its URL is written to QAConfig's
 * preferences and loaded; after each test the server is stopped and the static QAConfig.serverUrl
 * cleared. The run helper executes a task, then alternates sleeping and idling the main looper
 * until the Listener holds a result or an error. It fails if neither arrives within about five
 * seconds.
 */
package com.baidu.tvgame.protocol.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.HttpResult;
import com.baidu.tvgame.protocol.HttpTask;
import com.baidu.tvgame.protocol.data.AppCategoryList;
import com.baidu.tvgame.protocol.data.CheckGameData;
import com.baidu.tvgame.protocol.data.GameCategory;
import com.baidu.tvgame.protocol.data.GameDetailData;
import com.baidu.tvgame.protocol.data.HomeData;
import com.baidu.tvgame.protocol.data.ServiceAgreementResult;

import contentserver.ContentServer;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Each protocol task against the content-server stand-in, as the app's screens and managers call them. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    private static final File FOLDER = new File("stubs/contentserver");

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(FOLDER, 0);
        RuntimeEnvironment.getApplication().getSharedPreferences(QAConfig.PREFS, Context.MODE_PRIVATE)
                .edit().putString("server_url", server.getUrl()).commit();
        QAConfig.loadConfig(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
        // serverUrl is static and outlives the test, so clearing it keeps later tests from using
        // this stopped server.
        QAConfig.serverUrl = "";
    }

    /** Runs the task and the main looper until the listener has been called. */
    private static <T extends HttpResult> Listener<T> run(HttpTask<?> task, Listener<T> listener)
            throws InterruptedException {
        task.execute();
        // Sleeping lets the request thread work, and idling delivers whatever the task has posted
        // to the main looper. Together they allow 200 rounds, about five seconds.
        for (int i = 0; i < 200 && !listener.called; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", listener.called);
        return listener;
    }

    static class Listener<T extends HttpResult> implements HttpListener<T> {
        /**
         * Both callbacks set called, so a test knows an answer came and then reads result or
         * error; the other one stays null.
         */
        boolean called;
        T result;
        HttpError error;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            called = true;
        }

        @Override
        public void onError(HttpError error) {
            this.error = error;
            called = true;
        }
    }

    @Test
    public void homeDataHasTheCatalogBoxes() throws Exception {
        Listener<HomeData> listener = new Listener<>();
        HomeData home = run(new HomeDataTask(listener), listener).result;

        assertTrue(home.isOk() && home.isValid());
        assertEquals(8, home.data.size());
        HomeData.ItemData first = home.data.get(0);
        assertEquals(2, first.getWidthSquares());
        assertEquals("1", first.enabled);
        assertEquals("Night Racer", first.list.get(0).title);
        assertEquals("3", first.list.get(0).type);
        // The image URL is checked only by its ending, so the test does not depend on the server's
        // address.
        assertTrue(first.list.get(0).img_url, first.list.get(0).img_url.endsWith("/files/cover_1001.png"));
        assertEquals("Hot games", home.data.get(2).list.get(0).title);
    }

    @Test
    public void categoryListCountsTheGamesOfEachCategory() throws Exception {
        Listener<GameCategory> listener = new Listener<>();
        GameCategory categories = run(new GameCategoryTask(listener), listener).result;

        assertEquals(3, categories.data.size());
        assertEquals("Puzzle", categories.data.get(1).name);
        assertEquals("13", categories.data.get(1).game_count);
    }

    @Test
    public void gameListComesPageByPage() throws Exception {
        Listener<AppCategoryList> first = new Listener<>();
        // Category 9 with a page size of 1, pages 1 and 2. There are two games in total, so page 1
        // reports has_more and page 2 holds the last game with has_more false.
        AppCategoryList page1 = run(new GetGameListTask("9", 1, 1,
                GetGameListTask.ORDER.HOT_DES, first), first).result;
        Listener<AppCategoryList> second = new Listener<>();
        AppCategoryList page2 = run(new GetGameListTask("9", 2, 1,
                GetGameListTask.ORDER.HOT_DES, second), second).result;

        assertEquals("1001", page1.data.items.get(0).id);
        assertEquals("Night Racer", page1.data.items.get(0).name);
        assertTrue(page1.data.has_more);
        assertEquals(2, page1.data.total);
        assertEquals(1, page2.data.items.size());
        assertEquals("1002", page2.data.items.get(0).id);
        assertFalse(page2.data.has_more);

        // Least recommended first: Word Garden (0, the first such in the catalog), not Tile Swap,
        // the least hot.
        Listener<AppCategoryList> recommended = new Listener<>();
        assertEquals("1004", run(new GetGameListTask("6", 1, 1, GetGameListTask.ORDER.RECOMMEND_ASC,
                recommended), recommended).result.data.items.get(0).id);
    }

    @Test
    public void detailOfAGameAndOfAnUnknownId() throws Exception {
        Listener<GameDetailData> known = new Listener<>();
        GameDetailData detail = run(new GetAppDetailTask("1003", known), known).result;
        Listener<GameDetailData> unknown = new Listener<>();
        GameDetailData missing = run(new GetAppDetailTask("999", unknown), unknown).result;

        assertTrue(detail.isOk());
        assertEquals("Block Drop", detail.data.title);
        assertEquals("3", detail.data.version_code);
        assertEquals("1", detail.data.game_type);
        // The catalog's APKs are the build's sample game.
        assertEquals(String.valueOf(new File("target/game/samplegame.apk").length()), detail.data.size);
        // screen_shot is one string with the entries joined by |. The pipe is escaped because
        // split takes a regex, and two entries are expected.
        assertEquals(2, detail.data.screen_shot.split("\\|").length);
        // AppDetailActivity shows its error page for a result that is not ok or has no data.
        assertFalse(missing.isOk());
        assertNull(missing.data);
    }

    @Test
    public void recommendationsStartWithTheSameCategory() throws Exception {
        Listener<GetRecommendTask.RecommendRes> listener = new Listener<>();
        GetRecommendTask.RecommendRes res = run(new GetRecommendTask("1001", listener), listener).result;

        assertEquals(15, res.data.length);
        assertEquals("1002", res.data[0].id);
        assertEquals("com.example.game.desertrally", res.data[0].packageName);
    }

    @Test
    public void versionCheckReportsTheCatalogsNewerVersion() throws Exception {
        // The installed list sent to the check has nightracer at version 2 plus a package the
        // catalog lacks. Only nightracer comes back, with the catalog's version 3.
        String installed = "[{\"id\":\"\",\"package_name\":\"com.example.game.nightracer\","
                + "\"version_code\":\"2\",\"version_name\":\"1.1.0\",\"sign\":\"\"},"
                + "{\"id\":\"\",\"package_name\":\"com.example.other\",\"version_code\":\"1\"}]";
        Listener<CheckGameData> listener = new Listener<>();
        CheckGameData check = run(new CheckGameTask(listener, installed), listener).result;

        assertEquals(0, check.getErrno());
        assertEquals(1, check.data.size());
        assertEquals("1001", check.data.get(0).id);
        assertEquals("3", check.data.get(0).version_code);
        assertEquals("1.2.0", check.data.get(0).version_name);
        assertTrue(check.data.get(0).apk_url.endsWith("/files/nightracer.apk"));
    }

    @Test
    public void configHasTheCoverToastSwitchesAndHelp() throws Exception {
        Listener<GetConfigTask.ConfigResult> listener = new Listener<>();
        GetConfigTask.ConfigResult config = run(new GetConfigTask(listener), listener).result;

        byte[] zip = Files.readAllBytes(new File(FOLDER, "files/cover.zip").toPath());
        // The MD5 of the archive as 32 lowercase hex digits. BigInteger with signum 1 drops
        // leading zero digits, and the %032x padding puts them back.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));
        assertEquals(md5, config.getTvStartupScreen()[0].getMd5());
        assertTrue(config.getTvStartupScreen()[0].isEnable());
        assertEquals(1L, config.getTvStartupScreen()[0].getId());
        assertEquals("Welcome to the game centre", config.getTvToast()[0].getContent());
        // is_cycle is 0 in the unmodified catalog; BusinessManagerTest rewrites this same value to
        // 1.
        assertFalse(config.getTvToast()[0].is_cycle());
        assertEquals("is_cate", config.getOEMConfig()[0].key);
        assertEquals(2, config.getHelpPicture().length);
    }

    @Test
    public void agreementOfItsCategory() throws Exception {
        Listener<ServiceAgreementResult> listener = new Listener<>();
        ServiceAgreementResult agreement = run(new ServiceAgreementTask(listener, "tv_disclaimer"),
                listener).result;

        assertEquals("Disclaimer", agreement.data.get(0).title);
    }

    @Test
    public void stoppedServerIsANetworkError() throws Exception {
        // The server is stopped before the request, so the task gets no answer and must report
        // ERROR_NETWORK instead of a result.
        server.stop();
        Listener<HomeData> listener = new Listener<>();

        assertEquals(HttpListener.HttpError.ERROR_NETWORK, run(new HomeDataTask(listener), listener).error);
    }
}
