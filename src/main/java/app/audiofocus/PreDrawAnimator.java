/*
 * One-shot pre-draw hook for DynamicListView that, after a layout change, slides a row from where
 * it was drawn before into its new position.
 */
package app.audiofocus;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

import tw.com.privaza.twradio.controller.DynamicListView;

public final class PreDrawAnimator implements ViewTreeObserver.OnPreDrawListener {

    public final DynamicListView listView;
    public final ViewTreeObserver observer;
    public final long itemId;
    public final int targetTop;
    public final int offset;

    public PreDrawAnimator(DynamicListView listView, ViewTreeObserver observer,
                           long itemId, int offset, int targetTop) {
        this.listView = listView;
        this.observer = observer;
        this.itemId = itemId;
        this.offset = offset;
        this.targetTop = targetTop;
    }

    @Override
    public boolean onPreDraw() {
        DynamicListView l = this.listView;
        try {
            // The listener is removed first so the animation is set up on a single frame only.
            this.observer.removeOnPreDrawListener(this);
            final View view = l.findViewForId(this.itemId);
            final int deltaY = this.offset;

            // offset is added to the list's scrollOffset before the view position is read.
            l.scrollOffset += deltaY;

            final int startY = view.getTop();
            // Example: targetTop 200 and a new top of 260 give delta -60, so the row is drawn 60
            // px higher and animates down to 0 over 150 ms.
            final int delta = (this.targetTop - startY);

            view.setTranslationY(delta);
            final ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0);
            anim.setDuration(150);
            anim.start();

            return true;
        } catch (Exception e) {
            // Any failure, such as no view for the id, returns false, which cancels the current
            // drawing pass.
            return false;
        }
    }

}
