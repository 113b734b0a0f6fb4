/*
 * Menu icon drawable that hides the middle bar whenever the icon is in the ARROW state. The
 * drawMiddleLine flag is kept in step by every constructor and by the setIconState and
 * animateIconState overrides, so it always matches the last requested state. draw reproduces the
 * parent's drawing by invoking its private per-line methods and reading its private RTL field
 * through reflection; if a lookup fails, the stack trace is printed and that line is skipped or
 * RTL is treated as off.
 */
package pl.wm.coreguide.libraries.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.ColorInt;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomMaterialMenuDrawable extends MaterialMenuDrawable {
    /**
     * True unless the requested state is ARROW; read on every draw.
     */
    private boolean drawMiddleLine;

    public CustomMaterialMenuDrawable(Context context, @ColorInt int color, Stroke stroke) {
        super(context, color, stroke);
        // These constructors keep the parent's default state, so the flag is derived from whatever
        // state the parent starts in.
        this.drawMiddleLine = this.getIconState() != IconState.ARROW;
    }

    public CustomMaterialMenuDrawable(Context context, @ColorInt int color, Stroke stroke, int transformDuration) {
        super(context, color, stroke, transformDuration);
        this.drawMiddleLine = this.getIconState() != IconState.ARROW;
    }

    public CustomMaterialMenuDrawable(Context context, @ColorInt int color, Stroke stroke, int scaleDuration, int transformDuration) {
        super(context, color, stroke, scaleDuration, transformDuration);
        this.drawMiddleLine = this.getIconState() != IconState.ARROW;
    }

    public CustomMaterialMenuDrawable(Context context, @ColorInt int color, Stroke stroke, IconState iconState) {
        super(context, color, stroke);
        // The state is set after super() so that drawMiddleLine reflects the requested state.
        // setIconState and animateIconState update the flag.
        this.setIconState(iconState);
        this.drawMiddleLine = this.getIconState() != IconState.ARROW;
    }

    public CustomMaterialMenuDrawable(Context context, @ColorInt int color, Stroke stroke, int transformDuration, IconState iconState) {
        super(context, color, stroke, transformDuration);
        this.setIconState(iconState);
        this.drawMiddleLine = this.getIconState() != IconState.ARROW;
    }

    public CustomMaterialMenuDrawable(Context context, @ColorInt int color, Stroke stroke, int scaleDuration, int transformDuration, IconState iconState) {
        super(context, color, stroke, scaleDuration, transformDuration);
        this.setIconState(iconState);
        this.drawMiddleLine = this.getIconState() != IconState.ARROW;
    }

    @Override
    public void draw(Canvas canvas) {
        if(this.isVisible()) {
            // Folds the transformation value back into 0..1, so values past 1 mirror: 0.3 stays
            // 0.3, while 1.5 becomes 2.0 - 1.5 = 0.5.
            float progress = this.getTransformationValue() <= 1.0F?this.getTransformationValue():2.0F - this.getTransformationValue();

            if(this.getRtlEnabled()) {
                canvas.save();
                // Flips horizontally around x = 0, then shifts by the intrinsic width so the
                // mirrored icon lands back inside its bounds.
                canvas.scale(-1.0F, 1.0F, 0.0F, 0.0F);
                canvas.translate(-this.getIntrinsicWidth(), 0.0F);
            }

            // Top and bottom bars are always drawn; only the middle bar depends on the flag.
            this.drawLine("drawTopLine", canvas, progress);
            if(this.drawMiddleLine) {
                this.drawLine("drawMiddleLine", canvas, progress);
            }

            this.drawLine("drawBottomLine", canvas, progress);
            // Restore runs only when save ran, keeping the canvas save stack balanced.
            if(this.getRtlEnabled()) {
                canvas.restore();
            }

        }
    }

    /**
     * Reads the parent's private rtlEnabled field; a missing or inaccessible field prints the
     * error and yields false, so drawing continues unmirrored.
     */
    private boolean getRtlEnabled() {
        try {
            Field rtlEnabled = MaterialMenuDrawable.class.getDeclaredField("rtlEnabled");
            rtlEnabled.setAccessible(true);
            return rtlEnabled.getBoolean(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Looks up the named parent method with a (Canvas, float) signature on each call and invokes
     * it on this drawable; any lookup or invocation failure is printed and the line is simply not
     * drawn.
     */
    private void drawLine(String lineMethod, Canvas canvas, float progress) {
        try {
            Method method = MaterialMenuDrawable.class.getDeclaredMethod(lineMethod, new Class[]{Canvas.class, Float.TYPE});
            method.setAccessible(true);
            method.invoke(this, new Object[]{canvas, Float.valueOf(progress)});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setIconState(IconState state) {
        this.drawMiddleLine = state != IconState.ARROW;
        super.setIconState(state);
    }

    @Override
    public void animateIconState(IconState state) {
        // The flag flips when the animation starts, so the middle bar vanishes or reappears
        // immediately rather than partway through the transition.
        this.drawMiddleLine = state != IconState.ARROW;
        super.animateIconState(state);
    }
}
