package app.ui;

/**
 * What the main screen offers its parts: ad events, and being the drag host of the favourites
 * list.
 */
public interface MainCallbacks extends DragCallback {

    /**
     * Both ad events carry no arguments, so implementers keep any ad state themselves.
     */
    void onAdsReady();

    void onAdsClosed();
}
