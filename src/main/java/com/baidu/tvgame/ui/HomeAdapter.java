/*
 * Supplies the pages of a paged workspace: a home page of tiles laid out from server HomeData, an
 * optional page of game category tiles, a personal page of download, installed and update boxes,
 * and a settings page. getView maps each workspace index to a page type and inflates or builds
 * that page. It then wires focus and click listeners onto the page's direct BoxView children and
 * caches the page by index for showBoxTip. Building the home page starts a Handler loop that calls
 * rotateBoxContents every five seconds, cycling images in multi-item tiles while page 0 is
 * selected. setHomeData, setCategory and setBoxClickListener must be called before the matching
 * page is built, because the builders read those fields at build time. Installed state comes from
 * the local AppInfo table, queried with greenDAO for installed rows whose game type is between 100
 * and 102 inclusive.
 */
package com.baidu.tvgame.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.business.TVGameManager;
import com.baidu.tvgame.dao.AppInfo;
import com.baidu.tvgame.dao.AppInfoDao;
import com.baidu.tvgame.debug.CacheConfig;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.protocol.data.GameCategory;
import com.baidu.tvgame.protocol.data.HomeData;
import com.baidu.tvgame.ui.utils.ScreenUtils;
import com.baidu.tvgame.ui.widget.BoxView;
import com.baidu.tvgame.ui.widget.GameBox;
import com.baidu.tvgame.ui.widget.HomeBoxView;
import com.baidu.tvgame.ui.widget.MetroLinearLayout;
import com.baidu.tvgame.ui.widget.MetroRelativeLayout;
import com.baidu.tvgame.ui.widget.WorkSpace;

import de.greenrobot.dao.query.WhereCondition;

import java.util.Iterator;
import java.util.List;

public class HomeAdapter implements WorkSpace.WorkSpaceAdapter {
    /**
     * Observers registered by the workspace; notifyDataSetChanged fans a change out to every one
     * of them.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    /**
     * Holds a single callback, replaced on each registration and cleared by reset.
     * BoxFocusListener reads it at focus time, so focus changes after reset are not forwarded.
     */
    private WorkSpace.OnItemFocusListener workSpaceListener = null;

    /**
     * Copied onto boxes when getView builds a page, so pages built before setBoxClickListener keep
     * the old value, which may be null.
     */
    private View.OnClickListener boxClickListener = null;

    /**
     * Keyed by workspace index rather than page type, so in mode 0 the settings page sits under
     * key 2. Written by getView and read by showBoxTip.
     */
    private SparseArray<ViewGroup> pageViews = new SparseArray<ViewGroup>();

    /**
     * Set by getView before startAutoRotate creates the handler. rotateBoxContents looks tiles up
     * through it.
     */
    private ViewGroup homePage = null;

    private HomeData homeData;

    private GameCategory category;

    /**
     * Workspace index last reported by onItemSelected. Rotation only does work while it is 0.
     */
    private int selectedIndex = 0;

    /**
     * Advances by one per rotation tick. Taken modulo an item's list size, it picks which entry of
     * that tile to show.
     */
    private int rotateCounter = 0;

    /**
     * Together with the null check on refreshHandler, this keeps the rotation handler from being
     * created more than once, even if startAutoRotate runs again.
     */
    private boolean handlerInitialized = false;

    private Handler refreshHandler = null;

    /**
     * Only setTabTipCount reads it, and that method does nothing while it is null.
     */
    private TextView tabTipView;
    /**
     * Looked up when the personal page is built. showUpdateNum and hideUpdateNum dereference it,
     * so that page must exist before either is called.
     */
    private TextView updateNumView;
    /**
     * One drawable instance is shared by every tip, so setBounds in showBoxTip applies to each
     * view it has been attached to.
     */
    private Drawable tipDrawable;

    public HomeAdapter() {
        // Loaded once from application resources, so showBoxTip needs no Context.
        tipDrawable = TVGameApplication.getApplication().getResources()
                .getDrawable(R.drawable.center_tab_tip);
    }

    @Override
    public int getCount() {
        // The page count follows the tab title array, so tabs and pages stay in step.
        String[] categories = TVGameApplication.getApplication().getResources()
                .getStringArray(R.array.tabList);

        int length = categories.length;

        // In mode 0 the category page is dropped. For example, 4 tab entries give 3 pages, and
        // getView maps indexes 0, 1 and 2 to types 0, 2 and 3.
        if (CacheConfig.mode == 0) {
            return length - 1;
        } else {
            return length;
        }
    }

