/*
 * Holds a row's menu items in insertion order; SwipeMenuView builds one view per item in that
 * order, and SwipeMenuLayout uses getWidth as the farthest the row may slide.
 */
package com.renrania.onehundred.swipemunulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The swipe menu of one list row: the items the creator adds, in order from left to right.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // Returns the live list, so changes made through it change the menu.
        return items;
    }

    public SwipeMenuItem getMenuItem(int index) {
        return items.get(index);
    }

    /** Sum of the item widths, in pixels: how far the row slides when the menu is open. */
    int getWidth() {
        int width = 0;
        for (SwipeMenuItem item : items) {
            width += item.getWidth();
        }
        return width;
    }
}
