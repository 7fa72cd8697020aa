/*
 * Confirms deletion of one alarm from a dialog. On the positive button it removes the item from
 * the AlarmMainActivity list and cancels every scheduled alarm category. It then deletes the
 * matching row from the Alarm table, re-sorts and refreshes the list, and finally has
 * AlarmSettingActivity recompute the next alarm. Any other button does nothing.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;

import app.audiofocus.AlarmItem;
import app.compat.DatabaseHelper;
import tw.com.privaza.twradio.AlarmMainActivity;
import tw.com.privaza.twradio.AlarmSettingActivity;
import tw.com.privaza.twradio.R;

public final class AlarmDeleteListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick (DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AlarmMainActivity activity = (AlarmMainActivity) owner.target;
            AlarmItem item = (AlarmItem) activity.al.get(alarmId);
            activity.al.remove(item);
            // cancel all alarm
            String[] categoryArray = activity.getResources().getStringArray(R.array.alarmCategory);
            AlarmSettingActivity.cancelAllAlarms(activity.getApplicationContext(), categoryArray);
            // delete in db
            Context dbCtx = activity.getApplicationContext();
            // The database key comes from the item itself, which is distinct from the list
            // position held in the field of the same name.
            int alarmId = item.alarmId;
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.openAlarmDatabase(dbCtx);
                long rn = db.delete("Alarm", "_id=?",
                        new String[]{String.valueOf(alarmId)});
                System.out.println("alarm delete result:" + rn);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The database is closed even when the delete throws; a failed open leaves db
                // null, so nothing is closed.
                if (db != null) db.close();
            }
            Collections.sort(activity.al);
            // The adapter may not exist yet, in which case the whole list is built instead of
            // notified.
            if (activity.myAdapter == null) {
                activity.initAlarmList();
            } else {
                activity.myAdapter.notifyDataSetChanged();
            }
            AlarmSettingActivity.updateNextAlarm(activity.getApplicationContext(), categoryArray);
        }
    }

    public final ListLongClickListener owner;
    /**
     * Position of the alarm in the activity's al list, used only as an index, not as the database
     * _id.
     */
    public final int alarmId;

    public AlarmDeleteListener(final ListLongClickListener owner,
                        final int alarmId) {
        this.owner = owner;
        this.alarmId = alarmId;
    }
}