    /**
     * Counts below 100 are shown as digits and anything larger as an ellipsis. For example, 7
     * shows "7" and 150 shows "...". Negative numbers are written as they are.
     */
    public void showUpdateNum(int num) {

        updateNumView.setVisibility(View.VISIBLE);
        if (num < 100) {
            updateNumView.setText(String.valueOf(num));
        } else {
            updateNumView.setText("...");
        }

    }

    public void hideUpdateNum() {
        updateNumView.setVisibility(View.GONE);

        // The text is cleared as well as hidden, so an old count cannot reappear if the view is
        // made visible by other means.
        updateNumView.setText("");
    }

    /**
     * Returns null for an index whose type is not 0 to 3, and also when the category page has no
     * data. Only direct BoxView children of the page get listeners; boxes nested deeper get none.
     */
    @Override
    public View getView(Context ctx, int index, ViewGroup container) {
        View v = null;

        // in mode 0 the second page is skipped
        int type;
        if (CacheConfig.mode == 0 && index > 0) {
            // Shifts later indexes past the skipped category type. For example, index 1 becomes
            // type 2 (the personal page).
            type = index + 1;
        } else {
            type = index;
        }

        if (type == 0) {
            // With a non-null container, View.inflate attaches the layout to it and returns the
            // container itself. In that case homePage, the auto-rotate target and the cached page
            // are all the container, which must then be a MetroRelativeLayout for the cast below.
            View homeRoot = View.inflate(ctx, R.layout.template_1, container);
            this.homePage = (ViewGroup) homeRoot;
            ((MetroRelativeLayout) homePage).setUnlimitedWidth(true);
            // Lays out the server tiles and arms rotation. It runs after homePage is assigned,
            // because rotation ticks read homePage.
            startAutoRotate(ctx, (RelativeLayout) homeRoot);
            v = homeRoot;
        } else if (type == 1) {

            // The raw index is passed rather than the type.
            v = createCategoryView(ctx, index);

        } else if (type == 2) {
            // Three boxes on the personal page each open a fixed screen. The update count badge is
            // looked up here for showUpdateNum.
            View template = View.inflate(ctx, R.layout.template_3_v1, container);

            BoxView downloadsBox = (BoxView) template.findViewById(R.id.box2);
            downloadsBox.setTitle(ctx.getString(R.string.person_game_download));
            downloadsBox.setTargetClass(DownloadManageActivity.class);

            BoxView installedBox = (BoxView) template.findViewById(R.id.box3);
            installedBox.setTitle(ctx.getString(R.string.person_game_install));
            installedBox.setTargetClass(InstalledActivity.class);

            BoxView updatesBox = (BoxView) template.findViewById(R.id.box4);
            updatesBox.setTitle(ctx.getString(R.string.person_game_update));
            updatesBox.setTargetClass(GameUpdateActivity.class);
            updateNumView = (TextView) template.findViewById(R.id.updatenum);
            v = template;
        } else if (type == 3) {
            // Settings page: each box either opens a fixed screen or, for the update check,
            // carries a tag.
            View template = View.inflate(ctx, R.layout.template_4_v1, container);

            BoxView gamepadBox = (BoxView) template.findViewById(R.id.box1);
            gamepadBox.setTitle(ctx.getString(R.string.setting_controller));
            gamepadBox.setTargetClass(GamepadSettingActivity.class);

            BoxView feedbackBox = (BoxView) template.findViewById(R.id.box2);
            feedbackBox.setTitle(ctx.getString(R.string.setting_feedback_title));
            feedbackBox.setTargetClass(FeedbackActivity.class);

            BoxView updateCheckBox = (BoxView) template.findViewById(R.id.box3);
            updateCheckBox.setTitle(ctx.getString(R.string.setting_checkupdate));
            // This box gets a tag and no target class, unlike the other settings boxes, and is
            // forced visible.
            updateCheckBox.setTag("ACTION_UPDATE");
            updateCheckBox.setVisibility(View.VISIBLE);

            BoxView aboutBox = (BoxView) template.findViewById(R.id.box4);
            aboutBox.setTitle(ctx.getString(R.string.setting_about_title));
            aboutBox.setTargetClass(AboutActivity.class);

            BoxView helpBox = (BoxView) template.findViewById(R.id.box1_5);
            helpBox.setTitle(ctx.getString(R.string.setting_help));
            helpBox.setTargetClass(SettingHelpActivity.class);

            v = template;
        }

        // register box focus and click listeners.
        BoxFocusListener listener = new BoxFocusListener(index);
        // One listener instance per page reports the page index for every box on it. A
        // non-ViewGroup result, including null, gets no listeners and is not cached.
        if (v instanceof ViewGroup) {
            ViewGroup page = (ViewGroup) v;
            for (int i = 0; i < page.getChildCount(); ++i) {
                View child = page.getChildAt(i);
                if (child instanceof BoxView) {
                    child.setOnFocusChangeListener(listener);
                    child.setOnClickListener(boxClickListener);
                }
            }
            // Replaces any earlier page cached at the same index.
            pageViews.put(index, page);
        }

        return v;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are kept until unregisterDataSetObserver removes them.
        this.dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.dataSetObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        // Synchronously calls onChanged on every registered observer.
        this.dataSetObservable.notifyChanged();
    }

