/*
 * Finds a playable stream address for the radio service and reports back through a Handler, meant
 * to run off the main thread. In mode 0 it sends one OkHttp request to AppPreferences.sourceUrl,
 * built from the stored method, parameters and headers. It then scans a 200 response with the
 * stored regex, keyword and replacement pairs to pick a URL. Depending on parseMode, the result is
 * either written to streamUrl and the what code is sent, or stored as the new sourceUrl and passed
 * on to a further RadioHelper fetch with the same handler and code. Any other mode skips the page
 * request and goes straight to the cookie-and-stream fetch. Inputs and results pass through static
 * AppPreferences fields, so those must be set before run.
 */
package tw.com.privaza.twradio.model;

import android.content.Context;
import android.os.Handler;
import android.support.v4.media.session.j_2;

import app.audiofocus.RadioMessageHandler;
import app.prefs.AppPreferences;
import network.MapCookieJar;
import app.radio.RadioHelper;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.common.util.CollectionUtils;

import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.controller.RadioService;

public final class RadioUrlFetcher implements Runnable {
    public final Context context;
    public final Handler handler;
    /**
     * Message code sent to the handler once a C1 URL is stored; it is also passed on to the
     * follow-up RadioHelper fetches.
     */
    public final int what;

    public RadioUrlFetcher(RadioService context, RadioMessageHandler handler, int i, int i2) {
        this.mode = i2;
        this.context = context;
        this.handler = handler;
        this.what = i;
    }

    /**
     * 0 runs the page request and parse; any other value hands off directly to
     * RadioHelper.fetchCookiesAndStream.
     */
    public final int mode;

