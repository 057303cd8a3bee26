package com.renrania.onehundred.swipemunulistview;

/**
 * Object use for creating swipe menu.
 * 
 */
public interface SwipeMenuCreator {

    /**
     * Receives the menu to fill; the implementation decides what goes in it.
     */
    void create(SwipeMenu menu);

}
