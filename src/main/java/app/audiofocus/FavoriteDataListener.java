package app.audiofocus;

/**
 * An adapter whose rows a DynamicListView can drag: it reloads its favourite rows from the store.
 * DynamicListView refuses any other adapter.
 */
public interface FavoriteDataListener {

    /**
     * Reloads from the store, so the rows show what was last saved there.
     */
    void refreshFavoriteItems();
}
