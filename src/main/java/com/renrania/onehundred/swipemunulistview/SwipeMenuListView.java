/*
 * Every gesture runs through onDown, then onMove for each move, then endSwipe if it became a
 * swipe. touchState goes from TOUCH_UNDECIDED to TOUCH_SWIPE or TOUCH_OTHER once the finger passes
 * the touch slop, and stays there until the next DOWN. openRow tracks the single open menu:
 * opening another closes it, and a DOWN anywhere but on its menu closes it. downSeen stops DOWN
 * being handled twice when it passes through both onInterceptTouchEvent and onTouchEvent.
 */
package com.renrania.onehundred.swipemunulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows each have a menu hidden to their right. Dragging a row to the left slides
 * it over and shows the menu; on release the menu opens fully if more than half of it is showing
 * and closes otherwise. Taps, long presses and vertical scrolling work as in a plain ListView.
 * Menus are built by the {@link SwipeMenuCreator}, one per row.
 */
public class SwipeMenuListView extends ListView {

    /** Told when an item of an open menu is clicked; the menu closes afterwards. */
    public interface OnMenuItemClickListener {
        /**
         * @param position adapter position of the row
         * @param index index of the item in the menu
         * @return whether the click was handled; the menu closes either way
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** Told when a row starts following the finger sideways and when the finger lets go. */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /** Told when a row's menu becomes fully open and when an open menu closes. */
    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    /** After DOWN, until the finger has moved past the touch slop. */
    private static final int TOUCH_UNDECIDED = 0;
    /** The touched row follows the finger sideways. */
    private static final int TOUCH_SWIPE = 1;
    /** Anything else: left to the ListView. */
    private static final int TOUCH_OTHER = 2;

    /**
     * The platform's scaled touch slop in pixels; smaller moves leave the gesture undecided.
     */
    private final int touchSlop;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private OnMenuStateChangeListener onMenuStateChangeListener;

