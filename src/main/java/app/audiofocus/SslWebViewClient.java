/*
 * Keeps link navigation inside the WebView and, on a TLS certificate error, asks the user in a
 * dialog whether to go on. The page-start and page-finish overrides only pass through to
 * WebViewClient.
 */
package app.audiofocus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.SslDialogListener;

import tw.com.privaza.twradio.R;

public final class SslWebViewClient extends WebViewClient {
    public final Context context;

    public SslWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedSslError(WebView view,
                                   SslErrorHandler handler,
                                   SslError error) {

        // The primary error picks the message; codes not listed, such as SslError.SSL_DATE_INVALID
        // or SSL_INVALID, get the generic text.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message;
        Context paramContext = context;

        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
                message = "The certificate authority is not trusted.";
                break;
            case SslError.SSL_EXPIRED:
                message = "The certificate has expired.";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "The certificate Hostname mismatch.";
                break;
            case SslError.SSL_NOTYETVALID:
                message = "The certificate is not yet valid.";
                break;
            default:
                message = "SSL Certificate error.";
                break;
        }
        message += " Do you want to continue anyway?";

        builder.setTitle("SSL Certificate Error");
        builder.setMessage(message);
        // One SslDialogListener serves both buttons and is given the handler. WebView keeps the
        // load on hold until proceed() or cancel() is called on that handler.
        DialogInterface.OnClickListener listener = new SslDialogListener(1, this, handler);
        builder.setPositiveButton(paramContext.getString(R.string.button_continue_title), listener);
        builder.setNegativeButton(paramContext.getString(R.string.button_cancel_title), listener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every URL is loaded into this same WebView; returning true tells WebView the navigation
        // was handled here.
        view.loadUrl(url);
        return true;
    }

}
