/*
 * A mutable holder that SwipeMenuView reads once, when it builds the item's view; changes made
 * after that are not shown until the row's menu is rebuilt.
 */
package com.renrania.onehundred.swipemunulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a background filling the button, a centred icon and a width.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    /**
     * Width is 0 until set, which gives a button that takes no space and adds nothing to the
     * menu's width.
     */
    private int width;
    private int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Width in pixels. */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** Drawable resource id of the icon, 0 for none. */
    public int getIcon() {
        return icon;
    }

    public void setIcon(int resId) {
        this.icon = resId;
    }
}