    @Override
    public final void run() {
        Context context = this.context;
        int i = this.what;
        int i2 = 0;
        int mode = this.mode;
        Handler handler = this.handler;
        String str;
        switch (mode) {
            case 0:
                String url = AppPreferences.sourceUrl;
                HashMap hashMap = new HashMap();
                try {
                    RequestBody requestBody;
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    long j = 30;
                    TimeUnit timeUnit = TimeUnit.SECONDS;
                    // Connecting gives up after 30 s, and writes and reads after 45 s. A timeout
                    // surfaces as a SocketTimeoutException, which is an InterruptedIOException, so
                    // it takes the interrupt branch in the catch below rather than sending 900.
                    clientBuilder.connectTimeout(j, timeUnit);
                    clientBuilder.writeTimeout(45, timeUnit);
                    clientBuilder.readTimeout(45, timeUnit);
                    // Cleartext spec without TLS versions or cipher suites
                    ConnectionSpec.Builder cleartextBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
                    // MODERN_TLS is a TLS spec, so neither check below throws. The third spec
                    // copies it but allows every TLS version and cipher suite the socket supports.
                    boolean tls = ConnectionSpec.MODERN_TLS.isTls();
                    if (!tls) {
                        throw new IllegalStateException("no TLS versions for cleartext connections");
                    }
                    cleartextBuilder.allEnabledTlsVersions();
                    if (!tls) {
                        throw new IllegalStateException("no cipher suites for cleartext connections");
                    }
                    cleartextBuilder.allEnabledCipherSuites();
                    // OkHttp tries these specs in order and falls back to the next when a
                    // handshake fails.
                    clientBuilder.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, cleartextBuilder.build()));
                    clientBuilder.followSslRedirects(true);
                    clientBuilder.followRedirects(true);
                    clientBuilder.retryOnConnectionFailure(true);
                    clientBuilder.cookieJar(new MapCookieJar(hashMap, 2));
                    OkHttpClient client = clientBuilder.build();
                    // Compared case-insensitively. POSTF sends every requestParams entry as a form
                    // field, POSTJ sends the "json" entry as a JSON body, and any other method
                    // leaves the body null so the request goes out as a GET.
                    if (!AppPreferences.requestMethod.equalsIgnoreCase("POSTF")) {
                        if (!AppPreferences.requestMethod.equalsIgnoreCase("POSTJ")) {
                            requestBody = null;
                        } else {
                            MediaType mediaType = null;
                            try {
                                mediaType = MediaType.get("application/json; charset=utf-8");
                            } catch (IllegalArgumentException unused) {
                            }
                            requestBody = RequestBody.create(mediaType, (String) AppPreferences.requestParams.get("json"));
                        }
                    } else {
                        FormBody.Builder formBuilder = new FormBody.Builder();
                        try {
                            Iterator it = AppPreferences.requestParams.keySet().iterator();
                            while (it.hasNext()) {
                                String str2 = (String) it.next();
                                // Any exception while adding fields discards the whole form, so
                                // the request falls back to a GET.
                                formBuilder.add(str2, (String) AppPreferences.requestParams.get(str2));
                            }
                            requestBody = formBuilder.build();
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            requestBody = null;
                        }
                    }
                    Request.Builder requestBuilder = new Request.Builder();
                    try {
                        // headerNames and headerValues are read as parallel lists by index. An
                        // exception stops the loop but keeps the headers already added.
                        for (int i3 = 0; i3 < AppPreferences.headerNames.size(); i3++) {
                            // The DefaultUserAgent placeholder is replaced by ExoPlayer's
                            // user-agent string built from the app name, and its paired value is
                            // ignored.
                            if (((String) AppPreferences.headerNames.get(i3)).equalsIgnoreCase("DefaultUserAgent")) {
                                String name = Util.getUserAgent(context, context.getString(R.string.app_name));
                                requestBuilder.addHeader("User-Agent", name);
                            } else {
                                String str3 = (String) AppPreferences.headerNames.get(i3);
                                String str4 = (String) AppPreferences.headerValues.get(i3);
                                requestBuilder.addHeader(str3, str4);
                            }
                        }
                    } catch (Exception e8) {
                        System.out.println(e8.getMessage());
                    }
                    if (requestBody != null) {
                        requestBuilder.url(url);
                        requestBuilder.post(requestBody);
                    } else {
                        requestBuilder.url(url);
                    }
                    Response response = client.newCall(requestBuilder.build()).execute();
                    ResponseBody responseBody = response.body();
                    // Only a 200 is parsed. A 403 points streamUrl at the service's
                    // not_available.mp3 without sending any message, and other codes change
                    // nothing.
                    if (response.code() == 200) {
                        String content = responseBody.string();
                        responseBody.close();
                        response.close();
                        Matcher matcher = Pattern.compile(AppPreferences.urlPattern).matcher(content);
                        String str5 = AppPreferences.urlKeyword;
                        // Without a keyword, the first match is taken as is. With one, the last
                        // match containing it wins with its quotes stripped, and url stays null if
                        // no match contains it.
                        if (str5 == null) {
                            if (matcher.find()) {
                                url = matcher.group();
                            }
                        } else {
                            url = null;
                            while (matcher.find()) {
                                String group = matcher.group();
                                if (group.contains(AppPreferences.urlKeyword)) {
                                    url = group.replace("\"", "").replace("'", "");
                                }
                            }
                        }
                        try {
                            if (!(url == null || AppPreferences.urlReplacements == null)) {
                                while (i2 < AppPreferences.urlReplacements.size()) {
                                    url = url.replace((String) AppPreferences.urlReplacements.get(i2), (String) AppPreferences.urlReplacements.get(i2 + 1));
                                    i2 += 2;
                                }
                            }
                        } catch (Exception e9) {
                            e9.printStackTrace();
                        }
                        // If nothing matched, url is null, so trim throws and the outer catch
                        // sends 900.
                        str = url.trim();
                        // The marker test reads sourceUrl before it is overwritten. C2 with the
                        // marker hands off to the cookie fetch, C2 without it decodes the new URL,
                        // and C1 stores the stream URL and signals what. Any other parseMode sends
                        // nothing.
                        if (AppPreferences.parseMode.equals("C2") && AppPreferences.sourceUrl.contains(AppPreferences.redirectMarker)) {
                            AppPreferences.sourceUrl = str;
                            RadioHelper.fetchCookiesAndStream(context, handler, i);
                        } else if (AppPreferences.parseMode.equals("C2")) {
                            AppPreferences.sourceUrl = str;
                            RadioHelper.fetchDecodedUrl(context, str, handler, i);
                        } else if (AppPreferences.parseMode.equals("C1")) {
                            AppPreferences.streamUrl = str.replace("\"", "").replace("'", "");
                            handler.sendEmptyMessage(i);
                        }
                    } else if (response.code() == 403) {
                        AppPreferences.streamUrl = String.format("%s%s", new Object[]{context.getString(R.string.radioserviceServer), "Voice/not_available.mp3"});
                    }
                    // Closing again after a 200 is harmless; any other answer frees its connection here.
                    response.close();
                } catch (Exception e10) {
                    // An interrupted or timed-out call restores the thread's interrupt flag and
                    // reports nothing; every other failure sends 900.
                    if (e10 instanceof InterruptedIOException) {
                        Thread.currentThread().interrupt();
                    } else {
                        e10.printStackTrace();
                        handler.sendEmptyMessage(900);
                    }
                }
                return;
            default:
                // Skips the page request and works from the current AppPreferences state.
                RadioHelper.fetchCookiesAndStream(context, handler, i);
                return;
        }
    }
}
