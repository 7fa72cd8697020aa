package app.radio;

import android.view.View;

import app.ui.DrawerToggleHelper;
import tw.com.privaza.twradio.GlobalSearchActivity;

/**
 * Click listener of two bars. Kind 0: the toolbar's navigation button opens or closes the drawer
 * (DrawerToggleHelper). Kind 5: the search box's close button empties the query and the results.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public CloseClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Kinds other than 0 and 5 are ignored; owner must be the type the kind expects, or the
        // cast throws.
        if (kind == 0) {
            ((DrawerToggleHelper) owner).toggleDrawer();
        } else if (kind == 5) {
            GlobalSearchActivity activity = (GlobalSearchActivity) owner;
            // Passing false empties the text without submitting it as a new search.
            activity.searchView.setQuery("", false);
            activity.channels.clear();
            activity.adapter.notifyDataSetChanged();
        }
    }
}
