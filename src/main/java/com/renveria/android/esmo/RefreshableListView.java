package com.renveria.android.esmo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that calls its OnRefreshListener when the user pulls it down from its top. The list
 * is dimmed until completeRefreshing() is called.
 */
public class RefreshableListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh(RefreshableListView listView);
    }

    private OnRefreshListener onRefreshListener;
    private float pullStart = -1;

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void completeRefreshing() {
        setAlpha(1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStart = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // A pull counts when it started at the top and went down by a fifth of the list.
                if (pullStart >= 0 && ev.getY() - pullStart > getHeight() / 5f && onRefreshListener != null) {
                    setAlpha(0.5f);
                    onRefreshListener.onRefresh(this);
                }
                pullStart = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                pullStart = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }
}
