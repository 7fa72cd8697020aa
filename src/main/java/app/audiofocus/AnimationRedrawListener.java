/*
 * Repaints a DynamicListView on every frame of a ValueAnimator by invalidating it, so the list is
 * redrawn as the animated value changes.
 */
package app.audiofocus;

import android.animation.ValueAnimator;

import tw.com.privaza.twradio.controller.DynamicListView;

/**
 * 動畫重畫
 *
 */
 
public final class AnimationRedrawListener implements ValueAnimator.AnimatorUpdateListener
{
    public final DynamicListView view;

    public AnimationRedrawListener(final DynamicListView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        view.invalidate();
    }
}
