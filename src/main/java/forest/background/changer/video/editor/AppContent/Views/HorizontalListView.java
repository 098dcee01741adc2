/*
 * An AdapterView that keeps one child per adapter item, handing the adapter the child already at
 * that index to reuse. fillItems builds the children when the adapter is set or reports a change.
 * onMeasure gives each child the list's inner height, and onLayout places the children edge to
 * edge, shifted left by scrollOffset. Drags, flings and the Scroller all go through
 * scrollToOffset, which clamps the offset and slides the children without a new layout. Child
 * index equals adapter position throughout, and tap handling relies on that.
 */
package forest.background.changer.video.editor.AppContent.Views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * The app's horizontal list: it lays the adapter's items out left to right at its full height,
 * scrolls sideways with a drag or fling, and reports a tap on an item to its
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels scrolled from the start, kept between 0 and maxOffset().
     */
    private int scrollOffset;
    /**
     * Total width of the items plus horizontal padding, worked out in onLayout; maxOffset depends
     * on it.
     */
    private int contentWidth;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Any change or invalidation of the data rebuilds the children from the adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stopping a running fling on touch-down lets a drag take over at once. Returning
                // true keeps the rest of the gesture coming to this detector.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which scrolls further into the
                // list.
                scrollToOffset(scrollOffset + Math.round(distanceX));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling, which has negative velocity,
                // must raise the offset. The range is 0 to maxOffset, and computeScroll then moves
                // the offset frame by frame.
                scroller.fling(scrollOffset, 0, Math.round(-velocityX), 0, 0, maxOffset(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // The child index is passed as the position; this holds because children
                        // stay in adapter order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unhooks the observer from the previous adapter so its changes no longer rebuild this
        // list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The adapter must not be null, since it is dereferenced here and in fillItems.
        adapter.registerDataSetObserver(observer);
        // Clearing the children first means the new adapter never receives a view from the old
        // adapter as convertView.
        removeAllViewsInLayout();
        scrollOffset = 0;
        fillItems();
    }

    /**
     * Asks the adapter for every item, passing the child already at that position as the
     * convertView, and drops children past the adapter's count.
     */
    private void fillItems() {
        int count = adapter.getCount();
        while (getChildCount() > count) {
            // Removes from the end, so the remaining children keep their indices.
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View item = adapter.getView(i, old, this);
            if (item != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                LayoutParams params = item.getLayoutParams();
                // Children without layout params get a wrap-content width and the list's full
                // height. addViewInLayout skips a layout pass for each child, and the single
                // requestLayout below makes up for it.
                addViewInLayout(item, i, params != null ? params : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A fixed width is imposed exactly; a wrap or match value lets the child choose its
            // own width. A list 200 pixels tall with 10 pixels of top and bottom padding measures
            // every child 180 tall.
            int width = child.getLayoutParams().width;
            child.measure(width >= 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Adds the offset back to undo the shift. With padding of 8 on each side and three
        // 100-pixel items, contentWidth is 8 + 300 + 8 = 316 whatever the scroll.
        contentWidth = x + scrollOffset + getPaddingRight();
        // Re-clamps after layout, for example when items were removed and the old offset now lies
        // past the end.
        scrollToOffset(scrollOffset);
    }

    private int maxOffset() {
        // With contentWidth 316 and a view 200 wide, the list can scroll 116 pixels; when the
        // items fit, it cannot scroll at all.
        return Math.max(0, contentWidth - getWidth());
    }

    /** Moves the items so the list starts offset pixels in, kept between 0 and the end. */
    private void scrollToOffset(int offset) {
        int target = Math.max(0, Math.min(offset, maxOffset()));
        // Children move by the change in offset: going from 0 to 50 gives a delta of -50, which
        // shifts every child 50 pixels left.
        int delta = scrollOffset - target;
        scrollOffset = target;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(delta);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrX());
            // Keeps frames coming until the scroller reports that it has finished.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
