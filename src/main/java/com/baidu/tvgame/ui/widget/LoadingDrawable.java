/*
 * Draws a circular loading indicator: a full thin ring, a thicker arc sweeping clockwise from the
 * top by the current progress, and optionally two filled bars in the middle. onBoundsChange sizes
 * both circles and the bars from the bounds. It must run before draw, which uses the rectangles it
 * creates. setProgress turns a progress/max pair into a sweep angle, and the setters call
 * invalidateSelf to request a redraw.
 */
package com.baidu.tvgame.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Loading的Drawable, 外环 + 上面一层进度环 + 可选的中间两个方块
 * 
 */
public class LoadingDrawable extends Drawable {

	// 上一层圆的粗细
	private int progressStrokeWidth = 20;

	/**
	 * Ring stroke width; the constructor raises it to at least 2, and the arc stroke to at least
	 * 8.
	 */
	private int trackStrokeWidth = 5;

	private Paint trackPaint;
	private Paint progressPaint;
	private Paint dotPaint;

	/**
	 * Bar height; onBoundsChange resets it to half the arc diameter.
	 */
	private int dotHeight = 20;
	/**
	 * Sweep angle in degrees from 0 to 360, not a fraction.
	 */
	private float progress = 0f;
	private boolean showDots = false;

	private RectF progressBounds;
	private RectF trackBounds;

	private Point center;

	public LoadingDrawable(int trackColor, int progressColor, int trackWidth,
			int progressWidth) {
		this.progressStrokeWidth = Math.max(8, progressWidth);
		this.trackStrokeWidth = Math.max(2, trackWidth);

		this.trackPaint = new Paint();
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(trackStrokeWidth);
		trackPaint.setAntiAlias(true);

		this.progressPaint = new Paint();
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(progressStrokeWidth);
		progressPaint.setAntiAlias(true);

		this.dotPaint = new Paint();
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setAntiAlias(true);

		setColors(trackColor, progressColor);
	}

	/**
	 * The ring is drawn first so the arc covers it; the arc starts at -90 degrees, which is twelve
	 * o'clock, and sweeps clockwise by progress degrees.
	 */
	@Override
	public void draw(Canvas canvas) {
		// 画track
		canvas.drawArc(trackBounds, 0, 360, false, trackPaint);
		// 画progress
		canvas.drawArc(progressBounds, -90, progress, false, progressPaint);
		if (showDots) {
			// 画dots
			drawDots(canvas);
		}

	}

	public boolean isShowDots() {
		return this.showDots;
	}

	/**
	 * Redraws only when the value actually changes.
	 */
	public synchronized void setShowDots(boolean showDots) {
		if (this.showDots != showDots) {
			this.showDots = showDots;
			invalidateSelf();
		}
	}

	private void drawDots(Canvas canvas) {
		// center stays null until the first bounds change, so no bars are drawn before that.
		if (center != null) {
			// Each bar is one arc stroke wide: with stroke 20 and center.x 100, the left bar spans
			// x 70 to 90 and the right one (int)(100+20+0.5) = 120 to 140, both centered
			// vertically.
			int left = (int) (center.x - progressStrokeWidth * 1.5);
			int top = center.y - dotHeight / 2;
			canvas.drawRect(
					new Rect(left, top, left + progressStrokeWidth, top
							+ dotHeight), dotPaint);
			left = (int) (center.x + progressStrokeWidth + 0.5);
			canvas.drawRect(
					new Rect(left, top, left + progressStrokeWidth, top
							+ dotHeight), dotPaint);
		}

	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// Subtracting the stroke width keeps the stroke, which is centered on the path, inside the
		// bounds: for 100x80 bounds and stroke 20 the diameter is 60, the arc rect is
		// (20,10)-(80,70) and the stroke reaches y 0 to 80.
		final int diameter = Math.min(bounds.width(), bounds.height())
				- progressStrokeWidth;
		final int x = (bounds.width() - diameter) / 2;
		final int y = (bounds.height() - diameter) / 2;
		this.progressBounds = new RectF(x, y, x + diameter, y + diameter);
		this.dotHeight = diameter / 2;

		final int trackDiameter = Math.min(bounds.width(), bounds.height())
				- trackStrokeWidth;
		final int trackX = (bounds.width() - trackDiameter) / 2;
		final int trackY = (bounds.height() - trackDiameter) / 2;
		this.trackBounds = new RectF(trackX, trackY, trackX + trackDiameter, trackY + trackDiameter);

		if (center == null) {
			center = new Point();
		}

		// Measured from the bounds' own origin, like the arc rectangles.
		center.x = bounds.width() / 2;
		center.y = bounds.height() / 2;

		invalidateSelf();
	}

	public void setProgress(long progress, long maxProgress) {
		// A negative max, or progress above max, is ignored and the previous sweep is kept.
		if (maxProgress < 0 || progress > maxProgress) {
			return;
		}
		// Negative progress counts as 0; 25 of 100 gives 25*360/100 = 90 degrees.
		this.progress = Math.max(0L, progress) * 360L * 1f / maxProgress;
		this.progress = Math.min(this.progress, 360f);
		invalidateSelf();
	}

	public void setColors(int trackColor, int progressColor) {
		trackPaint.setColor(trackColor);
		progressPaint.setColor(progressColor);
		// The bars share the arc's color.
		dotPaint.setColor(progressColor);
		invalidateSelf();
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha applies to the arc and ring paints; dotPaint keeps its own.
		progressPaint.setAlpha(alpha);
		trackPaint.setAlpha(alpha);
		invalidateSelf();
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
