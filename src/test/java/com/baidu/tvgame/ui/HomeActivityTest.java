/*
 * Exercises the home screen at a 960×540 landscape size against the local content server. Every
 * test builds HomeActivity after the server has started, so the app's QA URL already points at it
 * when the screen loads. tearDown stops the server and clears that URL. The tests follow the
 * splash giving way to server-driven tabs and tiles, D-pad focus, the double-back exit, box
 * rotation and the metro layouts' child drawing order. The helpers at the end add fixed-size
 * tiles, lay a group out at 800×400 and render its drawing order as text.
 */
package com.baidu.tvgame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.tvgame.R;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.data.HomeData;
import com.baidu.tvgame.ui.widget.BoxView;
import com.baidu.tvgame.ui.widget.MetroLinearLayout;
import com.baidu.tvgame.ui.widget.MetroRelativeLayout;
import com.baidu.tvgame.ui.widget.TabBar;
import com.baidu.tvgame.ui.widget.WorkSpace;

import contentserver.ContentServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class HomeActivityTest {

    private ContentServer server;

    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // setup runs create, start and resume. The screen then shows its splash while the home
        // data loads.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    @Test
    public void splashThenTheTabsAndTilesOfTheCatalogAndDpadMovesTheFocus() throws Exception {
        final HomeActivity home = controller.get();
        // Right after setup the splash is visible, and the tab bar is not yet in the view tree.
        assertEquals(View.VISIBLE, home.findViewById(R.id.splash_relative).getVisibility());
        assertNull(home.findViewById(R.id.tabBar));

        final View root = home.getWindow().getDecorView();
        // The home boxes and the category tiles come from the server.
        Screens.waitFor(() -> Screens.texts(root).contains("Night Racer\n")
                && Screens.texts(root).contains("Racing\n") && home.findViewById(R.id.splash_relative) == null);
        // Only visible views contribute, so the splash's texts drop out once it is gone. The title
        // bar's texts come first, then the four tab titles.
        String texts = Screens.texts(root);
        assertTrue(texts, texts.startsWith(Screens.texts(home.findViewById(R.id.titleBar))
                + "Featured\nGames\nMy games\nSettings\n"));
        assertTrue(texts, texts.contains("Hot games\nNew games\nTop picks\nMy games\nRecently played\n"));

        // Focus starts on the tab bar. DOWN reaches the tile titled Night Racer, and RIGHT the one
        // titled Desert Rally.
        assertTrue(home.findViewById(R.id.tabBar).hasFocus());
        Screens.press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Night Racer", ((BoxView) root.findFocus()).title);
        Screens.press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Desert Rally", ((BoxView) root.findFocus()).title);
        // Up to the tabs, whose bar takes RIGHT and turns to the Games page.
        Screens.press(home, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(root.findFocus() instanceof TabBar);
        Screens.press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Page indexes start at 0, so 1 is the second tab, Games.
        assertEquals(1, ((WorkSpace) home.findViewById(R.id.workSpace)).getCurrentPage());
    }

    @Test
    public void backLeavesOnlyWhenPressedAgainWithinThreeSeconds() {
        HomeActivity home = controller.get();
        // The first back only arms the exit. After 3.1 s of looper time the window has lapsed, so
        // the second back arms it again instead of leaving, and the third, within the window,
        // finishes the activity.
        home.onBackPressed();
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theBoxesRotateOnWhenTheHomeDataHasASectionWithoutANumericOrder() throws Exception {
        final HomeActivity home = controller.get();
        Screens.waitFor(() -> home.findViewById(R.id.splash_relative) == null && home.findViewById(R.id.box1) != null);
        // The server's home data again, with one more section whose order is not a number.
        HomeData data = ReflectionHelpers.getField(ReflectionHelpers.getField(home, "boxAdapter"), "homeData");
        HomeData.ItemData section = data.new ItemData();
        section.order = "last";
        section.enabled = "1";
        section.list = data.data.get(0).list;
        data.data.add(section);
        ReflectionHelpers.<HttpListener<HomeData>>getField(home, "homeDataListener").onSuccess(data);

        // The rotation runs every 5 seconds, and goes on after a round.
        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);
        // A message with code 2009 still pending on the adapter's handler after 5.1 s shows the
        // rotation was rescheduled and did not stop on the non-numeric order.
        Handler rotation = ReflectionHelpers.getField(ReflectionHelpers.getField(home, "boxAdapter"), "refreshHandler");
        assertTrue(rotation.hasMessages(2009));
    }

    @Test
    public void theHomeLayoutsDrawEachChildOnceWithTheFocusedOneOnTop() {
        HomeActivity home = controller.get();
        // The tabs before any of them is selected: two tabs and the two highlight halves.
        TabBar bar = new TabBar(home, null);
        bar.setTabs(new String[] {"Featured", "Settings"});
        assertEquals("0 1 2 3", drawingOrder(bar));

        // A row without extra padding has no frame: its focused last tile draws last.
        MetroLinearLayout row = new MetroLinearLayout(home);
        row.setEnlargedResource(R.drawable.highlight_shadow);
        // Three 100×100 tiles in an 800×400 row.
        View[] tiles = addTiles(row, 3);
        layOut(row);
        tiles[2].requestFocus();
        // Focusing the last tile keeps the plain order, since that tile already draws last.
        assertEquals("0 1 2", drawingOrder(row));

        // A page without a focus drawable has no shadow views, and the focus moves on.
        MetroRelativeLayout page = new MetroRelativeLayout(home);
        tiles = addTiles(page, 3);
        layOut(page);
        tiles[2].requestFocus();
        assertEquals("0 1 2", drawingOrder(page));
        // After focusing the first tile and laying out again, that tile moves to the end: 1 2 0.
        tiles[0].requestFocus();
        layOut(page);
        assertEquals("1 2 0", drawingOrder(page));

        // A tile added to a page whose shadows are laid out, then focused: the background (3)
        // draws under it and the halo (4) over it.
        page = new MetroRelativeLayout(home);
        // With a focus drawable and expand padding, the page adds shadow views around the focused
        // tile.
        page.setFocusDrawableRes(R.drawable.highlight_shadow);
        page.setExpandPadding(10, 10, 10, 10);
        tiles = addTiles(page, 2);
        layOut(page);
        tiles[0].requestFocus();
        layOut(page);
        View added = addTiles(page, 1)[0];
        layOut(page);
        added.requestFocus();
        layOut(page);
        // In 0 1 3 2 4 the added tile, index 2, is drawn between the background and the halo.
        assertEquals("0 1 3 2 4", drawingOrder(page));
    }

    @Test
    public void aHiddenPageLeavesTheOthersWhereTheyAre() throws Exception {
        final HomeActivity home = controller.get();
        // Waits only for the splash to go, by which point the workspace's pages exist.
        Screens.waitFor(() -> home.findViewById(R.id.splash_relative) == null);
        WorkSpace workSpace = (WorkSpace) home.findViewById(R.id.workSpace);
        // Page 1 is hidden with GONE, then the looper is idled so the layout pass runs.
        workSpace.getChildAt(1).setVisibility(View.GONE);
        ShadowLooper.idleMainLooper();
        // Page 2 must still be reached at its own left edge, with the hidden page between left in
        // place.
        workSpace.scrollToPage(2, 0, false);
        // The scroll's last frame, which the test's window does not draw.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        // Applies the scroller's finished position to scrollX.
        workSpace.computeScroll();
        assertEquals(workSpace.getChildAt(2).getLeft(), workSpace.getScrollX());
    }

    /**
     * Tiles are focusable in touch mode, so requestFocus works without leaving touch mode.
     * RelativeLayout params are used for every group, including the linear row.
     */
    private static View[] addTiles(ViewGroup group, int count) {
        View[] tiles = new View[count];
        for (int i = 0; i < count; i++) {
            tiles[i] = new View(group.getContext());
            tiles[i].setFocusableInTouchMode(true);
            group.addView(tiles[i], new RelativeLayout.LayoutParams(100, 100));
        }
        return tiles;
    }

    /**
     * Exact 800×400 specs and a layout at the same size, so the results do not depend on the test
     * screen.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 400);
    }

    /**
     * getChildDrawingOrder(i) gives the index of the child drawn at step i. For example, "1 2 0"
     * means child 0 is drawn last, on top.
     */
    private static String drawingOrder(ViewGroup group) {
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            order.append(i == 0 ? "" : " ").append(group.getChildDrawingOrder(i));
        }
        return order.toString();
    }
}
