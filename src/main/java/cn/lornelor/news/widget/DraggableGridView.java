/*
 * Keeps its children in a row-major grid and moves them by drag. onTouchEvent stores every touch
 * point in lastX and lastY. The long-click callback, which View fires from inside
 * super.onTouchEvent, uses that point to choose the dragged child. Moves then lay that child under
 * the finger, and the release reorders the children and relayouts.
 */
package cn.lornelor.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 可拖动排序的网格. Children are laid out in COLUMNS square-ish cells. A long press on a child,
 * a move and a release over another cell moves the child there and calls
 * OnRearrangeListener.onRearrange(oldIndex, newIndex).
 */
public class DraggableGridView extends ViewGroup implements View.OnLongClickListener {
    private static final int COLUMNS = 3;
    /**
     * The last touch point in this view's coordinates, -1 before the first touch.
     */
    private int lastX = -1, lastY = -1;
    /**
     * Index of the child being dragged, or -1 when none; onLayout leaves that child wherever the
     * last move put it.
     */
    private int dragged = -1;
    private OnRearrangeListener onRearrangeListener;

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(this);
    }

    public void setOnRearrangeListener(OnRearrangeListener l) {
        this.onRearrangeListener = l;
    }

    private int cellWidth() {
        return getWidth() / COLUMNS;
    }

    private int cellHeight() {
        return cellWidth() / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 600 px wide spec gives each child exactly 200 × 100.
        int cell = MeasureSpec.getSize(widthMeasureSpec) / COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell / 2, MeasureSpec.EXACTLY));
        }
        // The grid's own size comes from the specs by the default rule, not from the number of
        // rows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            if (i == dragged) {
                continue;
            }
            // Example: with cells of 200 × 100, child 4 goes to column 1, row 1, at (200, 100).
            int left = i % COLUMNS * cellWidth();
            int top = i / COLUMNS * cellHeight();
            getChildAt(i).layout(left, top, left + cellWidth(), top + cellHeight());
        }
    }

    /**
     * 坐标所在格子的序号，不在任何子View上时为-1
     */
    private int getIndexFromCoor(int x, int y) {
        // Without the width test, a point right of the last column would wrap into the next row.
        if (x < 0 || y < 0 || x >= cellWidth() * COLUMNS) {
            return -1;
        }
        // Example: cells of 200 × 100 and the point (450, 130) give row 1, column 2, index 5; with
        // only five children that becomes -1.
        int index = y / cellHeight() * COLUMNS + x / cellWidth();
        return index < getChildCount() ? index : -1;
    }

    @Override
    public boolean onLongClick(View v) {
        // The point comes from the touch that led to the long press, stored by onTouchEvent.
        dragged = getIndexFromCoor(lastX, lastY);
        // Returning false when no child is under the finger leaves the long press unhandled.
        return dragged != -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored for every action, before super.onTouchEvent below, so onLongClick sees the
        // current point.
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (dragged != -1) {
                // The dragged child follows the finger, centred on it.
                int left = lastX - cellWidth() / 2;
                int top = lastY - cellHeight() / 2;
                getChildAt(dragged).layout(left, top, left + cellWidth(), top + cellHeight());
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragged != -1) {
                int target = getIndexFromCoor(lastX, lastY);
                int oldIndex = dragged;
                // Cleared before the move, so the layout that follows places every child, the
                // dragged one included, in its own cell.
                dragged = -1;
                if (target != -1 && target != oldIndex) {
                    View v = getChildAt(oldIndex);
                    // After removal the later children shift down by one, and addView then puts v
                    // at index target in the final order: moving 1 to 3 in a,b,c,d,e gives
                    // a,c,d,b,e.
                    removeViewAt(oldIndex);
                    addView(v, target);
                    if (onRearrangeListener != null) {
                        onRearrangeListener.onRearrange(oldIndex, target);
                    }
                }
                // Also runs when the drop lands on no cell or on the child's own cell, which snaps
                // the child back to its place.
                requestLayout();
            }
            break;
        }
        super.onTouchEvent(event);
        // Always true, so the view keeps receiving the move and up events of the gesture.
        return true;
    }
}
