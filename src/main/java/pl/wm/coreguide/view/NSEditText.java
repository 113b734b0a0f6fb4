/*
 * Adds nothing to AppCompatEditText: each of its three constructors passes its arguments straight
 * to the matching superclass constructor, so layouts can inflate it like any EditText.
 */
package pl.wm.coreguide.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText base of the app's input views (NSIconicEditText).
 */
public class NSEditText extends AppCompatEditText {

    public NSEditText(Context context) {
        super(context);
    }

    public NSEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NSEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
