/*
 * Subclass of NSEditText that adds no behaviour: the attribute-taking constructors call initIcon,
 * whose body is empty, and the context-only constructor skips even that.
 */
package pl.wm.coreguide.view;

import android.content.Context;
import android.util.AttributeSet;

public class NSIconicEditText extends NSEditText {

    public NSIconicEditText(Context context) {
        super(context);
    }

    public NSIconicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIcon(context, attrs, 0);
    }

    public NSIconicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIcon(context, attrs, defStyleAttr);
    }

    private void initIcon(Context ctx, AttributeSet attrs, int defStyle) {

    }

}
