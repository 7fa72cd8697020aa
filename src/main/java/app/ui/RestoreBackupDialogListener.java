/*
 * Handles a button of a restore-backup dialog, with the action fixed by the mode given at
 * construction. Mode 0 just closes the restore screen, mode 1 sends message 8002 through
 * MainActivity and leaves the screen open, and any other mode starts WelcomeActivity with three
 * added intent flags before closing this screen.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.RestoreBackupFileActivity;
import tw.com.privaza.twradio.WelcomeActivity;

public final class RestoreBackupDialogListener implements DialogInterface.OnClickListener {
    public final RestoreBackupFileActivity activity;
    public final int mode;

    public RestoreBackupDialogListener(RestoreBackupFileActivity restoreBackupFileActivity, int mode) {
        this.mode = mode;
        this.activity = restoreBackupFileActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        RestoreBackupFileActivity restoreBackupFileActivity = this.activity;
        switch (mode) {
            default: {
                Intent intent = new Intent(restoreBackupFileActivity, WelcomeActivity.class);
                intent.addFlags(67108864);
                intent.addFlags(32768);
                intent.addFlags(268435456);
                restoreBackupFileActivity.startActivity(intent);
                // Finishing after startActivity closes the restore screen once the welcome screen
                // has been launched.
                restoreBackupFileActivity.finish();
                break;
            }
            case 0: {
                restoreBackupFileActivity.finish();
                break;
            }
            case 1: {
                // Nothing is finished here, so the restore screen stays up.
                MainActivity.sendHandlerMessage(8002);
            }
        }
    }
}
