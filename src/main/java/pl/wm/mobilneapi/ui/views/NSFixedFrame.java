/*
 * A FrameLayout subclass with no behaviour of its own; each constructor only passes its arguments
 * on to FrameLayout.
 */
package pl.wm.mobilneapi.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NSFixedFrame extends FrameLayout {

    public NSFixedFrame(Context context) {
        super(context);
    }

    public NSFixedFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NSFixedFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
