/*
 * Stand-in for the com.balysv material-menu library, which no registry serves: a Drawable that
 * draws a three-line toolbar icon as a burger, an arrow, an X or a check mark and morphs between
 * them. Written from the calls in pl.wm.coreguide (CustomMaterialMenuDrawable, DrawerManager and
 * the activities that use it as the toolbar's navigation icon).
 */
package com.balysv.materialmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Three lines (top, middle, bottom) whose ends are placed by the icon state. The drawable shows a
 * pair of states, the first and the second, and a transformation value from 0 to 2: 0 shows the
 * first state, 1 the second and 2 the first again, so the lines are drawn at the ratio
 * {@code value <= 1 ? value : 2 - value} between the two. Animating away from the second state runs
 * the value on from 1 to 2, animating away from the first runs it from 0 to 1.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    public enum Stroke {
        /** Lines 2dp wide. */
        THIN(2);

        private final int widthDp;

        Stroke(int widthDp) {
            this.widthDp = widthDp;
        }
    }

    /** The icon is a square of this many dp; the line ends below are given in the same unit. */
    private static final int SIZE_DP = 24;
    private static final int DEFAULT_TRANSFORM_DURATION = 400;

    /**
     * Per state (in IconState order) and line (top, middle, bottom): x1, y1, x2, y2 in dp and the
     * line's opacity. A line that a state does not show shrinks to a point and fades out.
     */
    private static final float[][][] LINES = {
            {{3, 6, 21, 6, 1}, {3, 12, 21, 12, 1}, {3, 18, 21, 18, 1}},   // BURGER
            {{3, 12, 12, 3, 1}, {3, 12, 21, 12, 1}, {3, 12, 12, 21, 1}},  // ARROW, pointing left
            {{5, 5, 19, 19, 1}, {12, 12, 12, 12, 0}, {5, 19, 19, 5, 1}},  // X
            {{4, 13, 9, 18, 1}, {9, 18, 9, 18, 0}, {9, 18, 20, 6, 1}}     // CHECK
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int transformDuration;
    /** Mirrors the icon for right-to-left layouts; taken from the context's configuration. */
    private boolean rtlEnabled;
    private int color;
    private int alpha = 255;

    private IconState iconState = IconState.BURGER;
    private IconState firstState = IconState.BURGER;
    private IconState secondState = IconState.BURGER;
    private float transformationValue;
    private ValueAnimator animator;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        this(context, color, stroke, DEFAULT_TRANSFORM_DURATION);
    }

    public MaterialMenuDrawable(Context context, int color, Stroke stroke, int transformDuration) {
        this(context, color, stroke, 0, transformDuration);
    }

    /**
     * scaleDuration is taken for the callers' signature only: this stand-in draws no press effect
     * that could scale.
     */
    public MaterialMenuDrawable(Context context, int color, Stroke stroke, int scaleDuration, int transformDuration) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.transformDuration = transformDuration;
        this.rtlEnabled = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.widthDp * density);
        setColor(color);
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    /** Shows the state at once, stopping any running change. */
    public void setIconState(IconState state) {
        if (animator != null) {
            animator.cancel();
        }
        iconState = state;
        firstState = state;
        secondState = state;
        transformationValue = 0f;
        invalidateSelf();
    }

    /** The state shown, or the one a running change leads to. */
    public IconState getIconState() {
        return iconState;
    }

    /** Morphs from the state shown to the given one; a running change is finished first. */
    public void animateIconState(IconState state) {
        if (animator != null) {
            animator.end();
        }
        if (state == iconState) {
            return;
        }
        final float from;
        final float to;
        if (transformationValue == 1f) {
            firstState = state;
            from = 1f;
            to = 2f;
        } else {
            secondState = state;
            from = 0f;
            to = 1f;
        }
        iconState = state;
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(transformDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                transformationValue = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 2 shows the same as 0, so the pair starts over from the first state.
                transformationValue = to == 2f ? 0f : to;
                animator = null;
                invalidateSelf();
            }
        });
        animator.start();
    }

    /** From 0 to 2; see the class comment. */
    public Float getTransformationValue() {
        return transformationValue;
    }

    @Override
    public void draw(Canvas canvas) {
        float ratio = transformationValue <= 1f ? transformationValue : 2f - transformationValue;
        if (rtlEnabled) {
            canvas.save();
            canvas.scale(-1f, 1f, 0f, 0f);
            canvas.translate(-getIntrinsicWidth(), 0f);
        }
        drawTopLine(canvas, ratio);
        drawMiddleLine(canvas, ratio);
        drawBottomLine(canvas, ratio);
        if (rtlEnabled) {
            canvas.restore();
        }
    }

    // CustomMaterialMenuDrawable calls the three methods below by name through reflection.

    private void drawTopLine(Canvas canvas, float ratio) {
        drawLine(canvas, 0, ratio);
    }

    private void drawMiddleLine(Canvas canvas, float ratio) {
        drawLine(canvas, 1, ratio);
    }

    private void drawBottomLine(Canvas canvas, float ratio) {
        drawLine(canvas, 2, ratio);
    }

    /** Draws one line at the given ratio between its place in the first and the second state. */
    private void drawLine(Canvas canvas, int line, float ratio) {
        float[] from = LINES[firstState.ordinal()][line];
        float[] to = LINES[secondState.ordinal()][line];
        float opacity = lerp(from[4], to[4], ratio);
        if (opacity <= 0f) {
            return;
        }
        paint.setColor(color);
        paint.setAlpha(Math.round(Color.alpha(color) * (alpha / 255f) * opacity));
        canvas.drawLine(lerp(from[0], to[0], ratio) * density, lerp(from[1], to[1], ratio) * density,
                lerp(from[2], to[2], ratio) * density, lerp(from[3], to[3], ratio) * density, paint);
    }

    private static float lerp(float from, float to, float ratio) {
        return from + (to - from) * ratio;
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(SIZE_DP * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(SIZE_DP * density);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
