/*
 * Category tile that inflates box_game, loads its picture through the application's image loader
 * and restyles itself on focus. Gaining focus logs the analytics event tied to categoryId,
 * enlarges the background and title, shows the total count and sets full opacity. Losing focus
 * hides the background, restores the normal title size and margin, hides the count and dims the
 * tile to 70%. getIntent adds categoryId, categoryName and the optional wallpaper URL to the
 * intent built by BoxView, so these fields should be set before the tile is opened.
 */
package com.baidu.tvgame.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.analytics.EventTracker;

/**
 * 游戏项包装类
 * 
 */
public class GameBox extends BoxView {

	/**
	 * Read by getIntent as an intent extra, and by onFocusChanged, where it is matched against the
	 * category id string resources.
	 */
	public String categoryId;
	public String categoryName;
	private String defaultTitle;
	private String totalText;
	private NetworkImageView imageView = null;
	private TextView titleView = null;
	private TextView totalView = null;
	private View background;

	/**
	 * Optional; it goes into the intent only when it is non-empty.
	 */
	private String wallpaperUrl;

	public GameBox(Context context) {
		super(context);

		inflate(getContext(), R.layout.box_game, this);

		imageView = (NetworkImageView) findViewById(R.id.imageView1);
		titleView = (TextView) findViewById(R.id.titleTextView);
		totalView = (TextView) findViewById(R.id.totalTextView);
		// The count line stays hidden until the box gains focus.
		totalView.setVisibility(View.GONE);
		background = findViewById(R.id.bg);
		titleView.setShadowLayer(8f, 1f, 1f, Color.BLACK);
	}

	@Override
	public Intent getIntent() {
		// BoxView may return null; the extras are then skipped and null is returned as is.
		Intent intent = super.getIntent();
		if (intent != null) {
			intent.putExtra("intent_extra_id", this.categoryId);
			intent.putExtra("intent_extra_title", this.categoryName);
			if (!TextUtils.isEmpty(wallpaperUrl)) {
				intent.putExtra("intent_extra_wallpaper", wallpaperUrl);
			}

		}
		return intent;
	}

	public void setImageUrl(String url) {
		// Loads through the static imageLoader held by TVGameApplication.
		imageView.setImageUrl(url, TVGameApplication.imageLoader);

	}

	public void setDefaultTitle(String title) {
		defaultTitle = title;
		if (!TextUtils.isEmpty(title)) {
		}

	}

	public void setPlaceholderResId(int resId) {
		// NetworkImageView shows this image while the URL loads or when no URL is set.
		imageView.setDefaultImageResId(resId);
	}

	@Override
	public void setTitle(String title) {
		titleView.setText(title);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		if (gainFocus) {
			// Each category id from the string resources maps to its own tracking event; an id
			// that matches none, null included, logs nothing.
			if (TextUtils.equals(categoryId, TVGameApplication.getApplication()
					.getString(R.string.wrestlegame_mid))) {

				EventTracker.trackEvent010205();
			} else if (TextUtils.equals(categoryId, TVGameApplication
					.getApplication().getString(R.string.athleticsgame_mid))) {
				EventTracker.trackEvent010210();
			} else if (TextUtils.equals(categoryId, TVGameApplication
					.getApplication().getString(R.string.sportsgame_mid))) {
				EventTracker.trackEvent010213();
			} else if (TextUtils.equals(categoryId, TVGameApplication
					.getApplication().getString(R.string.shootgame_mid))) {
				EventTracker.trackEvent010204();
			} else if (TextUtils.equals(categoryId, TVGameApplication
					.getApplication().getString(R.string.actiongame_mid))) {
				EventTracker.trackEvent010202();
			} else if (TextUtils.equals(categoryId, TVGameApplication
					.getApplication().getString(R.string.relaxtiongame_mid))) {
				EventTracker.trackEvent010209();
			} else if (TextUtils.equals(categoryId, TVGameApplication
					.getApplication().getString(R.string.musicgame_mid))) {
				EventTracker.trackEvent010208();
			} else if (TextUtils.equals(categoryId, TVGameApplication
					.getApplication().getString(R.string.wisdomgame_mid))) {
				EventTracker.trackEvent010207();
			} else if (TextUtils.equals(categoryId, TVGameApplication
					.getApplication().getString(R.string.boardgame_mid))) {
				EventTracker.trackEvent010206();
			} else if (TextUtils.equals(categoryId, TVGameApplication
					.getApplication().getString(R.string.adventuregame_mid))) {
				EventTracker.trackEvent010203();
			} else if (TextUtils.equals(categoryId, TVGameApplication
					.getApplication().getString(R.string.roleplaygame_mid))) {
				EventTracker.trackEvent010211();
			} else if (TextUtils.equals(categoryId, TVGameApplication
					.getApplication().getString(R.string.strategygame_mid))) {
				EventTracker.trackEvent010214();
			} else if (TextUtils.equals(categoryId, TVGameApplication
					.getApplication().getString(R.string.simulategame_mid))) {
				EventTracker.trackEvent010212();
			}

			// The zoomed background height is applied only when layout params exist.
			if (background.getLayoutParams() != null) {
				background.getLayoutParams().height = getContext()
						.getResources().getDimensionPixelSize(
								R.dimen.game_box_bg_zoom_height);
			}
			background.setVisibility(View.VISIBLE);
			background.setBackgroundResource(R.drawable.game_focus);
			// getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX keeps the size from
			// being scaled a second time.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
					.getResources().getDimensionPixelSize(
							R.dimen.game_box_text_zoom_size));

			// bottomMargin exists only on RelativeLayout params, so any other param type leaves
			// the margin unchanged.
			if (titleView.getLayoutParams() != null
					&& titleView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) titleView.getLayoutParams()).bottomMargin = getContext()
						.getResources()
						.getDimensionPixelSize(
								R.dimen.game_box_text_zoom_margin_bottom);
			}

			totalView.setVisibility(View.VISIBLE);
			brighten();
		} else {
			// Invisible rather than gone, so the background keeps its space in the layout.
			background.setVisibility(View.INVISIBLE);
			setDefaultTitle(defaultTitle);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
					.getResources().getDimensionPixelSize(
							R.dimen.game_box_text_size));

			if (titleView.getLayoutParams() != null
					&& titleView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) titleView.getLayoutParams()).bottomMargin = getContext()
						.getResources().getDimensionPixelSize(
								R.dimen.game_box_text_margin_bottom);
			}
			totalView.setVisibility(View.GONE);
			dim();
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	public void dim() {
		// Unfocused boxes sit at 70% opacity; brighten restores 1.
		setAlpha(0.70f);
	}

	public void brighten() {
		setAlpha(1f);
	}

	public void setCategoryTotal(String total) {
		// A null or empty total keeps the previous text; otherwise the number is put into the
		// game_category_total format string.
		if (!TextUtils.isEmpty(total)) {
			totalText = getContext().getResources().getString(
					R.string.game_category_total, total);
			totalView.setText(totalText);
		}
	}

	public void setWallpaperUrl(String wallpaperUrl) {
		this.wallpaperUrl = wallpaperUrl;
	}
}
