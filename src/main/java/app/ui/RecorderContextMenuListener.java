/*
 * Builds a recording's context menu with three items: id 101 delete, 102 share and 103 rename, in
 * order 1 to 3. Whatever handles the selection has to use these same ids.
 */
package app.ui;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import tw.com.privaza.twradio.R;

public final class RecorderContextMenuListener implements View.OnCreateContextMenuListener {

    @Override
    public final void onCreateContextMenu(ContextMenu menu,
                                          View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(Menu.NONE, 101, 1, R.string.recorder_delete_title);
        menu.add(Menu.NONE, 102, 2, R.string.share_music_file_title);
        menu.add(Menu.NONE, 103, 3, R.string.rename_context_recorder);
    }

}
