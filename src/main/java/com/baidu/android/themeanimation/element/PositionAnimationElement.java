/*
 * Turns the key frames of a PositionAnimation tag into a PositionTween that moves the element.
 * createElement parses each Position tag into a key frame whose x and y are scaled to pixels.
 * createAnimation then makes sure a frame exists at time 0, picks the end time, and decides
 * between repeating forever and holding the final state.
 */
package com.baidu.android.themeanimation.element;

import android.view.animation.Animation;

import com.baidu.android.themeanimation.util.AttributeUtil;
import com.baidu.android.themeanimation.util.ThemeConfig;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PositionAnimationElement extends AnimationElement {

	Boolean fillAfter = false;
	ElementListener listener = null;

	@Override
	public Animation createAnimation(VisibleElement element) {
		long end = 0;
		PositionTween tween = null;
		// The element is stored as this animation's listener before any checks, so it is set even
		// when null is returned.
		setListener(element);
		if (keyFrames != null && keyFrames.size() > 0 && element != null) {
			// The list is changed in place; the inserted frame at offset 0,0 means later calls see
			// time 0 first and skip this step.
			if (((PositionKeyFrame) keyFrames.get(0)).getTime() != 0) {
				PositionKeyFrame newKeyFrame = new PositionKeyFrame();
				newKeyFrame.setTime(0);
				newKeyFrame.setX(0);
				newKeyFrame.setY(0);
				keyFrames.add(0, newKeyFrame);
			}
			// Frames 0, 500 and 2000000 give fillAfter with end = 500 and a duration of 501. If the
			// last frame is below the threshold, the tween repeats forever instead.
			tween = new PositionTween(this);
			setStartTime(0);
			// trailing key frames at or past this time keep the final state instead of repeating
			for (int i = keyFrames.size() - 1; i >= 0; i--) {
				// Since the first frame is now at time 0, the loop always stops at a frame below
				// the threshold; with only frames 0 and 800, end is 800 and the tween restarts
				// forever.
				if (keyFrames.get(i).getTime() >= 1000000L) {
					fillAfter = true;
					tween.setFillAfter(true);
				} else {
					end = keyFrames.get(i).getTime();
					if (i == keyFrames.size() - 1) {
						tween.setRepeatCount(Animation.INFINITE);
						tween.setRepeatMode(Animation.RESTART);
					}
					break;
				}
			}
			setEndTime(fillAfter ? end + 1 : end);
			tween.setDuration(getEndTime() - getStartTime());
		}
		return tween;
	}

	@Override
	public boolean accepts(String name) {
		return "PositionAnimation".equals(name);
	}

	@Override
	public AbstractElement createElement(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		String tag = parser.getName();
		int event = parser.getEventType();
		PositionKeyFrame keyFrame = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				if (tag.equals("Position")) {
					keyFrame = new PositionKeyFrame();
					AttributeUtil.parseAttributes(parser, keyFrame);
				}
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals(tag)) {
				break;
			}
			event = parser.next();
		}
		return keyFrame;
	}

	@Override
	public AbstractElement createChild(String name) {
		return new PositionAnimationElement();
	}

	@Override
	public void setAngle(int angle) {

	}

	@Override
	public void setAngle(String angle) {

	}

	public void setListener(ElementListener listener) {
		this.listener = listener;
	}

	public static class PositionKeyFrame extends BaseKeyFrame {
		private int pixelX;
		private int pixelY;

		@Override
		public int getX() {
			return pixelX;
		}

		@Override
		public int getY() {
			return pixelY;
		}

		@Override
		public void setX(int x) {
			// x 40 with scaleX 2.0 stores 80; any fraction is cut off, not rounded.
			pixelX = (int) (x * ThemeConfig.scaleX);
		}

		@Override
		public void setX(String x) {
			setX(Integer.valueOf(x));
		}

		@Override
		public void setY(int y) {
			pixelY = (int) (y * ThemeConfig.scaleY);
		}

		@Override
		public void setY(String y) {
			setY(Integer.valueOf(y));
		}
	}

}
