/*
 * Parses "Alpha" keyframes from an XML stream and turns the collected keyframes into a fade
 * animation on a visible element. createElement reads events until the end tag that matches the
 * tag the parser was on when it was called, and fills each new keyframe through AttributeUtil.
 * createAnimation makes sure a frame exists at time 0, takes its timing from the frames, and uses
 * the resulting span as the fade's duration.
 */
package com.baidu.android.themeanimation.element;

import android.view.animation.Animation;

import com.baidu.android.themeanimation.util.AttributeUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlphaAnimationElement extends AnimationElement {

	public static class AlphaKeyFrame extends BaseKeyFrame {
		private float alpha;

		public float getAlpha() {
			return alpha;
		}

		// Input is 0..255, stored as 0..1
		public void setA(float a) {
			// Values are not clamped, so an input of 51 stores 0.2 and an input of 510 stores 2.0.
			alpha = a / 255F;
		}
		public void setA(String a) {
	    	this.setA(Float.valueOf(a).floatValue());
	    }
	}

	@Override
	public AbstractElement createElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		String tag = parser.getName();
		int event = parser.getEventType();
		AlphaKeyFrame keyFrame = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				// tag is read once, before the loop, so when the opening tag is "Alpha" every
				// start tag met builds a new keyframe, and only the last one built is returned.
				if (tag.equals("Alpha")) {
					keyFrame = new AlphaKeyFrame();
					AttributeUtil.applyAttributes(parser, keyFrame);
				}
			} else if (event == XmlPullParser.END_TAG) {
				if (parser.getName().equals(tag)) {
					break;
				}
			}
			event = parser.next();
		}

		return keyFrame;
	}

	@Override
	public Animation createAnimation(VisibleElement element) {
		FadeAnimation anim = null;

		if (keyFrames != null && keyFrames.size() > 0 && element != null) {
			// Make sure the animation starts from a fully opaque frame at time 0
			if (keyFrames.get(0).getTime() != 0) {
				// The inserted frame stays in keyFrames, so a later call finds time 0 at index 0
				// and does not insert again.
				AlphaKeyFrame keyFrame = new AlphaKeyFrame();
				keyFrame.setTime(0);
				keyFrame.setA(255F);
				keyFrames.add(0, keyFrame);
			}
			
			anim = new FadeAnimation(this, element);
			setStartTime(0);

			// Frames at or beyond 100000 mark a held final state; the last regular frame defines the duration
			long duration = 0;
			// Index 0 always has time 0 here, so the scan always stops at a regular frame. For
			// times 0, 500, 100000 the last frame sets fillAfter, the duration is 500 and there is
			// no repeat. For times 0, 500 the last frame is regular, so the fade restarts forever.
			for (int i = keyFrames.size() - 1; i >= 0; i--) {
				if (keyFrames.get(i).getTime() >= 100000) {
					anim.setFillAfter(true);
					continue;
				} else {
					duration = keyFrames.get(i).getTime();
					if (i == keyFrames.size() - 1) {
						anim.setRepeatCount(Animation.INFINITE);
						anim.setRepeatMode(Animation.RESTART);
					}
					break;
				}
			}
			// The start time was set to 0 just above, so the duration below equals this end time.
			setEndTime(duration);

			anim.setDuration(getEndTime() - getStartTime());
		}
		return anim;
	}

	@Override
	public boolean accepts(String name) {
		if ("AlphaAnimation".equals(name)) {
			return true;
		}
		return false;
	}

	@Override
	public AbstractElement createChild(String name) {
		return new AlphaAnimationElement();
	}
	
}
