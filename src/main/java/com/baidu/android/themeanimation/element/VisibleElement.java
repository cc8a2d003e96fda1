/*
 * Abstract base that makes each drawn element accept its alignment both as an int and as text.
 */
package com.baidu.android.themeanimation.element;

/**
 * Base of the elements a theme draws; each says how it is aligned.
 */
public abstract class VisibleElement extends AbstractElement {

    public abstract int getAlign();

    public abstract void setAlign(int align);

    public abstract void setAlign(String align);
}
