/*
 * Dialog-button handler with two behaviours picked by kind: kind 0 dismisses the dialog, and any
 * other kind finishes the target activity.
 */
package app.ui;

import android.content.DialogInterface;

import tw.com.privaza.twradio.SuggestionChannelActivity;

public final class DialogDismissListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final Object target;

    public DialogDismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                dialog.dismiss();
                break;
            }
            // For these kinds the target must be a SuggestionChannelActivity or the cast throws;
            // kind 0 never reads target, so any value works there.
            default: {
                ((SuggestionChannelActivity) target).finish();
                break;
            }
        }
    }
}
