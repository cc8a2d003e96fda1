/*
 * Builds a SizeTween from the key frames of a SizeAnimation tag, each parsed from a Size tag with
 * width and height scaled to pixels. createAnimation adds a time-0 frame if needed and starts the
 * tween from the view's layout width and height. It then chooses the end time and repeat mode, and
 * sets the pivot from the element's alignment.
 */
package com.baidu.android.themeanimation.element;

import android.view.animation.Animation;

import com.baidu.android.themeanimation.util.AttributeUtil;
import com.baidu.android.themeanimation.util.ThemeConfig;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SizeAnimationElement extends AnimationElement {

	@Override
	public Animation createAnimation(VisibleElement element) {
		long end = 0;
		SizeTween sizeTween = null;
		if (keyFrames != null && keyFrames.size() > 0 && element != null) {
			// A missing time-0 frame takes the element's current size, already in scaled pixels.
			if (((SizeKeyFrame) keyFrames.get(0)).getTime() != 0) {
				SizeKeyFrame newKeyFrame = new SizeKeyFrame();
				newKeyFrame.setTime(0);
				newKeyFrame.width = element.getWidth();
				newKeyFrame.height = element.getHeight();
				keyFrames.add(0, newKeyFrame);
			}
			sizeTween = new SizeTween(this);
			// Reads the view's layout params, so the element must already have a view with layout
			// params attached.
			sizeTween.setStartWidth(element.getView().getLayoutParams().width);
			sizeTween.setStartHeight(element.getView().getLayoutParams().height);
			setStartTime(0);
			// trailing key frames at or past this time keep the final state instead of repeating
			for (int i = keyFrames.size() - 1; i >= 0; i--) {
				// With frames 0, 300, 800 and 200000, the 200000 frame sets fillAfter, end becomes
				// 800 and the duration is 800; unlike the position animation, no millisecond is
				// added here.
				if (keyFrames.get(i).getTime() >= 100000L) {
					sizeTween.setFillAfter(true);
				} else {
					end = keyFrames.get(i).getTime();
					if (i == keyFrames.size() - 1) {
						sizeTween.setRepeatCount(Animation.INFINITE);
						sizeTween.setRepeatMode(Animation.RESTART);
					}
					break;
				}
			}
			setEndTime(end);
			sizeTween.setDuration(getEndTime() - getStartTime());
			// Horizontal align 1 pivots at the centre and 2 at the right edge; vertical align 1
			// pivots at the centre and 4 at the bottom; other values leave the tween's pivot
			// unchanged.
			if (element.getAlign() == 1) {
				sizeTween.setPivotX(0.5f);
			} else if (element.getAlign() == 2) {
				sizeTween.setPivotX(1.0f);
			}
			if (element.getVerticalAlign() == 1) {
				sizeTween.setPivotY(0.5f);
			} else if (element.getVerticalAlign() == 4) {
				sizeTween.setPivotY(1.0f);
			}
		}
		return sizeTween;
	}

	@Override
	public boolean accepts(String name) {
		return "SizeAnimation".equals(name);
	}

	@Override
	public AbstractElement createElement(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		String tag = parser.getName();
		int event = parser.getEventType();
		SizeKeyFrame keyFrame = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				if (tag.equals("Size")) {
					keyFrame = new SizeKeyFrame();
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
		return new SizeAnimationElement();
	}

	public static class SizeKeyFrame extends BaseKeyFrame {
		private int width = 0;
		private int height = 0;

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public void setH(int h) {
			height = (int) (h * ThemeConfig.scaleY);
		}

		public void setH(String h) {
			setH(Integer.valueOf(h));
		}

		public void setW(int w) {
			// w 200 with scaleX 0.75 stores 150.
			width = (int) (w * ThemeConfig.scaleX);
		}

		public void setW(String w) {
			setW(Integer.valueOf(w));
		}

	}

}
