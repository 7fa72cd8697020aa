/*
 * Carries the recorder fragment, the name field and the long-pressed list position from the rename
 * dialog into the rename work, which reads all three.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.EditText;

public final class RenameDialogClickListener implements DialogInterface.OnClickListener {
    public final RecorderFragment fragment;
    public final AdapterView.AdapterContextMenuInfo menuInfo;
    public final EditText nameInput;

    public RenameDialogClickListener(RecorderFragment recorderFragment, EditText editText, AdapterView.AdapterContextMenuInfo adapterContextMenuInfo) {
        fragment = recorderFragment;
        nameInput = editText;
        menuInfo = adapterContextMenuInfo;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        RecorderFragment recorderFragment = fragment;
        recorderFragment.handler.sendEmptyMessage(100);
        // Message 100 is queued at once and the task runs at least 200 ms later on the same
        // handler, so 100 is handled before the rename starts; the task always ends by sending
        // 101.
        recorderFragment.handler.postDelayed(new RenameFileTask(this), 200L);
    }
}
