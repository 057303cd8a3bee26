/*
 * Content is kept at child index 0 and the menu view after it. onMeasure sizes the row from the
 * content alone and gives the menu the row's height, and onLayout places the menu starting at x
 * equal to the row's width. The offset is the view's scrollX, so setOffset clamps it to
 * 0..getMenuWidth and scrolling does the sliding. SwipeMenuAdapter sets content, position and menu
 * when binding; SwipeMenuListView reads the offset and calls setOffset while dragging.
 */
package com.renrania.onehundred.swipemunulistview;

import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a {@link SwipeMenuListView}: the adapter's own row view filling the row, with the
 * row's menu laid out just beyond its right edge. Swiping scrolls this layout to the left
 * ({@link #getOffset()} pixels, from 0 when closed to the menu's width when open), which moves the
 * content out on the left and brings the menu in on the right.
 */
public class SwipeMenuLayout extends ViewGroup {

    private final SwipeMenuListView listView;
    private View contentView;
    private SwipeMenuView menuView;
    private SwipeMenuCreator menuCreator;
    private int position;

    SwipeMenuLayout(SwipeMenuListView listView, View contentView) {
        super(listView.getContext());
        this.listView = listView;
        setContentView(contentView);
    }

    /** The adapter's row view, as the app's adapter returned it. */
    public View getContentView() {
        return contentView;
    }

    /** The menu's item views are its children, in menu order. */
    public SwipeMenuView getMenuView() {
        return menuView;
    }

    public SwipeMenu getMenu() {
        return menuView == null ? null : menuView.getMenu();
    }

    /** The adapter position this row shows. */
    public int getPosition() {
        return position;
    }

    /** How far the content is slid to the left, in pixels. */
    public int getOffset() {
        return getScrollX();
    }

    /** Width of the menu in pixels; 0 when the row has no menu and cannot be swiped. */
    public int getMenuWidth() {
        SwipeMenu menu = getMenu();
        return menu == null ? 0 : menu.getWidth();
    }

    /** True while the whole menu is showing. */
    public boolean isOpen() {
        // With no menu both sides are 0, so the first test keeps a menu-less row from counting as
        // open.
        return getMenuWidth() > 0 && getOffset() == getMenuWidth();
    }

    void setPosition(int position) {
        this.position = position;
    }

    void setContentView(View view) {
        // Rebinding the same content view does nothing, so recycling does not remove and re-add
        // it.
        if (view == contentView) {
            return;
        }
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        // Index 0 keeps the content first among the children, ahead of the menu view.
        addView(view, 0);
    }

    SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    /** Replaces the menu with one built from the given menu; the creator is remembered. */
    void setMenu(SwipeMenu menu, SwipeMenuCreator creator) {
        if (menuView != null) {
            removeView(menuView);
        }
        menuView = new SwipeMenuView(this, menu);
        menuCreator = creator;
        addView(menuView);
        // A new menu may be narrower than the old offset, so the row is closed.
        setOffset(0);
    }

    /** Slides the content, clamped between closed (0) and fully open (the menu's width). */
    void setOffset(int offset) {
        // Example: with a 240 px menu, setOffset(300) scrolls to 240 and setOffset(-20) to 0.
        scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
    }

    void onMenuItemClick(int index) {
        listView.onMenuItemClick(this, index);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        // resolveSize keeps the content's size within the parent's spec; an EXACTLY spec wins over
        // it.
        int width = resolveSize(contentView.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(contentView.getMeasuredHeight(), heightMeasureSpec);
        // The content always fills the row, so its background covers the whole row.
        if (contentView.getMeasuredWidth() != width || contentView.getMeasuredHeight() != height) {
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (menuView != null) {
            // UNSPECIFIED width lets the menu take the sum of its item widths.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        contentView.layout(0, 0, width, height);
        if (menuView != null) {
            // The menu starts just past the right edge, so at offset 0 it is out of view and at an
            // offset equal to its width it fills the right end.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }
}
