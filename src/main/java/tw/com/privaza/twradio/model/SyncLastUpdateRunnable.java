/*
 * Sends the same device and favorite request as LastUpdateRunnable, but to api/SyncLastUpdate, and
 * applies the reply as per-row changes rather than a full reload. run builds and encodes the two
 * Gson requests, posts them with a token as a form-style body, and on HTTP 200 parses the reply as
 * CheckLast inside one SQLite transaction. Stations with state 1 are updated or inserted and
 * others deleted with their program entry; favorites are saved or deleted; program entries come
 * from each row's hasProgram value instead of a separate list. The Handler gets 301 after a 200
 * reply is handled and 302 always last.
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

public final class SyncLastUpdateRunnable
  implements Runnable
{
  /**
   * Needed for resources, preferences and the database; a null context throws at the package-name
   * lookup at the latest, ending in the outer catch.
   */
  public final Context context;
  public final Handler handler;
  
  public SyncLastUpdateRunnable(Context paramContext, Handler paramHandler)
  {
    this.context = paramContext;
    this.handler = paramHandler;
  }
  
  @Override
  public final void run()
  {
    Handler handler = this.handler;
    Context context = this.context;
    // Printed to standard output on each run, before any network work.
    System.out.println("---syncLastUpdateRunnable");
    HttpsURLConnection connection = null;
    try
    {
      String deviceSerial = DatabaseHelper.deviceSerial;
      if ((deviceSerial == null) && (context != null))
      {
        // device info is not loaded yet
        WelcomeActivity.updateUserData(context);
        // The remaining device fields are read after this call too, so they also pick up what
        // updateUserData stored.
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
      // Index 3 is the fourth dot-separated segment, e.g. a.b.c.d gives d; shorter package names
      // throw and only 302 is sent.
      channelData.setAppName(context.getPackageName().split("\\.")[3]);
      channelData.setAppVersion(appVersion);
      ArrayList<String> info = new ArrayList<>();
      // The list is filled in place and sent as the favorite request's stations.
      FavoriteChannelStore.loadFavoriteStations(context, info);
      RequestFavoritePostData favoriteData = new RequestFavoritePostData(context);
      favoriteData.setStations(info);
      String channelJson = gson.toJson(channelData);
      String favoriteJson = gson.toJson(favoriteData);
      String channelPostData = RadioHelper.encodePostData(context, channelJson);
      String favoritePostData = RadioHelper.encodePostData(context, favoriteJson);
      StringBuilder urlBuilder = new StringBuilder(context.getResources().getString(R.string.radioserviceServer));
      urlBuilder.append("api/SyncLastUpdate");
      String url = urlBuilder.toString();
      Uri.Builder localBuilder = new Uri.Builder();
      // The three encoded values form the POST body as name=value pairs joined by &, not the URL.
      localBuilder.appendQueryParameter("channelPostData", channelPostData).appendQueryParameter("favoritePostData", favoritePostData).appendQueryParameter("azureToken", azureToken);
      connection = DatabaseHelper.openConnection(url, "POST");
      byte[] postBytes = localBuilder.build().getEncodedQuery().getBytes();
      // Set before the output stream opens, since headers are fixed once writing starts; the
      // encoded text is ASCII, so byte and character counts match.
      connection.setRequestProperty("Content-Length", String.valueOf(postBytes.length));
      OutputStream localOutputStream = connection.getOutputStream();
      localOutputStream.write(postBytes);
      localOutputStream.flush();
      // Other statuses skip all database work and message 301.
      if (connection.getResponseCode() == 200)
      {
        SQLiteDatabase database = DatabaseHelper.openDatabase(context);
        // Lets the JSON catch test the text even if reading threw first.
        String response = "noData";
        try
        {
          ContentValues contentValues = new ContentValues();
          Type type = new TypeToken<CheckLast>() {}.getType();
          InputStream read = connection.getInputStream();
          response = RadioHelper.readText(read);
          read.close();
          CheckLast readJson = (CheckLast)gson.fromJson(response, type);
          // Started only after parsing succeeds, so a non-JSON reply never opens a transaction;
          // all row changes commit together or not at all.
          database.beginTransaction();
          // A null list changes no channels and keeps the old check date; an empty list changes no
          // rows but still stores the new date.
          if (readJson.getStations() != null)
          {
            for (RadioChannel channel : readJson.getStations())
            {
              // Example: state 1 updates or inserts the row; state 0 or any other value deletes
              // the channel and its ChannelProgram entry.
              if (channel.getChannelState() == 1)
              {
                // insert the channel when no existing row was updated
                if (DatabaseHelper.updateRadioChannel(database, contentValues, channel) < 1) {
                  DatabaseHelper.insertChannel(database, contentValues, channel);
                }
              }
              else
              {
                DatabaseHelper.deleteChannel(database, channel);
                ProgramDao.deleteChannel(database, channel.getChannelID());
              }
              // Only a kept channel with programs gets its program entry. A null hasProgram value
              // throws, which rolls back the whole sync.
              if (channel.getChannelState() == 1 && !channel.getHasProgram().equalsIgnoreCase("None")) {
                // hasProgram "NONE" or "none" also skips, since the test ignores case; any other
                // text adds the ID.
                ProgramDao.addChannel(database, channel.getChannelID());
              }
            }
            String stationLastUpdate = readJson.getStationLastUpdate();
            PreferenceStore preferenceStore = AppPreferences.getPreferenceStore(context);
            try
            {
              // Failure is logged without aborting the transaction.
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
              // A name containing "(F" removes the favorite by ID; otherwise it is saved with the
              // shared ContentValues.
              if (favorite.getChannelName().contains("(F")) {
                FavoriteChannelStore.deleteFavorite(database, favorite.getChannelID());
              }
              else
              {
                FavoriteChannelStore.saveFavorite(database, contentValues, favorite);
              }
              // Runs after either branch, whether the favorite was deleted or saved; a null value
              // throws and rolls back everything.
              if (!favorite.getHasProgram().equalsIgnoreCase("None")) {
                ProgramDao.addChannel(database, favorite.getChannelID());
              }
            }
            String readJsonGet = readJson.getFavoriteLastUpdate();
            // Stored in preferences outside SQLite, so it persists even if a later step rolls
            // back.
            AppPreferences.setFavoriteLastUpdate(context, readJsonGet);
          }
          database.setTransactionSuccessful();
          // Reached only after all rows are applied, so a good sync clears an earlier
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
          // Read errors and null fields land here; without setTransactionSuccessful the finally
          // block rolls back.
          e.printStackTrace();
        }
        finally
        {
          // Guarded because failures before beginTransaction leave no transaction open.
          if (database.inTransaction()) database.endTransaction();
          database.close();
        }
        // Sent for every 200 reply, applied or not.
        Message message = new Message();
        message.what = 301;
        message.arg1 = 14;
        handler.sendMessage(message);
      }
    }
    catch (UnknownHostException e)
    {
      // Only a DNS failure while connecting or writing gets this extra handling; other errors are
      // just logged.
      DatabaseHelper.handleUnknownHost(context);
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
      // Always sent, after 301 when that was sent.
      handler.sendEmptyMessage(302);
    }
  }
}
