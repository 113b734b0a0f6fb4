package pl.wm.coreguide.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay that fills itself with a colour by growing a circle from a point (reveal) and empties
 * itself by shrinking the circle back to a point (hide).
 */
public class CircularRevealView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float radius;

    public CircularRevealView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Grows a circle of the colour from startRadius around (x, y) until it covers the whole view.
     */
    public void reveal(int x, int y, int color, int startRadius, long duration, Animator.AnimatorListener listener) {
        paint.setColor(color);
        animateRadius(x, y, startRadius, farthestCorner(x, y), duration, listener);
    }

    /**
     * Shrinks the circle around (x, y) from the whole view down to endRadius, then switches the
     * circle to the given colour (0 is transparent, so nothing is left).
     */
    public void hide(int x, int y, final int color, int endRadius, long duration, Animator.AnimatorListener listener) {
        ValueAnimator animator = animateRadius(x, y, farthestCorner(x, y), endRadius, duration, listener);
        animator.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                paint.setColor(color);
                invalidate();
            }
        });
    }

    private ValueAnimator animateRadius(int x, int y, float from, float to, long duration, Animator.AnimatorListener listener) {
        centerX = x;
        centerY = y;
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        return animator;
    }

    private float farthestCorner(int x, int y) {
        float dx = Math.max(x, getWidth() - x);
        float dy = Math.max(y, getHeight() - y);
        return (float) Math.hypot(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
