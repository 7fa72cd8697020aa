/*
 * Hands file downloads started in a WebView to the system DownloadManager, which saves them in the
 * public Downloads folder.
 */
package app.audiofocus;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import tw.com.privaza.twradio.R;

public final class DownloadStarter implements DownloadListener {

	public final Context context;

	public DownloadStarter(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
        Context context1 = context;
		try {
			// Cookies for the URL and the page's user agent are copied onto the request so the
			// server sees the same session as the WebView. The request may use metered and roaming
			// networks.
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.allowScanningByMediaScanner();
			request.setAllowedOverMetered(true);
			request.setVisibleInDownloadsUi(false);
			request.setAllowedOverRoaming(true);
			request.setMimeType(mimetype);
			String cookies = CookieManager.getInstance().getCookie(url);
			request.addRequestHeader("cookie", cookies);
			request.addRequestHeader("User-Agent", userAgent);
			request.setDescription(context1.getString(R.string.please_wait));
			String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
			// The file name is guessed from the URL, Content-Disposition and MIME type. A
			// notification shows progress and stays after completion, while the entry is hidden
			// from the Downloads UI.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
			DownloadManager dm;
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			dm = (DownloadManager) context1.getSystemService(Context.DOWNLOAD_SERVICE);
			// enqueue only queues the job; the download runs in the system service after this
			// method returns.
			dm.enqueue(request);
			System.out.println("--------begin download");
		} catch (Exception e) {
			e.printStackTrace();
			// A download that cannot be queued tells the user why.
			tw.com.privaza.twradio.RadioApplication.showLongToastText(context1, e.getMessage());
		}
	}

}
