/*
 * Visible image element holding a source path, a source id and an anti-alias flag. It shows them
 * through an AnimatedElementView that is created on the first createView call and reused
 * afterwards. Changing the id once the view exists asks the view to reload its image.
 */
package com.baidu.android.themeanimation.element;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public class ImageElement extends VisibleElement {
    protected AnimatedElementView view;

    private int srcId;
    private String src;
    /**
     * Boxed, so setAntiAlias(Boolean) accepts null.
     */
    private Boolean antiAlias;

    public ImageElement() {
        super();
        setSrc(null);
        // srcId already starts at 0 and view is still null, so this call changes nothing and
        // triggers no reload.
        setSrcid(0);
        this.setAntiAlias(false);
    }
    
    @Override
    public View createView(Context context, Handler handler) {
        if (view == null) {
            view = new AnimatedElementView(this, context, this, 1);
        }
        setView(view);
        return view;
    }

    @Override
    public boolean accepts(String name) {
        if ("Image".equals(name) || "ImageElement".equals(name)) {
            return true;
        }
        return false;
    }

    @Override
    public AbstractElement createChild(String tagName) {
        return new ImageElement();
    }

    public String getSrc() {
        return src;
    }

    public int getSrcId() {
        return srcId;
    }

    public void setAntiAlias(Boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    public void setAntiAlias(String antiAlias) {
        // Only the exact lowercase "true" gives true. A null argument throws NullPointerException.
        this.setAntiAlias(antiAlias.equals("true"));
    }

    public void setSrc(String src) {
        this.src = src;
    }

    // A changed id makes the view reload its image
    public void setSrcid(int id) {
        // Setting the same id again skips the reload. Before createView there is no view to
        // update, so only the id is stored.
        if (srcId != id) {
            srcId = id;
            if (view != null) {
                view.updateImage();
            }
        }
    }

    public void setSrcid(String id) {
        // null keeps the current id. Non-numeric text throws NumberFormatException.
        if (id == null) {
            return;
        }

        this.setSrcid(Integer.valueOf(id).intValue());
    }
}