    /** The row whose menu is open, or null. */
    private SwipeMenuLayout openRow;
    /** The row under the current gesture's DOWN, or null. */
    private SwipeMenuLayout touchRow;
    /**
     * Starts as TOUCH_OTHER so moves that arrive before any DOWN are left to the ListView.
     */
    private int touchState = TOUCH_OTHER;
    private float downX;
    private float downY;
    /**
     * The row's offset at DOWN; during a swipe the offset is downOffset minus the finger's x
     * movement, so an open row dragged right closes from where it was.
     */
    private int downOffset;
    /** DOWN was already handled in onInterceptTouchEvent and comes again to onTouchEvent. */
    private boolean downSeen;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Shows the adapter's rows, each wrapped in a {@link SwipeMenuLayout} with its menu. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Old rows belong to the old adapter, so the open and touched rows are forgotten.
        openRow = null;
        touchRow = null;
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(this, adapter));
    }

    /** Rows bound from now on get their menus from this creator. */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        this.onMenuStateChangeListener = listener;
    }

    // Gestures reach this view in one of two ways: when a child (a clickable view in a row, or a
    // menu item) takes the DOWN, the later events pass through onInterceptTouchEvent until it
    // returns true; when no child takes it, they all go to onTouchEvent. Both feed the same steps.

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
            // Marks this DOWN as handled so onTouchEvent does not run onDown again when no child
            // takes the event.
            downSeen = true;
        } else {
            downSeen = false;
            // Returning true once the move becomes a swipe takes the gesture from the child; the
            // child gets a CANCEL and the later events go to onTouchEvent.
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && onMove(ev)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Skipped when onInterceptTouchEvent already ran onDown for this DOWN, so the
                // start of the gesture is noted only once.
                if (!downSeen) {
                    onDown(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (onMove(ev)) {
                    downSeen = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The UP or CANCEL of a swipe is consumed and never reaches the ListView, which
                // was already sent a CANCEL in startSwipe.
                if (touchState == TOUCH_SWIPE) {
                    downSeen = false;
                    endSwipe();
                    return true;
                }
                break;
            default:
                break;
        }
        downSeen = false;
        return super.onTouchEvent(ev);
    }

    /** Notes where the gesture starts and closes an open menu unless the touch is on it. */
    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchState = TOUCH_UNDECIDED;
        touchRow = rowAt(downX, downY);
        if (openRow != null) {
            // The open menu takes the rightmost offset pixels of its row, so a touch is on it when
            // x is at least right minus offset; example: right 1080 and offset 240 cover x from
            // 840.
            boolean onOpenMenu = touchRow == openRow
                    && downX >= openRow.getRight() - openRow.getOffset();
            if (!onOpenMenu) {
                closeMenu(openRow);
            }
        }
        // Read after any close above, so touching a row that was just closed starts from 0.
        downOffset = touchRow == null ? 0 : touchRow.getOffset();
    }

    /** Starts or continues a swipe; returns true while the gesture is a swipe. */
    private boolean onMove(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (touchState == TOUCH_UNDECIDED) {
            // Sideways needs more than the slop in x and more x than y movement; example: with
            // slop 16, dx -30 and dy 10 is sideways, but dx -30 and dy 40 is not.
            boolean sideways = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
            // Left opens a closed row; right is only a swipe on a row that is already open.
            if (sideways && touchRow != null && touchRow.getMenuWidth() > 0
                    && (dx < 0 || downOffset > 0)) {
                startSwipe(ev);
            } else if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                touchState = TOUCH_OTHER;
            }
        }
        if (touchState != TOUCH_SWIPE) {
            return false;
        }
        // Example: downOffset 0 and dx -100 give offset 100; setOffset clamps the result to the
        // menu width.
        touchRow.setOffset(downOffset - (int) dx);
        return true;
    }

    private void startSwipe(MotionEvent ev) {
        touchState = TOUCH_SWIPE;
        // Ends the ListView's own handling of this gesture: no tap, long press or pressed row.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            // Keeps scrolling parents from intercepting the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (onSwipeListener != null) {
            onSwipeListener.onSwipeStart(touchRow.getPosition());
        }
    }

    /** The finger let go: snaps the row open past half the menu's width, else closed. */
    private void endSwipe() {
        touchState = TOUCH_OTHER;
        SwipeMenuLayout row = touchRow;
        if (onSwipeListener != null) {
            onSwipeListener.onSwipeEnd(row.getPosition());
        }
        // Example: with a 240 px menu, offset 121 opens and offset 120 closes, since 240 / 2 is
        // 120 and the test is strictly greater.
        if (row.getOffset() > row.getMenuWidth() / 2) {
            openMenu(row);
        } else {
            closeMenu(row);
        }
    }

    private void openMenu(SwipeMenuLayout row) {
        // Set before the openRow check, so re-opening the row that is already open still snaps it
        // fully open without a second onMenuOpen.
        row.setOffset(row.getMenuWidth());
        if (openRow != row) {
            if (openRow != null) {
                closeMenu(openRow);
            }
            openRow = row;
            if (onMenuStateChangeListener != null) {
                onMenuStateChangeListener.onMenuOpen(row.getPosition());
            }
        }
    }

    /** Closes the row; if its menu was the open one, the state listener is told. */
    void closeMenu(SwipeMenuLayout row) {
        // Any row can be closed, but only the recorded open row triggers onMenuClose, so closing a
        // half-dragged row tells no listener.
        row.setOffset(0);
        if (openRow == row) {
            openRow = null;
            if (onMenuStateChangeListener != null) {
                onMenuStateChangeListener.onMenuClose(row.getPosition());
            }
        }
    }

    void onMenuItemClick(SwipeMenuLayout row, int index) {
        if (onMenuItemClickListener != null) {
            // Called before the row closes, so the listener still gets the row's position and menu
            // as they were when clicked.
            onMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
        }
        closeMenu(row);
    }

    private SwipeMenuLayout rowAt(float x, float y) {
        // Walks children from last to first using the DOWN's coordinates in this view's space;
        // only rows currently laid out as children can be found.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof SwipeMenuLayout && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return (SwipeMenuLayout) child;
            }
        }
        return null;
    }
}
