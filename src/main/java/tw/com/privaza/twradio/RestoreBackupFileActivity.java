/*
 * Restores favourite channels from a backup file passed as the intent's data URI. It reads the
 * file at the URI path, decrypts the text with AESCrypt, and splits it into records on a
 * full-width vertical bar and into fields on commas. Each channel whose ID FavoriteChannelStore
 * does not already hold is then inserted. The outcome is shown in an alert dialog whose button is
 * handled by RestoreBackupDialogListener with a mode number.
 */
package tw.com.privaza.twradio;

import app.util.FavoriteChannelStore;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.scottyab.aescrypt.AESCrypt;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;

import app.ui.RestoreBackupDialogListener;

import tw.com.privaza.twradio.controller.FavoriteChannel;

import app.audiofocus.ThemeHelper;

public class RestoreBackupFileActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_restore_backup_file);
        int theme = ThemeHelper.getThemeResId(this);
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this, theme);
        dlgAlert.setTitle(R.string.app_name);
        dlgAlert.setIcon(2131230889);
        ArrayList<FavoriteChannel> list = new ArrayList<FavoriteChannel>();
        // Mode 0 is the button used when the restore fails.
        dlgAlert.setNegativeButton(android.R.string.ok, new RestoreBackupDialogListener(this, 0));
        Intent intent = getIntent();
        Uri u = intent.getData();
        String path = u.getPath();
        // Paths shorter than 20 characters are rejected; for example, "/sdcard/a.bak" has 13
        // characters and gets the failure dialog.
        if ((path == null) || (path.length() < 20)) {
            dlgAlert.setMessage(getResources().getString(R.string.restore_fail));
            dlgAlert.show();
        } else {
            TextView out = (TextView) this.findViewById(R.id.textOutput);
            out.setText(path);
            try {
                // The URI path is opened directly as a local file path.
                FileInputStream fis = new FileInputStream(path);
                byte[] buf = new byte[256];
                int rl;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Reads in 256-byte chunks until read returns -1 at end of file.
                while ((rl = fis.read(buf)) != -1) {
                    bytes.write(buf, 0, rl);
                }
                fis.close();
                // The file bytes are decoded as UTF-8 before decryption; input that does not
                // decrypt throws and ends in the failure dialog.
                String strFav = AESCrypt.decrypt("P@ssw0rd", bytes.toString("UTF-8"));
                // The record separator is the full-width vertical bar, not the ASCII '|'; it is
                // not a regex symbol, so split treats it as a literal.
                String strSplit = '｜' + "";
                String[] sArray;
                sArray = strFav.split(strSplit);
                strSplit = ",";
                for (String str : sArray) {
                    String[] stArray;
                    stArray = str.split(strSplit);
                    FavoriteChannel c = new FavoriteChannel();
                    // Each record needs six comma fields, for example "TW,News,123,Name,url,R"; a
                    // shorter record throws ArrayIndexOutOfBoundsException before any channel has
                    // been inserted.
                    c.setCountryCode(stArray[0]);
                    c.setCategoryName(stArray[1]);
                    c.setChannelID(stArray[2]);
                    c.setChannelName(stArray[3]);
                    c.setChannelMMS(stArray[4]);
                    c.setChannelType(stArray[5]);
                    list.add(c);

                }
                bytes.close();
                fis.close();
                // Inserts start only after every record has parsed, and channels whose ID already
                // exists are skipped.
                for (FavoriteChannel c : list) {
                    if (FavoriteChannelStore.findFavorite(this.getApplicationContext(), c
                            .getChannelID()) == null) {
                        FavoriteChannelStore.insertFavorite(this.getApplicationContext(), c);
                    }
                }
                dlgAlert.setMessage(R.string.restore_success_restart);
                dlgAlert.setNegativeButton(android.R.string.ok, new RestoreBackupDialogListener(this, 1));
                dlgAlert.setNegativeButton(android.R.string.ok, new RestoreBackupDialogListener(this, 2));
                dlgAlert.show();
            } catch (Exception ex) {
                ex.printStackTrace();
                // The failure text has the exception message appended on a new line.
                dlgAlert.setMessage(getResources().getString(R.string.restore_fail) + "\r\n" + ex.getMessage());
                dlgAlert.show();

            } catch (Throwable ex) {
                // Errors that are not Exceptions are only printed, and no dialog is shown.
                ex.printStackTrace();
            }

        }
    }
}
