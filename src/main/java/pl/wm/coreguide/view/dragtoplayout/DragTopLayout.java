package pl.wm.coreguide.view.dragtoplayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of a top panel over scrolling content. Its PanelState is what DragScrollView receives
 * on the default EventBus and what IInteractionInterfaceMP reports; no screen of the app lays it
 * out, so it adds no drag handling to FrameLayout.
 */
public class DragTopLayout extends FrameLayout {

    public enum PanelState {
        COLLAPSED,
        EXPANDED
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
