/*
 * Asks the radio service for the full current channel, favorite and program lists, writes them
 * into the local SQLite database, then signals a Handler. run gathers device fields cached as
 * statics on DatabaseHelper plus the stored favorite stations, serializes them with Gson into two
 * request objects, encodes each, and posts them with a token as a form-style body to
 * api/LastUpdateV2. On HTTP 200 the reply is parsed as CheckLast and applied in one transaction:
 * deleteAllChannels runs and each received channel is inserted, favorites are saved or deleted one
 * by one, and the ChannelProgram table is emptied and refilled. The Handler gets message 301 after
 * a 200 reply is handled and 302 on every path, always last.
 */
package tw.com.privaza.twradio.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import app.radio.RadioHelper;
import app.util.FavoriteChannelStore;
import net.grandcentrix.tray.PreferenceStore;
import program.ProgramDao;
import app.prefs.AppPreferences;
import app.compat.DatabaseHelper;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;
import tw.com.privaza.twradio.WelcomeActivity;
import tw.com.privaza.twradio.controller.CheckLast;
import tw.com.privaza.twradio.controller.FavoriteChannel;
import tw.com.privaza.twradio.controller.RadioChannel;

public final class LastUpdateRunnable
  implements Runnable
{
  /**
   * Supplies resources, preferences and the database to run; a null context throws at the
   * package-name lookup at the latest, which the outer catch logs before 302 is sent.
   */
  public final Context context;
  public final Handler handler;
  
  public LastUpdateRunnable(Context paramContext, Handler paramHandler)
  {
    this.context = paramContext;
    this.handler = paramHandler;
  }
  
  @Override
  public final void run()
  {
    Handler handler = this.handler;
    Context context = this.context;
    HttpsURLConnection connection = null;
    try
    {
      String deviceSerial = DatabaseHelper.deviceSerial;
      // Only the serial triggers the reload, but lang, country, version, account and app version
      // are read afterwards, so they also see whatever updateUserData stored.
      if ((deviceSerial == null) && (context != null))
      {
        // device info is not loaded yet
        WelcomeActivity.updateUserData(context);
        deviceSerial = DatabaseHelper.deviceSerial;
      }
      String lang = DatabaseHelper.lang;
      String country = DatabaseHelper.country;
      int deviceVersion = DatabaseHelper.deviceVersion;
      String masterAccount = DatabaseHelper.masterAccount;
      String azureToken = RadioHelper.buildAzureToken(context);
      String appVersion = DatabaseHelper.appVersion;
      Gson gson = new Gson();
      RequestPostData channelData = new RequestPostData(context);
      channelData.setLang(lang);
      channelData.setCountry(country);
      channelData.setDeviceSerial(deviceSerial);
      channelData.setDeviceVersion(deviceVersion);
      channelData.setMasterAccount(masterAccount);
      channelData.setSelectCountry(AppPreferences.getSelectCountry(context));
      // Takes the fourth dot-separated segment of the package name, e.g. a.b.c.d gives d; fewer
      // than four segments throws ArrayIndexOutOfBoundsException, so nothing is posted and only
      // 302 is sent.
      channelData.setAppName(context.getPackageName().split("\\.")[3]);
      channelData.setAppVersion(appVersion);
      ArrayList<String> stations = new ArrayList<>();
      // Fills the passed list in place; it becomes the stations field of the favorite request.
      FavoriteChannelStore.loadFavoriteStations(context, stations);
      RequestFavoritePostData favoriteData = new RequestFavoritePostData(context);
      favoriteData.setStations(stations);
      String channelJson = gson.toJson(channelData);
      String favoriteJson = gson.toJson(favoriteData);
      String channelPostData = RadioHelper.encodePostData(context, channelJson);
      String favoritePostData = RadioHelper.encodePostData(context, favoriteJson);
      StringBuilder urlBuilder = new StringBuilder(context.getResources().getString(R.string.radioserviceServer));
      urlBuilder.append("api/LastUpdateV2");
      String url = urlBuilder.toString();
      Uri.Builder localBuilder = new Uri.Builder();
      // Uri.Builder only percent-encodes the three values into name=value pairs joined by &, which
      // become the POST body rather than part of the URL.
      localBuilder.appendQueryParameter("channelPostData", channelPostData).appendQueryParameter("favoritePostData", favoritePostData).appendQueryParameter("azureToken", azureToken);
      connection = DatabaseHelper.openConnection(url, "POST");
      byte[] postBytes = localBuilder.build().getEncodedQuery().getBytes();
      // The encoded query is ASCII, so its byte count equals its length; the header is set before
      // getOutputStream because request properties cannot change once the body is opened.
      connection.setRequestProperty("Content-Length", String.valueOf(postBytes.length));
      OutputStream outputStream = connection.getOutputStream();
      outputStream.write(postBytes);
      outputStream.flush();
      // Any other status skips the database, so only 302 reaches the handler.
      if (connection.getResponseCode() == 200)
      {
        SQLiteDatabase database = DatabaseHelper.openDatabase(context);
        // Keeps response non-null for the contains checks; an IOException from reading goes to the
        // general catch, not the JSON one.
        String response = "noData";
        try
        {
          ContentValues mContentv = new ContentValues();
          Type type = new TypeToken<CheckLast>() {}.getType();
          InputStream read = connection.getInputStream();
          response = RadioHelper.readText(read);
          read.close();
          // A non-JSON body throws JsonSyntaxException before beginTransaction. endTransaction in
          // the finally block is then skipped, as no transaction is open.
          CheckLast readJson = (CheckLast)gson.fromJson(response, type);
          // Everything from here to setTransactionSuccessful commits together; any exception
          // before that rolls all of it back in the finally block.
          database.beginTransaction();
          // A null list leaves the channel table and check date as they are; an empty list deletes
          // every channel and still stores the new date.
          if (readJson.getStations() != null)
          {
            DatabaseHelper.deleteAllChannels(database);
            for (RadioChannel channel : readJson.getStations())
            {
              DatabaseHelper.insertChannel(database, mContentv, channel);
            }
            String stationLastUpdate = readJson.getStationLastUpdate();
            PreferenceStore preferenceStore = AppPreferences.getPreferenceStore(context);
            try
            {
              // A failed preference write is only logged and does not abort the transaction.
              preferenceStore.putString("channelCheckDate", stationLastUpdate);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          if (readJson.getFavorites() != null)
          {
            for (FavoriteChannel favorite : readJson.getFavorites())
            {
              // A name containing "(F" deletes the favorite by ID instead of saving it; a null
              // name throws and rolls back the sync.
              if (favorite.getChannelName().contains("(F"))
              {
                FavoriteChannelStore.deleteFavorite(database, favorite.getChannelID());
                continue;
              }
              FavoriteChannelStore.saveFavorite(database, mContentv, favorite);
            }
            // This preference write is outside SQLite, so it stays even if a later step rolls the
            // database back.
            AppPreferences.setFavoriteLastUpdate(context, readJson.getFavoriteLastUpdate());
          }
          if (readJson.getPrograms() != null)
          {
            // make sure the program table exists and starts empty
            try
            {
              try
              {
                database.execSQL("create table if not exists ChannelProgram(ChannelID nvarchar(30) primary key)");
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
              finally
              {
                System.out.println("---invoke initTable");
              }
              // The delete runs even if create failed; its own failure is logged and the IDs below
              // are still added.
              database.execSQL("delete from ChannelProgram");
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
            for (String channelId : readJson.getPrograms())
            {
              ProgramDao.addChannel(database, channelId);
            }
          }
          database.setTransactionSuccessful();
          // Cleared only after every step succeeded, so one good sync undoes an earlier
          // token-invalid flag.
          AppPreferences.setTokenInvalid(context, false);
        }
        catch (JsonSyntaxException e)
        {
          // the server answers with plain text when the request is rejected
          if (response.contains("token invalid"))
          {
            RadioApplication.showLongToast(context, R.string.phone_time_incurr);
            AppPreferences.setTokenInvalid(context, true);
          }
          else if (response.contains("data invalid"))
          {
            System.out.println("data invalid: " + response);
          }
          else
          {
            System.out.println("other invalid: " + response);
          }
          e.printStackTrace();
        }
        catch (Exception e)
        {
          // Covers read errors and null fields in the reply; the transaction was not marked
          // successful, so endTransaction rolls it back.
          e.printStackTrace();
        }
        finally
        {
          // Guarded because a parse or read failure leaves no transaction open.
          if (database.inTransaction()) database.endTransaction();
          database.close();
        }
        // Sent for every 200 reply, whether its content was applied, rejected or failed.
        Message message = new Message();
        message.what = 301;
        message.arg1 = 14;
        handler.sendMessage(message);
      }
    }
    catch (UnknownHostException e)
    {
      // Reached when the host cannot be resolved while connecting or writing; every other failure
      // is only logged.
      DatabaseHelper.handleUnknownHost(context);
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Null when the failure came before openConnection returned.
      if (connection != null)
      {
        connection.disconnect();
      }
      // Runs on every path, after 301 when that was sent.
      handler.sendEmptyMessage(302);
    }
  }
}
