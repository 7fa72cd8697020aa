package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import tw.com.privaza.twradio.controller.DynamicListView;

/**
 * Listener of the drop animation of a dragged row (kind 1). While the hover image slides back the
 * list takes no touches; at the end the drag is over, as DynamicListView.reset() ends it: the row
 * ids are cleared, the row shows again and the hover image goes.
 */
public final class DropAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final DynamicListView listView;
    public final View targetItem;

    public DropAnimatorListener(int kind, DynamicListView listView, View targetItem) {
        this.kind = kind;
        this.listView = listView;
        this.targetItem = targetItem;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Re-enabled in onAnimationEnd, which Animator also calls after a cancel, so the list does
        // not stay disabled.
        listView.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        DynamicListView list = this.listView;
        // -1 means no row, the state of a list at rest.
        list.itemIdAbove = -1;
        list.itemIdMoving = -1;
        list.itemIdBelow = -1;
        if (targetItem != null) {
            targetItem.setVisibility(View.VISIBLE);
        }
        list.hoverDrawable = null;
        list.setEnabled(true);
        // Redraws so the cleared hover image leaves the screen.
        list.invalidate();
    }
}
