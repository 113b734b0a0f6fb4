package pl.wm.coreguide.view;

import android.animation.Animator;

/**
 * Animator listener for callers that only need the end of an animation.
 */
public abstract class AnimationEndListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
