/*
 * Leaf element: it accepts no tag name and createChild returns null. Keyframes build on it.
 */
package com.baidu.android.themeanimation.element;

public class BottomElement extends AbstractElement {

	@Override
	public boolean accepts(String name) {
		return false;
	}

	@Override
	public AbstractElement createChild(String name) {
		return null;
	}

}
