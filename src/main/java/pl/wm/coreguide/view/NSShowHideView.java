/*
 * A LinearLayout that fades in over 400 ms when touched and fades out over 2 s when released or
 * cancelled, and treats a press shorter than 300 ms as a click. Every touch event is consumed, and
 * after each one onClickIfNeed compares the stored down and up times.
 */
package pl.wm.coreguide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class NSShowHideView extends  LinearLayout {

    long eventStartTime = 0;
    long eventEndTime = 0;
    /**
     * Kept here instead of going to the superclass, so the listener fires only through
     * onClickIfNeed, not through the standard click handling.
     */
    private OnClickListener onClickListener;

    public NSShowHideView(Context context) {
        super(context);
    }

    public NSShowHideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NSShowHideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void reset() {
        // Zero duration hides the view at once, and clearing both times keeps an old pair from
        // producing a click.
        animate().alpha(0f).setDuration(0).start();
        eventStartTime = 0;
        eventEndTime = 0;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger going down restarts the press timing.
                eventStartTime = event.getEventTime();
                showView();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                eventEndTime = event.getEventTime();
                // falls through: releasing also hides the view
            case MotionEvent.ACTION_CANCEL:
                hideView();
                break;
        }
        onClickIfNeed();
        return true;
    }

    private void showView() {
        animate().alpha(1f).setDuration(400).start();
    }

    private void hideView() {
        animate().alpha(0f).setDuration(2000).start();
    }

    private void onClickIfNeed() {
        // Down at 1000 ms and up at 1200 ms gives 200 and clicks; a release 300 ms or more later
        // does not, and while a finger is still down the end time is zero or older, so the
        // difference is not positive.
        long diffEvent = eventEndTime - eventStartTime;
        if (diffEvent > 0 && diffEvent < 300) {
            // The pair is used up, so later moves and releases do not click again.
            eventStartTime = 0;
            eventEndTime = 0;
            if (onClickListener != null) {
                onClickListener.onClick(this);
            }
        }
    }
}