    @Override
    public void registerItemFocusListener(WorkSpace.OnItemFocusListener listener) {
        // Only one listener is held; a later registration replaces the earlier one.
        this.workSpaceListener = listener;
    }

    @Override
    public void reset() {
        this.workSpaceListener = null;
    }

    /**
     * Stores the data even when it fails validation; startAutoRotate checks validity again itself.
     * Only valid, non-empty data rebuilds the package flags.
     */
    public void setHomeData(HomeData data) {
        this.homeData = data;

        if (homeData != null && homeData.isOk() && homeData.isValid()
                && homeData.data != null && homeData.data.size() > 0) {
            // Old flags are cleared first so ids missing from the new data do not keep stale
            // values.
            TVGameManager.getInstance().clearPackageFlags();

            Iterator<HomeData.ItemData> iterator = homeData.data.iterator();
            while (iterator.hasNext()) {
                HomeData.ItemData itemData = iterator.next();
                for (HomeData.ItemBaseData baseData : itemData.list) {
                    // Every home item starts as not installed. The installed query below then sets
                    // true for each installed app's game id, so the result is keyed by game id.
                    TVGameManager.getInstance().putPackageFlag(baseData.id, false);
                }
            }

            // Same installed-games query as in startAutoRotate and rotateBoxContents.
            // gameType.between includes both bounds, 100 and 102.
            List<AppInfo> appInfoList = DatabaseManager.getInstance().getSession().getAppInfoDao()
                    .queryBuilder()
                    .where(AppInfoDao.Properties.isInstall.eq(Boolean.valueOf(true)),
                            new WhereCondition[]{AppInfoDao.Properties.gameType.between(Integer.valueOf(100), Integer.valueOf(102))})
                    .list();
            if (appInfoList != null && appInfoList.size() > 0) {
                for (int i = 0; i != appInfoList.size(); ++i) {
                    TVGameManager.getInstance().putPackageFlag(appInfoList.get(i).getGameId(), true);
                }
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException when index is outside the item's list.
     */
    private String getImageUrl(HomeData.ItemData itemData, int index) {
        return itemData.list.get(index).img_url;
    }

    /**
     * Does nothing before the home page has created the handler.
     */
    public void cancelMessage(int msg) {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(msg);
        }
    }

    /**
     * Adds or updates home tiles from homeData inside container, then arms the rotation loop. Any
     * pending tick is removed first, and a new one is posted only when homeData is valid, so a
     * call with invalid data leaves rotation stopped.
     */
    public void startAutoRotate(final Context ctx, final ViewGroup container) {
        // The callback captures this adapter and reads homeData and selectedIndex at tick time,
        // not at creation.
        if (!handlerInitialized && refreshHandler == null) {
            refreshHandler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    // Each tick rotates and then schedules the next one 5000 ms later, unless one
                    // is already queued, so at most one tick is pending. Returning false passes
                    // the message on to Handler.handleMessage, which does nothing on a plain
                    // Handler.
                    if (msg.what == 2009) {
                        rotateBoxContents();
                        if (!refreshHandler.hasMessages(2009)) {
                            refreshHandler.sendEmptyMessageDelayed(2009, 5000L);
                        }
                    }
                    return false;
                }

            });
            handlerInitialized = true;
        }

