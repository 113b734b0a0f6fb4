/*
 * A plain view that starts the animation named by its animation XML attribute as soon as it is
 * inflated. The one-argument constructor gets no attributes, so it starts nothing.
 */
package pl.wm.mobilneapi.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import pl.wm.mobilneapi.R;

public class AnimatedView extends View {

    public AnimatedView(Context context) {
        super(context);
    }

    public AnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnim(context, attrs, 0);
    }

    public AnimatedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnim(context, attrs, defStyle);
    }

    private void initAnim(Context context, AttributeSet attrs, int defStyle) {
        // Skipped in the layout editor's preview, where isInEditMode is true.
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimatedView, defStyle, 0);
            if (a != null) {
                // -1 marks an absent attribute; only a real resource id loads and starts the
                // animation.
                int res = a.getResourceId(R.styleable.AnimatedView_animation, -1);
                if (res != -1) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), res);
                    if (animation != null) {
                        startAnimation(animation);
                    }
                }
            }
            // Returns the TypedArray to the shared pool, so it must not be read after this point.
            a.recycle();
        }
    }

}
