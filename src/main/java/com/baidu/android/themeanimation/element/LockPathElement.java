/*
 * Describes a lock path read from XML: an offset set by the X and Y setters, plus a start and an
 * end position, each scaled by the theme's scale factors when it is set. createElement reads a
 * Position tag into a LockPosition, and addChild files the first two such children as the start
 * and end points. The start and end getters add the offset to a point's coordinates, so both
 * points must be set before those getters are called.
 */
package com.baidu.android.themeanimation.element;

import com.baidu.android.themeanimation.util.AttributeUtil;
import com.baidu.android.themeanimation.util.ThemeConfig;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LockPathElement extends AbstractElement {

	private int tolerance = 0;
	/**
	 * Counts the LockPosition children seen so far; only counts 0 and 1 assign a point, and later
	 * positions are counted but otherwise ignored.
	 */
	private int pointIndex = 0;
	private int offsetX = 0;
	private int offsetY = 0;

	public static class LockPosition extends BottomElement {
		public int x = 0;
		public int y = 0;

		public void setX(int x) {
			// Scales and then truncates: x 100 with scaleX 1.5 stores 150, and x 7 with scaleX 0.5
			// stores 3.
			this.x = (int) (x * ThemeConfig.scaleX);
		}

		public void setX(String x) {
			setX(Integer.valueOf(x));
		}

		public void setY(int y) {
			this.y = (int) (y * ThemeConfig.scaleY);
		}

		public void setY(String y) {
			setY(Integer.valueOf(y));
		}
	}

	private LockPosition startPoint = null;
	private LockPosition endPoint = null;

	@Override
	public AbstractElement createChild(String name) {
		return new LockPathElement();
	}

	@Override
	public boolean accepts(String name) {
		return "Path".equals(name);
	}

	@Override
	public AbstractElement createElement(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		// Only yields a position when called on a Position tag; for any other tag it consumes
		// events up to the matching end tag and returns null. Each start tag it sees builds a new
		// position from the current attributes, so the last one wins.
		String tag = parser.getName();
		int event = parser.getEventType();
		LockPosition position = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				if (tag.equals("Position")) {
					position = new LockPosition();
					AttributeUtil.parseAttributes(parser, position);
				}
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals(tag)) {
				break;
			}
			event = parser.next();
		}
		return position;
	}

	@Override
	public void addChild(AbstractElement element) {
		super.addChild(element);
		// the first position is the start point, the second one the end point
		if (element instanceof LockPosition) {
			if (pointIndex == 0) {
				setStartPoint((LockPosition) element);
			} else if (pointIndex == 1) {
				setEndPoint((LockPosition) element);
			}
			pointIndex++;
		}
	}

	public LockPosition getStartPoint() {
		return startPoint;
	}

	public LockPosition getEndPoint() {
		return endPoint;
	}

	public int getStartX() {
		// Throws NullPointerException if no start point was set, as the other three getters do for
		// their own point.
		return offsetX + startPoint.x;
	}

	public int getEndX() {
		return offsetX + endPoint.x;
	}

	public int getStartY() {
		return offsetY + startPoint.y;
	}

	public int getEndY() {
		return offsetY + endPoint.y;
	}

	public void setEndPoint(int x, int y) {
		// Updates the existing point object in place, so setEndPoint(LockPosition) must have run
		// first; setStartPoint(int, int) has the same precondition.
		x = (int) (x * ThemeConfig.scaleX);
		y = (int) (y * ThemeConfig.scaleY);
		endPoint.x = x;
		endPoint.y = y;
	}

	public void setEndPoint(LockPosition endPoint) {
		this.endPoint = endPoint;
	}

	public void setStartPoint(int x, int y) {
		x = (int) (x * ThemeConfig.scaleX);
		y = (int) (y * ThemeConfig.scaleY);
		startPoint.x = x;
		startPoint.y = y;
	}

	public void setStartPoint(LockPosition startPoint) {
		this.startPoint = startPoint;
	}

	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}

	public void setTolerance(String tolerance) {
		setTolerance(Integer.valueOf(tolerance));
	}

	public void setX(int x) {
		this.offsetX = (int) (x * ThemeConfig.scaleX);
	}

	public void setX(String x) {
		setX(Integer.valueOf(x));
	}

	public void setY(int y) {
		this.offsetY = (int) (y * ThemeConfig.scaleY);
	}

	public void setY(String y) {
		setY(Integer.valueOf(y));
	}

}
