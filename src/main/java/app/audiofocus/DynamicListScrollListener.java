/*
 * Watches a DynamicListView while it scrolls so that a dragged row keeps swapping with its
 * neighbours as the list moves under it. Once scrolling settles, it starts auto-scroll or the
 * drop.
 */
package app.audiofocus;

import android.widget.AbsListView;

import tw.com.privaza.twradio.controller.DynamicListView;

public final class DynamicListScrollListener implements AbsListView.OnScrollListener {
    public final DynamicListView listView;
    public int lastFirstVisibleItem, lastVisibleItemCount;
    public int visibleItemCount, firstVisibleItem;

    public DynamicListScrollListener(DynamicListView view) {
        this.listView = view;
        // -1 means no scroll has been seen yet; the first onScroll copies the current values in,
        // so nothing swaps on that call.
        lastFirstVisibleItem = -1;
        lastVisibleItemCount = -1;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;

        lastFirstVisibleItem = (lastFirstVisibleItem == -1 ? firstVisibleItem : lastFirstVisibleItem);
        lastVisibleItemCount = (lastVisibleItemCount == -1 ? visibleItemCount : lastVisibleItemCount);


        // The top edge moved: while a drag is in progress, the neighbours of the moving item are
        // recomputed and a swap is checked.
        if (firstVisibleItem != lastFirstVisibleItem) {
            if (this.listView.dragging && this.listView.itemIdMoving != -1) {
                this.listView.updateNeighborIds(this.listView.itemIdMoving);
                this.listView.swapItemIfNeeded();
            }
        }

        // The bottom edge (first + count) moved. Both checks can fire on one callback: last 3+5=8
        // and now 4+5=9 run the update and the swap twice.
        if (this.firstVisibleItem + this.visibleItemCount != lastFirstVisibleItem + lastVisibleItemCount) {
            if (listView.dragging && listView.itemIdMoving != -1) {
                listView.updateNeighborIds(listView.itemIdMoving);
                listView.swapItemIfNeeded();
            }
        }

        lastFirstVisibleItem = this.firstVisibleItem;
        lastVisibleItemCount = this.visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // On idle, a pending auto-scroll during a drag comes before dropping the item; with no
        // visible items, neither runs.
        this.listView.pendingUpdates = state;
        if (this.visibleItemCount > 0 && state == SCROLL_STATE_IDLE) {
            if (this.listView.dragging && this.listView.autoScrolling) {
                this.listView.autoScroll();
            } else if (this.listView.dropPending) {
                this.listView.dropItem();
            }
        }
    }
}
