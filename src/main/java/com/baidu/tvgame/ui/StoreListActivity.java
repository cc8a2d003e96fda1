/*
 * Shows a paged grid of games for one category or for the hot, new or selected lists, fetching
 * pages of 12 from the server into the inherited pageItems map. onCreate reads the title and
 * wallpaper extras and fires a view event, and loadPageData then requests page 0. Each page's
 * listener stores the items, updates totalCount, and after a full first page requests page 1
 * straight away. gameListTask holds the latest request, which requestPage cancels before starting
 * another. Clicking an item opens AppDetailActivity with that game's id, but only when the network
 * is available.
 */
package com.baidu.tvgame.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.analytics.EventTracker;
import com.baidu.tvgame.dao.AppInfo;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.device.NetworkUtils;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.data.AppCategoryList;
import com.baidu.tvgame.protocol.impl.GetGameListTask;
import com.baidu.tvgame.ui.utils.TVToast;

import java.util.ArrayList;
import java.util.List;

public class StoreListActivity extends AppListActivity {

    /**
     * Only the latest request is held; requestPage cancels the previous one before replacing it,
     * so the chained page-1 request replaces the finished page-0 task.
     */
    private GetGameListTask gameListTask;

    private String wallpaperUrl;

    /**
     * Total reported by the server's most recent successful response; it stays 0 until a page
     * arrives, so getTotalItemCount reports no items before then.
     */
    private int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instanceof check skips the image swap when the view is missing or is not an
        // ImageView.
        View view = findViewById(R.id.empty_page_image);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(R.drawable.pic_nothing);
        }

        // The title extra decides which view event fires; a category title matches none of the
        // three and fires no event here.
        String extra = getIntent().getStringExtra("intent_extra_title");
        if (TextUtils.equals(extra, getString(R.string.hotgame_name))) {
            EventTracker.trackEvent010107();
        } else if (TextUtils.equals(extra, getString(R.string.newgame_name))) {
            EventTracker.trackEvent010109();
        } else if (TextUtils.equals(extra, getString(R.string.selectgame_name))) {
            EventTracker.trackEvent010111();
        }
        // With no title extra the label is left as the superclass set it.
        if (extra != null) {
            setCatalogLabel(extra);
        }
        // Kept for onStart, which reapplies it on every start; a missing or empty URL leaves the
        // background unchanged.
        wallpaperUrl = getIntent().getStringExtra("intent_extra_wallpaper");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(wallpaperUrl)) {
            backgroundImage.setImageUrl(wallpaperUrl, TVGameApplication.imageLoader);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared and the task cancelled before the superclass teardown, and the
        // field is nulled so nothing refers to the finished task.
        if (gameListTask != null) {
            gameListTask.setListener(null);
            gameListTask.cancel();
            gameListTask = null;
        }

        super.onDestroy();
    }

    @Override
    protected void setCatalogLabel(String label) {
        // Category names get a "游戏" suffix; the hot, new and selected lists keep their own titles
        if (TextUtils.equals(label, getString(R.string.hotgame_name))
                || TextUtils.equals(label, getString(R.string.newgame_name))
                || TextUtils.equals(label, getString(R.string.selectgame_name))) {
            super.setCatalogLabel(label);
        } else {
            super.setCatalogLabel(label + "游戏");
        }
    }

    @Override
    public int getTotalItemCount() {
        return totalCount;
    }

    /**
     * Requests a page from the server, and only when pageItems has no entry for it, so pages
     * already loaded are never fetched again. The server page number is 1-based
     * with 12 items per page: pageIndex 2 asks for page 3. Without a category id in the intent,
     * nothing is requested.
     */
    private void requestPage(int pageIndex) {
        // A non-null entry means the page is already loaded, and the method then does nothing.
        List<AppInfo> currentPage = pageItems.get(pageIndex, null);
        if (currentPage == null) {
            String id = getIntent().getStringExtra("intent_extra_id");
            if (!TextUtils.isEmpty(id)) {

                if (gameListTask != null) {
                    gameListTask.cancel();
                }
                // The page size of 12 must match the full-page check in onSuccess, which decides
                // whether page 1 is fetched ahead.
                gameListTask = new GetGameListTask(id, pageIndex + 1, 12, GetGameListTask.ORDER.HOT_ASC,
                        createPageListener(pageIndex));
                gameListTask.execute();

            }
        }
    }

    private HttpListener<AppCategoryList> createPageListener(final int pageIndex) {
        return new HttpListener<AppCategoryList>() {

            @Override
            public void onError(HttpError error) {
                // Failing on page 0 leaves nothing to show, so the whole screen switches to the
                // error page; a later page failing only refreshes its own slot.
                if (pageIndex == 0) {
                    showNetworkErrorPage();
                } else {
                    refreshPage(pageIndex);
                }

            }

            @Override
            public void onSuccess(AppCategoryList response) {

                // A null, not-ok or empty response counts as no data; only page 0 reacts to it, by
                // showing the empty page.
                if (response != null && response.isOk() && response.data != null
                        && response.data.items != null && response.data.items.size() > 0) {

                    List<AppInfo> appList = new ArrayList<AppInfo>();
                    for (AppCategoryList.ItemData data : response.data.items) {
                        // Only package name, id, name, icon, cover URL and rate come from the
                        // server; every other AppInfo field gets a placeholder zero, empty string,
                        // -1 or false.
                        appList.add(new AppInfo(0L, data.package_name, data.id, data.name, "", 0L, "",
                                data.icon, -1, 0L, data.cover_url, false, data.rate, 0, 0, 0L, 0L,
                                0, 0, "", "", 0L, "", 0L, "", "", ""));
                    }
                    pageItems.put(pageIndex, appList);
                    // Overwritten on every successful page, so the latest response's total wins.
                    totalCount = response.data.total;
                    resetPages();

                    // Example: page 0 returns 12 items, so page 1 is requested now and page 0 is
                    // shown through resetPages alone; if page 0 returns 7 items, refreshPage(0)
                    // runs and no more is fetched.
                    if (pageIndex == 0 && response.data.items.size() >= 12) {
                        requestPage(1);
                    } else {
                        refreshPage(pageIndex);
                    }
                } else {
                    // An empty later page changes nothing on screen.
                    if (pageIndex == 0) {
                        showEmptyPage();
                    }
                }

            }
        };
    }

    @Override
    public void onItemClicked(int position, int rowId, View view) {
        // Without a network the detail screen is not opened; the user only sees a toast.
        if (!NetworkUtils.isNetworkAvailable(TVGameApplication.getApplication())) {
            TVToast.show(getString(R.string.network_exception_tips), TVToast.Gravity.BOTTOM_SIDE,
                    TVToast.AnimType.BOTTOM_IN_OUT);
        } else {
            Object tag = view.getTag();
            // Only views tagged with an AppItemHolder can open details; any other tag just logs a
            // message.
            if (tag instanceof AppItemHolder) {
                Intent intent = new Intent(this, AppDetailActivity.class);

                // add event tracking
                String id = getIntent().getStringExtra("intent_extra_id");
                String title = getIntent().getStringExtra("intent_extra_title");
                // The list title is checked against each string resource in turn; a title matching
                // none fires no event, but the detail screen still opens.
                if (TextUtils.equals(title, getString(R.string.newgame_name))) {
                    EventTracker.trackPairEvent010120(title, id);
                } else if (TextUtils.equals(title, getString(R.string.hotgame_name))) {
                    EventTracker.trackPairEvent010121(title, id);
                } else if (TextUtils.equals(title, getString(R.string.selectgame_name))) {
                    EventTracker.trackPairEvent010123(title, id);
                }
                else if (TextUtils.equals(title, getString(R.string.actiongame))) {
                    EventTracker.trackPairEvent010230(title, id);
                }
                else if (TextUtils.equals(title, getString(R.string.adventuregame))) {
                    EventTracker.trackPairEvent010231(title, id);
                }
                else if (TextUtils.equals(title, getString(R.string.shootgame))) {
                    EventTracker.trackPairEvent010232(title, id);
                }
                else if (TextUtils.equals(title, getString(R.string.wrestlegame))) {
                    EventTracker.trackPairEvent010233(title, id);
                }
                else if (TextUtils.equals(title, getString(R.string.boardgame))) {
                    EventTracker.trackPairEvent010234(title, id);
                }
                else if (TextUtils.equals(title, getString(R.string.wisdomgame))) {
                    EventTracker.trackPairEvent010235(title, id);
                }
                else if (TextUtils.equals(title, getString(R.string.musicgame))) {
                    EventTracker.trackPairEvent010236(title, id);
                }
                else if (TextUtils.equals(title, getString(R.string.relaxtiongame))) {
                    EventTracker.trackPairEvent010237(title, id);
                }
                else if (TextUtils.equals(title, getString(R.string.athleticsgame))) {
                    EventTracker.trackPairEvent010238(title, id);
                }
                else if (TextUtils.equals(title, getString(R.string.roleplaygame))) {
                    EventTracker.trackPairEvent010239(title, id);
                }
                else if (TextUtils.equals(title, getString(R.string.simulategame))) {
                    EventTracker.trackPairEvent010240(title, id);
                }
                else if (TextUtils.equals(title, getString(R.string.sportsgame))) {
                    EventTracker.trackPairEvent010241(title, id);
                }
                else if (TextUtils.equals(title, getString(R.string.strategygame))) {
                    EventTracker.trackPairEvent010242(title, id);
                }
                
                // The clicked game's id goes under the same extra key this activity reads its
                // category id from.
                intent.putExtra("intent_extra_id", ((AppItemHolder) tag).app.getGameId());
                startActivity(intent);
            } else {
                Logger.info(StoreListActivity.class.getSimpleName(), "获取详情失败！请稍后再试~");
            }
        }

    }

    @Override
    public void loadPageData() {
        // The first load always starts at page 0, and page 1 follows on its own when page 0 is
        // full.
        requestPage(0);
    }

    @Override
    protected void onPageNeeded(int pageIndex) {
        // Pages already in pageItems are skipped inside requestPage, so repeated calls for the
        // same index send no new request.
        requestPage(pageIndex);
    }

    @Override
    protected void handleInstallStatus(String packageName, int gameType, int status) {
        // Only forwards to the superclass; nothing extra is done for this list.
        super.handleInstallStatus(packageName, gameType, status);
    }

}
