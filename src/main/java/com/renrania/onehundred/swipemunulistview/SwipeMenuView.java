/*
 * Built once per menu by SwipeMenuLayout.setMenu, which is the only time each item's background,
 * icon and width are read. The horizontal LinearLayout puts the items side by side at their exact
 * widths, so its measured width is the sum of them, the same sum SwipeMenu.getWidth gives for the
 * slide limit.
 */
package com.renrania.onehundred.swipemunulistview;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The views of one menu, left to right: each item is as wide as its width, fills the row's
 * height, and shows its background with its icon centred. A click on an item is handed to the
 * row.
 */
public class SwipeMenuView extends LinearLayout {

    private final SwipeMenu menu;

    @SuppressWarnings("deprecation")
    public SwipeMenuView(final SwipeMenuLayout row, SwipeMenu menu) {
        super(row.getContext());
        this.menu = menu;
        setOrientation(HORIZONTAL);

        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItem(i);

            FrameLayout itemView = new FrameLayout(getContext());
            // setBackground needs API 16; the app supports 14.
            itemView.setBackgroundDrawable(item.getBackground());
            // Without an icon no ImageView is added, and the item is an empty FrameLayout showing
            // its background.
            if (item.getIcon() != 0) {
                ImageView iconView = new ImageView(getContext());
                iconView.setImageResource(item.getIcon());
                itemView.addView(iconView, new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }

            // Copied into a final local because the click listener must capture a fixed index, not
            // the changing loop variable.
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the row to SwipeMenuListView, which tells the item click
                    // listener and then closes the menu.
                    row.onMenuItemClick(index);
                }
            });
            addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
                    LayoutParams.MATCH_PARENT));
        }
    }

    public SwipeMenu getMenu() {
        return menu;
    }
}
