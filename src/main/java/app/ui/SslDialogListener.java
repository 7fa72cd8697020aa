/*
 * Dialog button listener with two roles chosen by kind. Kind 0 treats owner as a RecorderFragment,
 * sends message 100 to its handler and posts a RecordingDeleteTask 200 ms later. Every other kind
 * treats sslHandler as a WebView SslErrorHandler, proceeding on the positive button and cancelling
 * on the negative one.
 */
package app.ui;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object sslHandler;

    public SslDialogListener(int kind, Object owner, Object sslHandler) {
        this.kind = kind;
        this.owner = owner;
        this.sslHandler = sslHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (kind) {
            case 0:
                RecorderFragment a = (RecorderFragment) owner;
                a.handler.sendEmptyMessage(100);
                a.handler.postDelayed(new RecordingDeleteTask(16, this),
                        200L);
                break;

            default:
                SslErrorHandler handler = (SslErrorHandler) sslHandler;
                // Buttons other than positive and negative leave the handler untouched.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        handler.proceed();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        handler.cancel();
                        break;
                }
                break;
        }
    }

}
