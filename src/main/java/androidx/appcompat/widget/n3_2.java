package androidx.appcompat.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.audiofocus.AlarmItem;
import app.audiofocus.ChannelType;
import app.prefs.AppPreferences;
import app.ui.ChannelPlayTask;
import tw.com.privaza.twradio.AlarmMainActivity;
import tw.com.privaza.twradio.AlarmSettingActivity;
import tw.com.privaza.twradio.RadioApplication;
import tw.com.privaza.twradio.controller.BaseChannel;
import tw.com.privaza.twradio.controller.DynamicListView;
import tw.com.privaza.twradio.model.FavoriteChannelAdapter;

/**
 * An app listener despite its package. Kind 1: a tap on an alarm row opens the edit screen for
 * that alarm. Kind 2: a tap on a favourite (DynamicListView) plays it, as a tap on a channel does.
 */
public final class n3_2 implements AdapterView.OnItemClickListener {
    public final Object host;
    public final int kind;

    public n3_2(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any failure, such as a position past the list or a host of the other kind, is printed
        // and the tap is ignored.
        try {
            if (kind == 1) {
                AlarmMainActivity activity = (AlarmMainActivity) host;
                AlarmItem alarm = (AlarmItem) activity.al.get(position);
                Intent intent = new Intent(activity, AlarmSettingActivity.class);
                // The alarm is passed to the edit screen as its id under "_id", not as the list
                // position.
                intent.putExtra("_id", alarm.alarmId);
                activity.startActivity(intent);
            } else if (kind == 2) {
                DynamicListView listView = (DynamicListView) host;
                // The row is taken from the adapter's static favourites list, so positions must
                // match that list as shown.
                BaseChannel channel = (BaseChannel) FavoriteChannelAdapter.favoriteChannels.get(position);
                Context ctx = listView.getContext().getApplicationContext();
                // Next/previous step through the favourites from here (1-based, as read there).
                AppPreferences.getPreferenceStore(ctx).putInt(position + 1, "favoritePosition");
                RadioApplication.scheduleReplacing(
                        new ChannelPlayTask(6, ctx, ChannelType.FavoriteChannel, channel.getChannelID()),
                        600, "fragmentItemClickProcess");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