        if (refreshHandler != null && refreshHandler.hasMessages(2009)) {
            refreshHandler.removeMessages(2009);
        }
        // Pixel sizes used to place newly created boxes relative to one another.
        int boxSpacing = ctx.getResources().getDimensionPixelSize(R.dimen.box_spacing);
        int scaleLeftMargin = ctx.getResources().getDimensionPixelSize(R.dimen.box_margin_left);
        int highlightMarginTop = container.getContext().getResources()
                .getDimensionPixelSize(R.dimen.box_highlight_margin_top);
        if (homeData != null && homeData.isOk() && homeData.isValid() &&
                homeData.data != null && homeData.data.size() > 0) {
            // Sorted before layout because each new box is placed next to the previously placed
            // boxes, so the list order decides where it lands.
            homeData.sort();
            int baseBoxY = ctx.getResources().getDimensionPixelSize(R.dimen.box_margin_top);

            // Queried once per layout pass and matched against single-game items below.
            List<AppInfo> appInfoList = DatabaseManager.getInstance().getSession().getAppInfoDao().queryBuilder()
                    .where(AppInfoDao.Properties.isInstall.eq(Boolean.valueOf(true)),
                            new WhereCondition[]{AppInfoDao.Properties.gameType.between(Integer.valueOf(100), Integer.valueOf(102))})
                    .list();

            // last box of the upper row
            int lastUpperId = R.id.box7;
            // columns used in the lower row
            int lowerColumns = 5;
            // columns used in the upper row
            int upperColumns = 5;
            // last box of the lower row
            int lastLowerId = R.id.box8;
            // width and height of the previous box, reused for unknown sizes
            int boxWidth = 0;
            int boxHeight = 0;
            // New boxes get ids counting up from R.id.box8 + 1 and are referenced by those ids in
            // layout and focus rules.
            int lastId = R.id.box8;
            for (HomeData.ItemData data : homeData.data) {
                try {
                    // An order that is not a number throws NumberFormatException. The catch below
                    // then skips just that item.
                    int index = Integer.valueOf(data.order);
                    View child;
                    // An order from 1 to the child count reuses the template child at order - 1;
                    // for example, order 3 reuses child index 2. Any other order, including 0 or
                    // negatives, appends a new box.
                    if (index > 0 && index <= container.getChildCount()) {// update
                        child = container.getChildAt(index - 1);
                        if (child instanceof HomeBoxView && child.getId() == R.id.box3) {
                            // The template's box3 is shifted down by the gap between the triple
                            // and double heights.
                            int height = ctx.getResources().getDimensionPixelSize(
                                    R.dimen.box_double_height_over)
                                    - ctx.getResources().getDimensionPixelSize(
                                            R.dimen.box_double_height);
                            ((HomeBoxView) child).setTopMargin(height);
                        }
                    } else {
                        HomeBoxView box = new HomeBoxView(ctx);
                        // Width or height squares outside the handled values keep the previous
                        // box's size, or 0 before any box was sized.
                        if (data.getWidthSquares() == 1) {// one unit
                            boxWidth = ctx.getResources().getDimensionPixelSize(
                                    R.dimen.box_width);
                        } else if (data.getWidthSquares() == 2) {// two unit
                            boxWidth =
                                    ctx.getResources().getDimensionPixelSize(
                                            R.dimen.box_double_width);
                        }
                        if (data.getHeightSquares() == 1) {// one unit
                            boxHeight = ctx.getResources().getDimensionPixelSize(
                                    R.dimen.box_height);
                        } else if (data.getHeightSquares() == 2) {// two unit
                            boxHeight = ctx.getResources().getDimensionPixelSize(
                                    R.dimen.box_double_height);
                        } else if (data.getHeightSquares() == 3) {// three unit
                            boxHeight = ctx.getResources().getDimensionPixelSize(
                                    R.dimen.box_double_height_over);
                        }
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(boxWidth, boxHeight);
                        box.initViews(-1);
                        lastId += 1;
                        box.setId(lastId);
                        // A box whose row reference is -1 takes the block's left margin; otherwise
                        // it takes the normal spacing.
                        if (lastUpperId == -1 || lastLowerId == -1) {
                            lp.leftMargin = scaleLeftMargin;
                        } else {
                            lp.leftMargin = boxSpacing;
                        }
                        // The two rows are filled greedily. upperColumns counts upper-row columns and
                        // lowerColumns lower-row columns, both starting at 5. A new box goes into
                        // whichever row is shorter, or into the upper row when they are equal. For
                        // example, with lowerColumns=upperColumns=5, a 2x1 box makes upperColumns=7.
                        // The next two 1x1 boxes go below, making lowerColumns=6 and then 7. The box
                        // after that is back in the equal branch.
                        if (upperColumns > lowerColumns) {// lower row
                            // Lower row: placed below the last upper box and right of the last
                            // lower box. Using its own id as focus-down keeps D-pad focus from
                            // leaving the page downward.
                            lp.topMargin = boxSpacing;
                            lp.addRule(RelativeLayout.BELOW, lastUpperId);
                            lp.addRule(RelativeLayout.RIGHT_OF, lastLowerId);
                            box.setNextFocusUpId(lastUpperId);
                            box.setNextFocusLeftId(lastLowerId);
                            box.setNextFocusDownId(box.getId());
                            View above = container.findViewById(box.getNextFocusUpId());
                            // -1 is View.NO_ID, meaning no explicit focus target has been set yet,
                            // so an existing link is never overwritten.
                            if (above != null && above.getNextFocusDownId() == -1) {
                                above.setNextFocusDownId(box.getId());
                            }
                            lastLowerId = box.getId();
                            lowerColumns += data.getWidthSquares();
                        } else if (upperColumns < lowerColumns) {// upper row
                            // Upper row: placed at the top margin right of the last upper box.
                            // Focus goes up to the tab bar and down to the current end of the
                            // lower row.
                            lp.topMargin = baseBoxY;
                            lp.addRule(RelativeLayout.RIGHT_OF, lastUpperId);
                            box.setNextFocusUpId(R.id.tabBar);
                            box.setNextFocusLeftId(lastUpperId);
                            box.setNextFocusDownId(lastLowerId);

                            View below = container.findViewById(box.getNextFocusDownId());
                            if (below != null && below.getNextFocusUpId() == -1) {
                                below.setNextFocusUpId(box.getId());
                            }
                            lastUpperId = box.getId();
                            upperColumns += data.getWidthSquares();
                            // lp was already built with the earlier height, so this value only
                            // carries into the next box whose height squares are not 1, 2 or 3.
                            if (data.getHeightSquares() >= 2) {
                                boxHeight = ctx.getResources().getDimensionPixelSize(
                                        R.dimen.box_double_height);
                                box.setNextFocusDownId(box.getId());
                            }
                        } else {// both rows are even
                            // Equal rows: the box starts a new upper column. With height 3 it is
                            // bottom-aligned to the last lower box rather than top-margined. For
                            // example, at 5/5 a 1x2 box brings both counts to 6, so the next box
                            // lands in this branch again.
                            lp.addRule(RelativeLayout.RIGHT_OF, lastUpperId);
                            box.setNextFocusUpId(R.id.tabBar);
                            box.setNextFocusLeftId(lastUpperId);
                            lastUpperId = box.getId();

                            upperColumns += data.getWidthSquares();
                            if (data.getHeightSquares() == 3) {
                                lp.addRule(RelativeLayout.ALIGN_BOTTOM, lastLowerId);
                                box.setSpacing(highlightMarginTop);
                            } else {
                                lp.topMargin = baseBoxY;
                            }
                            if (data.getHeightSquares() >= 2) {// box spans both rows
                                lastLowerId = box.getId();
                                lowerColumns += data.getWidthSquares();
                                box.setNextFocusDownId(box.getId());
                            }
                        }

                        // Links the left neighbour's focus-right to this box only if none was set,
                        // so the first box placed after a neighbour keeps that link.
                        View left = container.findViewById(box.getNextFocusLeftId());
                        if (left != null && left.getNextFocusRightId() == -1) {
                            left.setNextFocusRightId(box.getId());
                        }
                        // The box is added only after every rule is set, because RelativeLayout
                        // reads the rules from these params.
                        container.addView(box, lp);
                        child = box;
                    }

                    // Reused template children that are not HomeBoxView get no content.
                    if (child != null && child instanceof HomeBoxView) {
                        // getPosition selects which entry of the item's list this box currently
                        // shows. A blank title keeps the box's existing title.
                        if (!TextUtils.isEmpty(data.list.get(((HomeBoxView) child).getPosition()).title)){
                            ((HomeBoxView) child).setTitle(data.list.get(((HomeBoxView) child).getPosition()).title);
                        }
                        ((HomeBoxView) child)
                                .loadImage(
                                        data.list.get(((HomeBoxView) child).getPosition()).img_url,
                                        TVGameApplication.imageLoader);
                        // A non-numeric type throws here, which also skips setBoxId and itemType
                        // for this box.
                        int type = Integer.valueOf(data.list.get(((HomeBoxView) child).getPosition()).type);
                        if (type == 2) {// game store
                            ((HomeBoxView) child).setTargetClass(StoreListActivity.class);
                        } else if (type == 3) {// single game
                            AppInfo appInfo = null;
                            Iterator<AppInfo> iterator = appInfoList.iterator();
                            while (iterator.hasNext()) {
                                AppInfo info = iterator.next();
                                // A game counts as installed when an installed AppInfo's game id
                                // equals the item id.
                                if (TextUtils.equals(info.getGameId(),
                                        data.list.get(((HomeBoxView) child).getPosition()).id)) {
                                    appInfo = info;
                                    break;
                                }
                            }
                            // An installed game gets a launch Intent whose int extra is the game
                            // type and whose string extra is either a path or a package name.
                            if (appInfo != null) {
                                ((HomeBoxView) child).setInstalled(true);
                                Intent intent = new Intent();
                                intent.putExtra("intent_extra_int",
                                        appInfo.getGameType());
                                // Game type 102 is launched by its APK path. Every other type is
                                // launched by its package name.
                                if (appInfo.getGameType().intValue() == 102) {
                                    intent.putExtra("intent_extra_string",
                                            appInfo.getApkPath());
                                } else {
                                    intent.putExtra("intent_extra_string",
                                            appInfo.getPackageName());
                                }
                                ((HomeBoxView) child).setIntent(intent);
                            } else {
                                ((HomeBoxView) child).setInstalled(false);
                                ((HomeBoxView) child).setIntent(null);
                                ((HomeBoxView) child).setTargetClass(AppDetailActivity.class);
                            }
                        } else if (type == 1) {// open activity
                            // Picks the target from the first entry's id, whatever the box
                            // position. Ids other than "1", "2" and "3" leave the target class as
                            // it was.
                            if (TextUtils.equals(data.list.get(0).id, "1")) {
                                ((HomeBoxView) child).setTargetClass(MyGameActivity.class);
                            } else if (TextUtils.equals(data.list.get(0).id, "2")) {
                                ((HomeBoxView) child).setTargetClass(RecentlyPlayedActivity.class);
                            } else if (TextUtils.equals(data.list.get(0).id, "3")) {
                                ((HomeBoxView) child).setTargetClass(BaiduGamePadActivity.class);
                            }
                        }

                        ((HomeBoxView) child).setBoxId(data.list.get(((HomeBoxView) child).getPosition()).id);
                        ((HomeBoxView) child).itemType = data.list.get(
                                ((HomeBoxView) child).getPosition()).type;

                    }

                } catch (NumberFormatException exception) {
                    // Logs and continues with the next item, so one bad order or type does not
                    // abort the layout.
                    Logger.info("HomeAdapter", "NumberFormatException " + exception.getLocalizedMessage());
                }
            }

            // After all boxes exist, each BoxView with nonzero spacing has its content rect
            // registered with that spacing as a top inset. This includes the triple-height boxes
            // given spacing above.
            if (container instanceof MetroRelativeLayout) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child instanceof BoxView && ((BoxView) child).getSpacing() != 0) {
                        ((MetroRelativeLayout) container).setViewContentSizeById(
                                child.getId(),
                                new Rect(0, ((BoxView) child).getSpacing(), 0, 0));
                    }
                }
            }

            // Starts the first tick 5000 ms after layout; later ticks are chained by the handler
            // callback.
            if (refreshHandler != null && !refreshHandler.hasMessages(2009)) {
                refreshHandler.sendEmptyMessageDelayed(2009, 5000L);
            }
        }
    }

    /**
     * One rotation step: for every enabled home tile, it shows the list entry chosen by
     * rotateCounter.
     */
    public void rotateBoxContents() {
        // Wraps back to 0 once rotateCounter + 1 reaches Integer.MAX_VALUE, so the counter never
        // overflows or goes negative.
        rotateCounter = (rotateCounter + 1) % Integer.MAX_VALUE;
        // Only runs while the home page is selected, but the counter still advances on other
        // pages.
        if (homeData != null && selectedIndex == 0) {
            // Re-queried on every tick so installs made since layout are reflected in the swapped
            // tile.
            List<AppInfo> appInfoList = DatabaseManager.getInstance().getSession().getAppInfoDao().queryBuilder()
                    .where(AppInfoDao.Properties.isInstall.eq(Boolean.valueOf(true)),
                            new WhereCondition[]{AppInfoDao.Properties.gameType.between(Integer.valueOf(100), Integer.valueOf(102))})
                    .list();

            Iterator<HomeData.ItemData> iterator = homeData.data.iterator();
            while (iterator.hasNext()) {
                HomeData.ItemData itemData = iterator.next();
                // homePage is set in getView before startAutoRotate creates the handler. Each
                // item's order must map to a HomeBoxView child, or the cast fails. An order that
                // is not a number got no box in startAutoRotate, so that item is skipped.
                View v = homePage.getChildAt(itemData.getOrder() - 1);
                // Orders past the last child give null and are skipped.
                if (v == null) {
                    continue;
                }
                HomeBoxView box = (HomeBoxView) v;

                // Rotates only tiles whose enabled flag is "1" and whose target entry differs from
                // the one shown. For example, with 3 entries and counter 7, index 1 is picked; a
                // box already at position 1 is left alone. The list must not be empty, since the
                // modulo divides by its size.
                if (TextUtils.equals(itemData.enabled, "1") && rotateCounter % itemData.list.size() != box.getPosition()) {
                    int index = rotateCounter % itemData.list.size();
                    boolean isInstall = false;
                    Iterator<AppInfo> it = appInfoList.iterator();
                    while (it.hasNext()) {
                        AppInfo appInfo = it.next();
                        if (TextUtils.equals(appInfo.getGameId(),
                                itemData.list.get(index).id)) {
                            isInstall = true;
                            break;
                        }
                    }

                    // Passes the current and next image URLs, the next entry's id and index, and
                    // whether that entry's game is installed.
                    if (box.swapImages(TVGameApplication.imageLoader,
                            getImageUrl(itemData, box.getPosition()),
                            getImageUrl(itemData, index),
                            itemData.list.get(index).id,
                            index, isInstall)) {
                    }
                }

            }
        }
    }

    /**
     * Must be set before the pages are built, because getView copies it onto boxes then.
     */
    public void setBoxClickListener(View.OnClickListener listener) {
        this.boxClickListener = listener;
    }

    /**
     * Must be set before the category page is built; createCategoryView reads it.
     */
    public void setCategory(GameCategory category) {
        this.category = category;
    }

    /**
     * Builds one horizontal row with a GameBox per category. Returns null when the category is
     * missing, not ok, or empty.
     */
    private View createCategoryView(Context ctx, int index) {
        Resources resources = ctx.getResources();
        MetroLinearLayout layout = null;
        int boxWidth = resources.getDimensionPixelSize(R.dimen.game_box_width);
        int boxHeight = resources.getDimensionPixelSize(R.dimen.game_box_height);
        int boxHSpace = resources.getDimensionPixelSize(R.dimen.box_spacing);
        int boxTopMargin = resources.getDimensionPixelSize(R.dimen.box_margin_top);
        int firstLeftMargin = resources.getDimensionPixelSize(R.dimen.game_margin_left);

        if (category != null && category.isOk()
                && category.data != null && category.data.size() > 0) {
            layout = new MetroLinearLayout(ctx);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(layoutParams);
            int pos = 0;
            for (GameCategory.ItemData data : category.data) {
                GameBox box = new GameBox(ctx);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        boxWidth, boxHeight);
                lp.topMargin = boxTopMargin;
                // The first box takes the block margin and id box1. Later boxes use box1's id plus
                // pos. Each box's own id as focus-down keeps focus inside the row.
                if (pos == 0) {
                    lp.leftMargin = firstLeftMargin;
                    box.setId(R.id.box1);
                    box.setNextFocusDownId(R.id.box1);
                } else {
                    lp.leftMargin = boxHSpace;
                    box.setId(R.id.box1 + pos);
                    box.setNextFocusDownId(R.id.box1 + pos);
                }
                box.setLayoutParams(lp);
                // Each box takes the placeholder icon at its own position in game_icons. Positions
                // past the array's end get 0. The array is recycled after every read.
                TypedArray typedArray = ctx.getResources().obtainTypedArray(R.array.game_icons);
                box.setPlaceholderResId(typedArray.getResourceId(pos, 0));
                typedArray.recycle();
                box.setImageUrl(data.background_img);
                box.setDefaultTitle(data.background_color);
                box.setNextFocusUpId(R.id.tabBar);
                box.categoryId = category.data.get(pos).id;
                box.categoryName = category.data.get(pos).name;
                box.setCategoryTotal(category.data.get(pos).game_count);
                box.setTargetClass(StoreListActivity.class);
                box.setTitle(data.name);
                box.setWallpaperUrl(data.wallpaper);
                // pos is incremented after the insert, so it always matches the index of the box
                // just added.
                layout.addView(box, pos++);
            }
            // Focus highlight is drawn with the shadow drawable, and the shadow's padding is
            // reserved so a box enlarged by 1.2 is not clipped.
            layout.setEnlargedResource(R.drawable.highlight_shadow);
            Rect rect = ScreenUtils.getDrawablePadding(R.drawable.highlight_shadow);
            layout.setExtraPadding(rect.left, rect.top, rect.right, rect.bottom);
            layout.setScaleFactor(1.2f);
        }
        return layout;
    }

    public class BoxFocusListener implements View.OnFocusChangeListener {

        /**
         * Workspace page index, not box index, reported with every focus change.
         */
        private int page = 0;

        public BoxFocusListener(int page) {
            this.page = page;
        }

        @Override
		public void onFocusChange(View v, boolean hasFocus) {
            // page is the page index given at construction, not the box index. It is forwarded
            // only while a workspace listener is registered; reset() clears it.
            if (workSpaceListener != null) {
                workSpaceListener.onItemFocused(v, page, hasFocus);
            }
            if (v instanceof BoxView && hasFocus) {
            }
        }
    }

    /**
     * Acts only when the container has more than two children, treating child 1 as the category
     * row. Its GameBoxes dim while the container has focus and brighten when it loses focus.
     */
    @Override
    public void onContainerFocusChanged(ViewGroup container, boolean hasFocus) {
        if (container.getChildCount() > 2) {
            View v = container.getChildAt(1);
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {// get GameBox child
                    if (vg.getChildAt(i) instanceof GameBox) {
                        if (hasFocus) {
                            ((GameBox) vg.getChildAt(i)).dim();
                        } else {
                            ((GameBox) vg.getChildAt(i)).brighten();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onChildFocusChanged(View before, View after) {
        // When focus moves to a page, it is handed to that page's first child, so entering any
        // page focuses its first box.
        if (after instanceof ViewGroup) {
            if (((ViewGroup) after).getChildAt(0) != null) {
                ((ViewGroup) after).getChildAt(0).requestFocus();
            }
        }
    }

    /**
     * A zero count makes the tip invisible but it still keeps its layout space.
     */
    public void setTabTipCount(int count) {
        if (tabTipView != null) {
            if (count == 0) {
                tabTipView.setVisibility(View.INVISIBLE);
            } else {
                tabTipView.setText(String.valueOf(count));
                tabTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onItemSelected(int index) {
        // Records the index for rotateBoxContents. Returning false leaves the rest of the
        // selection handling to the workspace.
        selectedIndex = index;
        return false;
    }

    /**
     * Positions 1 to 4 map to box and content ids on the page cached at screenIndex. Any other
     * position logs a warning and returns. That page must already be cached, or the lookup
     * dereferences null. When isVisible is false, nothing is changed.
     */
    public void showBoxTip(int screenIndex, int position, String title,
            boolean isVisible) {
        int boxId;
        int contentId;
        int secondId;

        switch (position) {
            case 1:
                boxId = R.id.box1;
                contentId = R.id.content_1;
                secondId = 0;
                break;
            case 2:
                boxId = R.id.box2;
                contentId = R.id.content_2;
                secondId = 0;
                break;
            case 3:
                boxId = R.id.box3;
                contentId = R.id.content_3;
                secondId = R.id.second_content_3;
                break;
            case 4:
                boxId = R.id.box4;
                contentId = R.id.content_4;
                secondId = 0;
                break;
            default:
                Logger.warn("HomeAdapter", "unknown tip index");
                return;
        }

        BoxView box = (BoxView) pageViews.get(screenIndex).findViewById(boxId);
        if (isVisible) {
            // Only position 3 has a second content view; it is hidden before the tip is shown.
            TextView secondView = (TextView) box.findViewById(secondId);
            if (secondView != null) {
                secondView.setVisibility(View.GONE);
            }
            TextView textView = (TextView) box.findViewById(contentId);
            int x = (int) TVGameApplication.getApplication().getResources()
                    .getDimension(R.dimen.home_tip_offset_x);
            int y = (int) TVGameApplication.getApplication().getResources()
                    .getDimension(R.dimen.home_tip_offset_y);
            Logger.info("tips", "x=" + x + " y=" + y);
            // Bounds must be set before setCompoundDrawables, which draws the drawable at the
            // bounds it already has. Here that is a 20 by 20 pixel square at the configured
            // offset.
            tipDrawable.setBounds(x, y, x + 20, y + 20);
            textView.setCompoundDrawables(null, null, tipDrawable, null);
        }

    }
}
