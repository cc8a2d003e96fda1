/*
 * A focusable home-screen tile that inflates a layout with two stacked network images, a title and
 * an installed badge. swapImages loads a new URL into the hidden back image and slides it up while
 * the front image slides out. It then swaps the two references, so the image now shown becomes the
 * front for the next swap. Swaps run only while the tile is unfocused and both URLs are already
 * cached. Focus gains report analytics events, and getIntent adds the tile id and title to the
 * intent built by BoxView.
 */
package com.baidu.tvgame.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.tvgame.R;
import com.baidu.tvgame.ResourceIds;
import com.baidu.tvgame.analytics.EventTracker;

public class HomeBoxView extends BoxView {
	private NetworkImageView backImage;
	private NetworkImageView frontImage;
	private TextView titleView;
	/**
	 * Set by the first loadImage call, so later calls keep the first URL.
	 */
	private boolean imageLoaded = false;
	private String boxId = "";
	/** 安装标志 **/
	private ImageView installedIcon = null;
	private boolean installed = false;
	/** 是否没有获得焦点 **/
	private boolean unfocused = true;
	/**
	 * Only swapImages changes this, along with boxId and installed.
	 */
	private int position = 0;
	public String itemType;

	public int getPosition() {
		return position;
	}

	/**
	 * Only the attribute constructor inflates the child views; after this one, initViews must run
	 * before any method that touches them.
	 */
	public HomeBoxView(Context context) {
		super(context);
	}

	public HomeBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(attrs);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		if (gainFocus) {
			unfocused = false;
			if(getId() == R.id.box1){
				EventTracker.trackEvent010124();
			}else if(getId() == R.id.box2){
				EventTracker.trackEvent010126();
			}else{
				// Any other tile reports its id's distance from box0_container minus one, so the
				// value depends on how the resource ids are numbered.
				EventTracker.trackValueEvent010128(String.valueOf(getId() - R.id.box0_container - 1));
			}
		} else {
			unfocused = true;
		}
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
		updateInstalledBadge(installed);
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setTopMargin(int top) {
		// The cast requires the badge to sit in a RelativeLayout in box_home; the left, right and
		// bottom margins are reset to 0.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) installedIcon.getLayoutParams();
		lp.setMargins(0, top, 0, 0);
		installedIcon.setLayoutParams(lp);
	}

	private void updateInstalledBadge(boolean visible) {
		if (visible)
			installedIcon.setVisibility(VISIBLE);
		else
			installedIcon.setVisibility(GONE);
		invalidate();
	}

	/**
	 * Returns true only when the animation started and boxId, position and installed were
	 * replaced. It returns false when focused, when both URLs are equal (two nulls count as
	 * equal), when either URL is not cached, or when the back image kept no URL.
	 */
	public boolean swapImages(ImageLoader imageLoader, String oldImageUrl, String imageUrl, String boxId, int position, boolean installed) {
		if (!unfocused || TextUtils.equals(oldImageUrl, imageUrl))
			return false;

		// A cache hit at size 0x0 means the new image shows at once and the old one stays, with no
		// blank frame.
		if (!imageLoader.isCached(imageUrl, 0, 0) || !imageLoader.isCached(oldImageUrl, 0, 0))
			// 如果网络图片不能加载的话，则直接取消，避免跳图
			return false;

		// The badge is hidden for the transition. On success, updateInstalledBadge at the end
		// applies the new installed flag; the early return below restores the old one.
		installedIcon.setVisibility(View.INVISIBLE);
		backImage.setImageUrl(imageUrl, imageLoader);
		// Kept hidden until the URL check below passes, so a failed load never shows an empty
		// view.
		backImage.setVisibility(View.GONE);
		if (backImage.getImageURL() == null) {
			updateInstalledBadge(this.installed);
			return false;
		}

		backImage.setVisibility(View.VISIBLE);
		// All four run together for 500 ms: the incoming image fades in and rises 200 px from
		// below, and the outgoing image fades out and rises 200 px.
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator inAlpha = ObjectAnimator.ofFloat(backImage, "alpha", 0.0f, 1.0f);
		ObjectAnimator inTransY = ObjectAnimator.ofFloat(backImage, "translationY", 200.0f, 0.0f);
		inAlpha.setInterpolator(new AccelerateInterpolator());
		inAlpha.setDuration(500);
		inTransY.setInterpolator(new AccelerateInterpolator());
		inTransY.setDuration(500);
		ObjectAnimator outAlpha = ObjectAnimator.ofFloat(frontImage, "alpha", 1.0f, 0.0f);
		ObjectAnimator outTransY = ObjectAnimator.ofFloat(frontImage, "translationY", 0.0f, -200.0f);
		outAlpha.setInterpolator(new AccelerateInterpolator());
		outAlpha.setDuration(500);
		outTransY.setInterpolator(new AccelerateInterpolator());
		outTransY.setDuration(500);
		set.playTogether(inAlpha, inTransY, outAlpha, outTransY);
		set.start();

		// The outgoing view is left at alpha 0 and 200 px up; the next swap resets both values
		// when it animates that view back in.
		NetworkImageView tempImage = frontImage;
		frontImage = backImage;
		backImage = tempImage;

		this.boxId = boxId;
		this.position = position;
		this.installed = installed;
		updateInstalledBadge(this.installed);
		return true;
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		titleView.setText(title);
	}

	private void loadAttributes(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.boxIds);
		// Index 2 of boxIds gives a resource for the front image. It is 0 when absent, and
		// then no image is set.
		int imageResId = ta.getResourceId(2, 0);
		// Recycled before initViews, since only the resource id is needed.
		ta.recycle();
		initViews(imageResId);
	}

	/**
	 * Inflates box_home into this view; it must run once before the fields below are used.
	 */
	public void initViews(int imageResId) {
		View.inflate(getContext(), R.layout.box_home, this);
		frontImage = (NetworkImageView) findViewById(R.id.imageView1);
		backImage = (NetworkImageView) findViewById(R.id.imageView2);
		titleView = (TextView) findViewById(R.id.title);
		installedIcon = (ImageView) findViewById(R.id.installed);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
		// 0 means no attribute was given, so the front image stays empty until loadImage.
		if (imageResId > 0)
			frontImage.setImageResource(imageResId);
		titleView.setShadowLayer(8f, 1f, 1f, Color.BLACK);
	}

	/**
	 * Only the first call sets a URL; later changes go through swapImages.
	 */
	public void loadImage(String url, ImageLoader imageLoader) {
		if (!imageLoaded) {
			frontImage.setImageUrl(url, imageLoader);
			imageLoaded = true;
		}
	}

	@Override
	public Intent getIntent() {
		// Extras are added only when BoxView returns an intent. The second put under
		// intent_extra_title overwrites the first, so the extra carries the text shown in
		// titleView.
		Intent intent = super.getIntent();
		if (intent != null) {
			intent.putExtra("intent_extra_id", boxId);
			intent.putExtra("intent_extra_title", title);
			intent.putExtra("intent_extra_title", titleView.getText());
		}
		return intent;
	}

	public void setBoxId(String id) {
		this.boxId = id;
	}

	public String getBoxId() {
		return boxId;
	}
}
