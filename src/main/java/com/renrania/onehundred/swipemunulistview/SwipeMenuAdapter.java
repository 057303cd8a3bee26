/*
 * SwipeMenuListView.setAdapter installs this wrapper, so the list only ever sees SwipeMenuLayout
 * rows. getView asks the app's adapter for the content view, handing back the content of a
 * recycled row, then puts it in a new or recycled layout, sets the row's position and rebuilds the
 * menu only when the row has none or the list's creator has changed. View types and data observers
 * are the app adapter's own, so recycling still follows its types.
 */
package com.renrania.onehundred.swipemunulistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the app's adapter so each row comes back inside a {@link SwipeMenuLayout} with its menu.
 * Everything but getView is passed straight to the app's adapter.
 */
class SwipeMenuAdapter implements WrapperListAdapter {

    private final SwipeMenuListView listView;
    private final ListAdapter adapter;

    SwipeMenuAdapter(SwipeMenuListView listView, ListAdapter adapter) {
        this.listView = listView;
        this.adapter = adapter;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView that is not a SwipeMenuLayout is dropped, so the app's adapter gets null
        // and inflates a fresh row.
        SwipeMenuLayout row = convertView instanceof SwipeMenuLayout
                ? (SwipeMenuLayout) convertView : null;
        // The app's adapter gets its own row view back to recycle, never the wrapper.
        View content = adapter.getView(position, row == null ? null : row.getContentView(), parent);

        if (row == null) {
            row = new SwipeMenuLayout(listView, content);
        } else {
            // A recycled row may still be open from the position it showed before.
            listView.closeMenu(row);
            row.setContentView(content);
        }
        // Set on every bind, since menu clicks and the listeners report the row by this position.
        row.setPosition(position);

        SwipeMenuCreator creator = listView.getMenuCreator();
        // Creators are compared by identity, so setMenuCreator takes effect as rows are rebound;
        // with no creator the row gets an empty menu of width 0 and cannot be swiped.
        if (row.getMenuView() == null || row.getMenuCreator() != creator) {
            SwipeMenu menu = new SwipeMenu();
            if (creator != null) {
                creator.create(menu);
            }
            row.setMenu(menu, creator);
        }
        return row;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}
