/*
 * A ScrollView that tells an IInteractionInterfaceMP whether its content is at the top. It reports
 * on each touch, on any over-scroll at or above the top, and when EventBus delivers an EXPANDED
 * PanelState, after scrolling back up. The touch listener and the EventBus registration last only
 * while the view is attached. setInterface must be called before the first touch or over-scroll,
 * because the field is used without a null check.
 */
package pl.wm.coreguide.view.dragtoplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import de.greenrobot.event.EventBus;

import pl.wm.coreguide.interfaces.IInteractionInterfaceMP;

@SuppressLint("ClickableViewAccessibility")
public class DragScrollView extends ScrollView implements View.OnTouchListener {

    IInteractionInterfaceMP itrInteractionInterfaceMP;

    public DragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterface(IInteractionInterfaceMP interactionInterface) {
        this.itrInteractionInterfaceMP = interactionInterface;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        if (scrollY <= 0) {
            itrInteractionInterfaceMP.onTouchModeChange(true);
        }

        // While the panel is not collapsed, a non-negative over-scroll never reaches ScrollView,
        // so the content does not move.
        if (scrollY < 0 || itrInteractionInterfaceMP.panelState() == DragTopLayout.PanelState.COLLAPSED) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    public void onEvent(DragTopLayout.PanelState state) {
        if (state == DragTopLayout.PanelState.EXPANDED) {
            scrollTo(0, 0); // Reset scroll pos to top.
            itrInteractionInterfaceMP.onTouchModeChange(AttachUtil.isScrollViewAttach(this));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setOnTouchListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setOnTouchListener(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        itrInteractionInterfaceMP.onTouchModeChange(AttachUtil.isScrollViewAttach(this));
        // Returning false leaves the event to ScrollView's own scrolling.
        return false;
    }

}
