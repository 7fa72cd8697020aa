/*
 * Runnable that does one of three HTTPS exchanges with the radio service server, picked by the
 * task type given to the constructor. It writes results to the app preference store or to static
 * fields on DatabaseHelper, and may send message codes to an optional handler. Type 0 fetches a
 * pending client message for the first country code, stores its serial and text, and signals 950.
 * Type 1 posts a channel version check, signals 960 when the server's channel version is higher
 * than the stored one, and records an app update hint. Any other type does a GET for the program
 * version and stores channelVersion, ipLocation and youtubePattern.
 */
package tw.com.privaza.twradio.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import app.radio.RadioHelper;
import app.compat.DatabaseHelper;
import app.prefs.AppPreferences;
import net.grandcentrix.tray.PreferenceStore;
import okio.Buffer;
import okio.Okio;
import okio.Source;
import tw.com.privaza.twradio.R;

/**
 * All fields are final and set only in the constructor, so one instance repeats the same task each
 * time it runs.
 */
public final class ServerSyncTask
        implements Runnable {
    /**
     * 0 selects the client message fetch, 1 the version check, and any other value the program
     * version sync.
     */
    public final int taskType;
    public final Context context;
    /**
     * May be null; every send is guarded, so with no handler the results only reach preferences or
     * static fields.
     */
    public final Handler handler;

    @Override
    public final void run() {
        int taskType = this.taskType;
        Handler handler = this.handler;
        Context context = this.context;
        // A switch dispatches by value, so writing default first does not change which case
        // matches.
        switch (taskType) {
            default: {
                HttpsURLConnection httpsURLConnection = null;
                try {
                    // The path is appended directly to the server string resource, so that
                    // resource must end with a slash.
                    String string = "" + context.getResources().getString(R.string.radioserviceServer) + "api/SyncProgramVersion";
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(string);
                    stringBuilder.append("?CountryCode=");
                    // Only the first comma-separated country code is sent; for example "TW,JP"
                    // gives CountryCode=TW.
                    stringBuilder.append(AppPreferences.getCountryCodes(context).split(",")[0]);
                    httpsURLConnection = DatabaseHelper.openConnection(stringBuilder.toString(), "GET");
                    // Any status other than 200 leaves preferences unchanged and sends no message.
                    if (httpsURLConnection.getResponseCode() == 200) {
                        // If reading the body throws, response stays "Fail" and parsing is
                        // skipped; a body that is literally "Fail" is treated the same way.
                        String response = "Fail";
                        try {
                            Source source = Okio.source(httpsURLConnection.getInputStream());
                            Buffer buffer = new Buffer();
                            // Drains the whole stream into the buffer in chunks of up to 8192
                            // bytes until read returns -1 at end of stream.
                            while (source.read(buffer, 8192L) != -1L) {
                            }
                            response = buffer.readUtf8();
                            source.close();
                            buffer.skip(buffer.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!response.equals("Fail")) {
                            // Field 1 is the channel version, 2 the IP location and 3 the YouTube
                            // pattern, and field 0 is ignored; for example "x,12,TW,abc" stores
                            // 12, TW and abc. Fewer than two fields or a non-numeric version
                            // throws, and the outer catch then sends 502.
                            String[] split = response.split(",");
                            int channelVersion = Integer.parseInt(split[1]);
                            PreferenceStore store = AppPreferences.getStore(context);
                            try {
                                store.putInt(channelVersion, "channelVersion");
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            // Optional fields are written only when present; otherwise the stored
                            // values are kept.
                            if (split.length > 2) {
                                AppPreferences.getStore(context).putString("ipLocation", split[2]);
                            }
                            if (split.length > 3) {
                                AppPreferences.getStore(context).putString("youtubePattern", split[3]);
                            }
                        }
                    }
                } catch (UnknownHostException unknownHostException) {
                    // An unknown host is handled separately and does not send 502, unlike other
                    // failures.
                    DatabaseHelper.handleUnknownHost(context);
                    unknownHostException.printStackTrace();
                } catch (Exception e) {
                    // Every other failure, including a malformed body, sends 502 when a handler is
                    // set.
                    if (handler != null) {
                        handler.sendEmptyMessage(502);
                    }
                    e.printStackTrace();
                } finally {
                    // Null when openConnection itself threw, so this guard prevents a
                    // NullPointerException in finally.
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect();
                    }
                }
                break;
            }
            case 1: {
                HttpsURLConnection httpsURLConnection = null;
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("");
                    stringBuilder.append(context.getResources().getString(R.string.radioserviceServer));
                    stringBuilder.append("api/ChannelVerCheck");
                    String string = stringBuilder.toString();
                    String s = AppPreferences.getCountryCodes(context);
                    String token = RadioHelper.buildAzureToken(context);
                    // appendQueryParameter percent-encodes each value, and the result is sent as a
                    // form body such as "countryCode=TW&appid=...&azureToken=...".
                    Uri.Builder builder = new Uri.Builder().appendQueryParameter("countryCode", s.split(",")[0]).appendQueryParameter("appid", packageInfo.packageName).appendQueryParameter("azureToken", token);
                    httpsURLConnection = DatabaseHelper.openConnection(string, "POST");
                    // The encoded query is pure ASCII, so the byte count equals the character
                    // count whatever the default charset.
                    byte[] byArray = builder.build().getEncodedQuery().getBytes();
                    // Set before getOutputStream because request headers cannot be changed once
                    // the body stream is opened.
                    httpsURLConnection.setRequestProperty("Content-Length", String.valueOf((int) byArray.length));
                    OutputStream outputStream = httpsURLConnection.getOutputStream();
                    outputStream.write(byArray);
                    outputStream.flush();
                    // Asking for the response code completes the request with the body written
                    // above.
                    if (httpsURLConnection.getResponseCode() == 200) {
                        String response = "Fail";
                        try {
                            Source source = Okio.source(httpsURLConnection.getInputStream());
                            Buffer buffer = new Buffer();
                            while (source.read(buffer, 8192L) != -1L) {
                            }
                            response = buffer.readUtf8();
                            source.close();
                            buffer.skip(buffer.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!response.equals("Fail")) {
                            // Defaults to 0 when nothing is stored yet, so any positive server
                            // version triggers 960 on a first run.
                            int n = AppPreferences.getStore(context).getInt(0, "channelVersion");
                            // This body is a JSON string literal, unlike the GET reply, so Gson
                            // strips the quotes and escapes before splitting; for example
                            // "\"x,15,TW,2.3.1\"" yields x, 15, TW and 2.3.1.
                            String[] stringArray = new Gson().fromJson(response, String.class).split(",");
                            if (stringArray.length > 2) {
                                AppPreferences.getStore(context).putString("ipLocation", stringArray[2]);
                            }
                            // A parse failure here reaches the outer catch and skips the app
                            // version check, but ipLocation is already saved by then.
                            int n2 = Integer.parseInt(stringArray[1]);
                            System.out.println(n + "," + n2);
                            // Fires only when the server version is strictly greater; this branch
                            // does not write n2 to channelVersion.
                            if (n < n2 && handler != null) {
                                handler.sendEmptyMessage(960);
                            }
                            // appVerHint becomes 2 when the installed version is older than the
                            // server's latest and 1 otherwise. It is left unchanged when the field
                            // is missing or a part is not numeric.
                            if (stringArray.length > 3) {
                                try {
                                    String versionName = packageInfo.versionName;
                                    String latestVersion = stringArray[3];
                                    // pad each version part to two digits so the joined strings compare in order
                                    String[] appParts = versionName.split("\\.");
                                    for (int n3 = 0; n3 < appParts.length; n3++) {
                                        appParts[n3] = String.format(Locale.getDefault(), "%02d", Integer.parseInt(appParts[n3]));
                                    }
                                    // For example "2.3.1" becomes "020301" and "2.10.0" becomes
                                    // "021000", and the first sorts lower. The string comparison
                                    // follows numeric order when both versions have the same
                                    // number of parts and each part is below 100.
                                    String appVersion = String.join("", appParts);
                                    String[] latestParts = latestVersion.split("\\.");
                                    for (int n4 = 0; n4 < latestParts.length; n4++) {
                                        latestParts[n4] = String.format(Locale.getDefault(), "%02d", Integer.parseInt(latestParts[n4]));
                                    }
                                    String latestVersionText = String.join("", latestParts);
                                    System.out.println("--appVar:" + appVersion + "," + latestVersionText + "," + appVersion.compareTo(latestVersionText));
                                    // A negative result means the installed version sorts before
                                    // the latest one, so an update exists.
                                    if (appVersion.compareTo(latestVersionText) < 0) {
                                        PreferenceStore store = AppPreferences.getStore(context);
                                        try {
                                            store.putInt(2, "appVerHint");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        PreferenceStore store = AppPreferences.getStore(context);
                                        try {
                                            store.putInt(1, "appVerHint");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (UnknownHostException unknownHostException) {
                    DatabaseHelper.handleUnknownHost(context);
                    unknownHostException.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect();
                    }
                }
                break;
            }
            case 0: {
                // Computed outside the try, so an exception here escapes this case's catch and
                // leaves run.
                String string = AppPreferences.getCountryCodes(context).split(",")[0];
                HttpsURLConnection httpsURLConnection = null;
                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("");
                    stringBuilder.append(context.getResources().getString(R.string.radioserviceServer));
                    stringBuilder.append("api/ToClientMessage");
                    String url = stringBuilder.toString();
                    String s = RadioHelper.buildAzureToken(context);
                    // Sends the last serial saved for this country. The serial of each received
                    // message is saved below, so the next request carries it.
                    Uri.Builder builder = new Uri.Builder().appendQueryParameter("messageId", "" + AppPreferences.getMessageId(context, string)).appendQueryParameter("countryCode", string).appendQueryParameter("azureToken", s);
                    httpsURLConnection = DatabaseHelper.openConnection(url, "POST");
                    byte[] byArray = builder.build().getEncodedQuery().getBytes();
                    httpsURLConnection.setRequestProperty("Content-Length", String.valueOf((int) byArray.length));
                    OutputStream outputStream = httpsURLConnection.getOutputStream();
                    outputStream.write(byArray);
                    outputStream.flush();
                    if (httpsURLConnection.getResponseCode() == 200) {
                        // Read errors here go straight to the outer catch, so no "Fail" sentinel
                        // is needed.
                        Source source = Okio.source(httpsURLConnection.getInputStream());
                        Buffer buffer = new Buffer();
                        while (source.read(buffer, 8192L) != -1L) {
                        }
                        String str = buffer.readUtf8();
                        source.close();
                        buffer.skip(buffer.size());
                        // Any reply other than "NoClientMessage" must be a JSON array whose first
                        // element is the message.
                        if (!str.equals("NoClientMessage")) {
                            // An empty array or a missing field throws JSONException, caught
                            // below. Fields assigned before the failure, such as the serial, stay
                            // set on DatabaseHelper.
                            JSONObject jsonObject = new JSONArray(str).getJSONObject(0);
                            DatabaseHelper.clientMessageSerial = jsonObject.getInt("SERIAL");
                            DatabaseHelper.clientMessageContent = jsonObject.getString("Context");
                            // read only so that a message without these fields is rejected
                            jsonObject.getString("CountryCode");
                            jsonObject.getString("LST_UPD");
                            String string2 = jsonObject.getString("CountryCode");
                            // Saved under the message's own CountryCode, which can differ from the
                            // code that was requested.
                            AppPreferences.saveMessageId(DatabaseHelper.clientMessageSerial, context, string2);
                            if (handler != null) {
                                // Sent only after the static serial and content are set, so a
                                // receiver can read them.
                                handler.sendEmptyMessage(950);
                            }
                        } else {
                            System.out.println("---NoClientMessage");
                        }
                    }
                } catch (Exception e) {
                    System.out.println("---client message fail: " + e);
                    e.printStackTrace();
                } finally {
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect();
                    }
                }
                break;
            }
        }
    }

    public ServerSyncTask(Context context, Handler handler, int n) {
        this.taskType = n;
        this.context = context;
        this.handler = handler;
    }
}
