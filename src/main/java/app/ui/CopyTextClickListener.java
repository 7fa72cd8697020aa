/*
 * A long press copies the now-playing text to the clipboard: the song name if it has non-blank
 * text, otherwise the current program text, trimmed. On success it shows a short toast through the
 * shared RadioApplication.toast slot. A visible toast is cancelled first, so messages do not pile
 * up.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.RadioApplication;

public final class CopyTextClickListener implements View.OnLongClickListener {

    public final MainActivity activity;

    public CopyTextClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        WeakReference handlerRef = MainActivity.handlerRef;

        activity.getClass();
        try {
            CharSequence text = activity.songNameText.getText();
            // Blank means null or only whitespace. The program text is the fallback and gets the
            // same check below, so nothing is copied when both texts are blank.
            if (text == null || text.toString().trim().length() == 0) {
                text = activity.currentProgramText.getText();
            }
            if (text != null && text.toString().trim().length() > 0) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied", text.toString().trim());
                clipboard.setPrimaryClip(clip);
                try {
                    if (RadioApplication.toast != null && RadioApplication.toast.getView() != null) {
                        if (RadioApplication.toast.getView().isShown()) {
                            RadioApplication.toast.cancel();
                        }
                        RadioApplication.toast = null;
                    }
                    RadioApplication.toast = Toast.makeText(activity, "Copied.", Toast.LENGTH_SHORT);
                    RadioApplication.toast.show();
                } catch (Exception exc1) {
                    exc1.printStackTrace();
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        // Returning true marks the long press as handled, even when nothing was copied, so no
        // regular click follows it.
        return true;
    }
}
