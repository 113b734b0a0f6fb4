/*
 * Stand-in for the net.soulwolf ratio-layout library, which no registry serves: the photo slots of
 * the report screens (ContactFragment, AddContactFragment, FinalTaskFragment) use it only as an
 * ImageView, and as one it is declared here.
 */
package net.soulwolf.widget.ratiolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView inflated from layouts.
 */
public class RatioImageView extends ImageView {

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
