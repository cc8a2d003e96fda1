/*
 * Holds the settings of a Mask or ImageFilter tag: an image source, a list of base elements, and
 * an alignment that only takes 0 or 1.
 */
package com.baidu.android.themeanimation.element;

import java.util.List;

public class MaskElement extends VisibleElement {

	private List<VisibleElement> baseElements = null;
	private int align;
	private String src;

	public MaskElement() {
		super();
		setSrc(null);
		setAlign(0);
	}

	@Override
	public AbstractElement createChild(String name) {
		return new MaskElement();
	}

	@Override
	public boolean accepts(String name) {
		return "Mask".equals(name) || "ImageFilter".equals(name);
	}

	public String getSrc() {
		return src;
	}

	@Override
	public int getAlign() {
		return align;
	}

	// 0 = relative, 1 = absolute; other values are ignored
	@Override
	public void setAlign(int align) {
		if (align == 0 || align == 1) {
			this.align = align;
		}
	}

	@Override
	public void setAlign(String align) {
		// Any value other than exactly "absolute", including "Absolute", maps to 0; a null value
		// throws NullPointerException.
		if (align.equals("absolute")) {
			setAlign(1);
		} else {
			setAlign(0);
		}
	}

	public void setBaseElements(List<VisibleElement> elements) {
		baseElements = elements;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}
