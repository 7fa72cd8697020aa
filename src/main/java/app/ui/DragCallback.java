package app.ui;

/**
 * The host of the favourites page's drag-to-reorder list (DynamicListView.setCallback).
 */
public interface DragCallback {
}
