/*
 * Drag starts in onInterceptTouchEvent, which claims an ACTION_DOWN that lands on a row's thumb
 * and records the row view, its adapter position and the starting y. The rest of that gesture then
 * goes to onTouchEvent, which moves only the row's view by translation and, on ACTION_UP, finds
 * the target with dropPosition before calling the listener. A non-null dragView is the shared flag
 * that a drag is under way, and it is cleared on both ACTION_UP and ACTION_CANCEL. The class
 * itself never changes the adapter's data.
 */
package com.ik.flightherolib.views.draglist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ik.flightherolib.R;

/**
 * A ListView whose rows can be dragged by their drag_thumb view (or anywhere on a row without
 * one when the list is enabled): the row follows the finger and, on release, the DropListener is
 * told the row's old position and the position it was dropped on.
 */
public class DragProListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private View dragView;
    private int dragFrom = INVALID_POSITION;
    private float startY;

    public DragProListView(Context context) {
        super(context);
    }

    public DragProListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragProListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public DropListener getDropListener() {
        return dropListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a down event can start a drag, and only while the list is enabled and has a
        // listener; without a listener, rows behave as in a plain ListView.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled() && dropListener != null) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != INVALID_POSITION) {
                // pointToPosition gives an adapter position but getChildAt takes an index among
                // visible children, hence the subtraction: with first visible 10 and position 12,
                // the row is child 2.
                View row = getChildAt(position - getFirstVisiblePosition());
                if (row != null && isOnThumb(row, (int) ev.getX(), (int) ev.getY())) {
                    dragFrom = position;
                    dragView = row;
                    startY = ev.getY();
                    row.setPressed(true);
                    // Returning true takes the gesture away from the row, so the following events
                    // of this gesture go to onTouchEvent.
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isOnThumb(View row, int x, int y) {
        View thumb = row.findViewById(R.id.drag_thumb);
        // A row with no drag_thumb view can be dragged from anywhere on it.
        if (thumb == null) {
            return true;
        }
        // A hidden or gone thumb makes that row not draggable.
        if (thumb.getVisibility() != VISIBLE) {
            return false;
        }
        Rect hit = new Rect();
        // getDrawingRect is in the thumb's own coordinates; offsetting it into this list's
        // coordinates lets it be compared with the event's x and y.
        thumb.getDrawingRect(hit);
        offsetDescendantRectToMyCoords(thumb, hit);
        return hit.contains(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the touch-down point, so the row moves exactly as
                // far as the finger: down at 100 and now at 160 moves it 60 pixels down.
                dragView.setTranslationY(ev.getY() - startY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Copied first because the fields are reset before the listener runs, so the list
                // is ready for a new drag by the time drop is called.
                View row = dragView;
                int from = dragFrom;
                row.setTranslationY(0);
                row.setPressed(false);
                dragView = null;
                dragFrom = INVALID_POSITION;
                // A cancel puts the row back without reporting a drop.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    int to = dropPosition(ev.getY());
                    if (to != INVALID_POSITION && dropListener != null) {
                        dropListener.drop(from, to);
                    }
                }
                break;
        }
        // Every event is consumed while a row is dragged and super is not called, so the list does
        // not scroll under the finger.
        return true;
    }

    /** The row under y; above the first row or below the last, that row. */
    private int dropPosition(float y) {
        // With no visible rows there is nothing to drop on, and the drop is not reported.
        if (getChildCount() == 0) {
            return INVALID_POSITION;
        }
        // The list's horizontal centre is used, so only y picks the row; pointToPosition gives
        // INVALID_POSITION when y is over no row.
        int position = pointToPosition(getWidth() / 2, (int) y);
        if (position != INVALID_POSITION) {
            return position;
        }
        // Above the first child maps to the first visible position; anything else that is over no
        // row, such as below the last row, maps to the last visible one.
        if (y < getChildAt(0).getTop()) {
            return getFirstVisiblePosition();
        }
        return getLastVisiblePosition();
    }
}
