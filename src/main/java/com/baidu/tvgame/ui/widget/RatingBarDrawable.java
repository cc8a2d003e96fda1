/*
 * Draws a row of count stars from three bitmaps scaled to starSize, choosing a full, half or empty
 * star for each position from rating. The drawable sets its own bounds: setRating, setSpacing and
 * setPadding each recompute the width and height from star size, spacing, count and padding, then
 * request a redraw. draw walks left to right, bottom-aligning each star within the padded area and
 * advancing by the star's width plus spacing.
 */
package com.baidu.tvgame.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public class RatingBarDrawable extends Drawable {

	private int starSize;
	private Bitmap fullStar;
	private Bitmap halfStar;
	private Bitmap emptyStar;
	private Paint paint = new Paint();

	private Rect padding;
	private int spacing;

	private int count;
	private float rating;

	public RatingBarDrawable(final Context context, int fullStarResId,
			int emptyStarResId, int halfStarResId, int starSize) {

		paint.setAntiAlias(true);
		// The decoded bitmaps are replaced below by square copies of starSize.
		halfStar = BitmapFactory.decodeResource(context.getResources(),
				halfStarResId);
		emptyStar = BitmapFactory.decodeResource(context.getResources(),
				emptyStarResId);
		fullStar = BitmapFactory.decodeResource(context.getResources(),
				fullStarResId);
		this.starSize = starSize;

		this.halfStar = Bitmap.createScaledBitmap(halfStar, this.starSize,
				this.starSize, true);
		this.emptyStar = Bitmap.createScaledBitmap(emptyStar, this.starSize,
				this.starSize, true);
		this.fullStar = Bitmap.createScaledBitmap(fullStar, this.starSize,
				this.starSize, true);

		// padding must exist before updateBounds reads it, so setPadding comes first; count is
		// still 0 here, so the first bounds are empty.
		setPadding(0, 0, 0, 0);
		setSpacing(0);
	}

	/**
	 * rating is not clamped; count fixes how many stars are laid out.
	 */
	public void setRating(float rating, int count) {
		this.rating = rating;
		this.count = count;
		updateBounds();
	}

	public void setSpacing(int spacing) {
		this.spacing = Math.max(0, spacing);
		updateBounds();
	}

	private void updateBounds() {
		// Spacing follows every star, the last one included: starSize 20, spacing 4, count 5 and
		// padding 2 on each side give 5*24+4 = 124 by 24.
		setBounds(0, 0, ((starSize + spacing) * count) + padding.left
				+ padding.right, starSize + padding.top + padding.bottom);
		invalidateSelf();
	}

	public void setPadding(final int left, final int top, final int right,
			final int bottom) {
		padding = new Rect(Math.max(0, left), Math.max(0, top), Math.max(0,
				right), Math.max(0, bottom));
		updateBounds();
	}

	@Override
	public void draw(Canvas canvas) {
		int lastLeft = padding.left;
		// fullStars is floor(rating), and nonEmptyStars is rating rounded half up. For example, 3.6
		// of 5 draws full, full, full, half, empty.
		int fullStars = (int) rating;
		int nonEmptyStars = (int) (rating + 0.5);

		for (int i = 1; i <= count; i++) {
			Bitmap paintStar = i <= fullStars ? fullStar : i <= nonEmptyStars ? halfStar
					: emptyStar;
			lastLeft += drawStar(lastLeft, paintStar, canvas) + spacing;
		}
	}

	private int drawStar(int lastLeft, Bitmap paintStar, Canvas canvas) {
		int width = 0;
		// With no bitmap nothing is drawn and 0 is returned, so the caller advances by spacing
		// alone.
		if (paintStar != null) {
			width = paintStar.getWidth();
			int height = paintStar.getHeight();
			Rect bitmapBounds = new Rect(0, 0, width, height);
			Rect area = getBounds();
			Rect newBounds = new Rect(area.left + lastLeft, area.top
					+ padding.top, area.right, area.bottom - padding.bottom);
			// Bottom-aligns the star inside the padded area from lastLeft to the right edge.
			Gravity.apply(Gravity.BOTTOM, width, height, newBounds,
					bitmapBounds);
			// x comes from newBounds.left because, with only BOTTOM set, Gravity.apply also
			// centers horizontally; only the computed top is taken from bitmapBounds.
			canvas.drawBitmap(paintStar, newBounds.left, bitmapBounds.top,
					paint);
		}
		return width;
	}

	@Override
	public void setAlpha(int alpha) {
		// Unsupported.
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// Unsupported.
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
}
