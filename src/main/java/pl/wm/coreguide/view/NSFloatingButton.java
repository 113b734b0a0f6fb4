/*
 * A floating action button that toggles between a filled and an empty white heart and can slide
 * vertically by changing its bottom margin. The state starts at NONE, so the call in init always
 * installs the empty heart, without animation; tap and changeState then swap icons with animation
 * only when the state really changes. update adds a share of topDistance, which is captured on the
 * first layout, so before that it applies only the fixed margin.
 */
package pl.wm.coreguide.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mikepenz.iconics.IconicsDrawable;
import com.rey.material.widget.FloatingActionButton;

import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOHelper;

public class NSFloatingButton extends FloatingActionButton{

    private State state = State.NONE;
    private float topDistance;
    private float marginBottom;
    private boolean created = false;

    public NSFloatingButton(Context context) {
        super(context);
        init();
    }

    public NSFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public NSFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first changed layout is recorded, so moves caused later by update do not alter
        // the reference distance.
        if (changed && !created) {
            created = true;
            this.topDistance = top;
        }
    }

    public enum State {
        NONE,
        ON,
        OFF
    }

    private void init() {
        updateIfNeed(State.OFF, false);
        // This margin, 78 dp in pixels, is what update applies at full percentage.
        marginBottom = SOHelper.dip2px(getContext(), 78.0f);
    }

    public void update(float percentage) {
        // Clamped to 0.05..1 first; then with marginBottom 200 and topDistance 400, a percentage
        // of 0.5 gives a bottomMargin of 200 + 400 * 0.5 = 400.
        if (percentage >= 1.0f) {
            percentage = 1.0f;
        } else if (percentage <= 0.05f) {
            percentage = 0.05f;
        }
        // The cast requires FrameLayout layout params, that is a FrameLayout parent; any other
        // kind throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.bottomMargin = (int) (marginBottom + (topDistance * (1.0f - percentage)));
        setLayoutParams(params);
    }

    private void updateIfNeed(State state, boolean animate) {
        if (this.state != state) {
            this.state = state;
            Drawable icon = getDrawableIcon(iconForState(this.state));
            setIcon(icon, animate);
        }
    }

    private SOFont.Icon iconForState(State state) {
        // NONE maps to null, but updateIfNeed is only ever called here with ON or OFF.
        SOFont.Icon icon = null;
        switch (state) {
            case ON:
                icon = SOFont.Icon.sod_full_heart;
                break;
            case OFF:
                icon = SOFont.Icon.sod_empty_heart;
                break;
        }
        return icon;
    }

    private Drawable getDrawableIcon(SOFont.Icon icon) {
        return new IconicsDrawable(getContext(), icon)
                .color(Color.WHITE).sizeDp(40);
    }

    public void tap() {
        updateIfNeed(state != State.ON ? State.ON : State.OFF, true);
    }

    public void changeState(boolean isSelected) {
        updateIfNeed(isSelected ? State.ON : State.OFF, true);
    }

    public boolean isChecked() {
        return state == State.ON;
    }

}
