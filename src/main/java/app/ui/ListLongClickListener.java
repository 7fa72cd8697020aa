/*
 * Long-press handler for two kinds of list, chosen by kind: kind 0 asks whether to delete an alarm
 * from AlarmMainActivity's list, and every other kind starts a drag in a DynamicListView by
 * setting the list's drag state fields (moving item id, hover drawable, dragging flag, neighbor
 * ids and auto-scroll request). Each branch returns true, so the long press is always consumed.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import app.audiofocus.AlarmItem;
import app.audiofocus.ThemeHelper;
import tw.com.privaza.twradio.AlarmMainActivity;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.controller.DynamicListView;

public final class ListLongClickListener implements AdapterView.OnItemLongClickListener {

    public final int kind;

    /**
     * Typed as KeyEvent.Callback, which both activities and views implement, so one field can hold
     * either; each branch casts it to the type it expects.
     */
    public final KeyEvent.Callback target;

    public ListLongClickListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onItemLongClick(final AdapterView parent, final View view, final int position, long id) {
        int kind = this.kind;
        KeyEvent.Callback callback = this.target;

        switch (kind) {
            case 0: {
                AlarmMainActivity activity = (AlarmMainActivity) callback;

                int themeId = ThemeHelper.getThemeResId(activity);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeId);
                builder.setTitle(R.string.app_name);
                builder.setIcon(2131230998);
                // The row's hour and minute strings are parsed so they can be zero padded, so "7"
                // and "5" show as 07:05 above the delete message; a non-numeric value throws
                // NumberFormatException.
                AlarmItem alarmItem1 = (AlarmItem) activity.al.get(position);
                int hour = Integer.parseInt(alarmItem1.hour);
                int minute = Integer.parseInt(alarmItem1.minute);
                String tempStr2 = activity.getResources().getString(R.string.alarm_delete_message);
                builder.setMessage(String.format("%02d:%02d%n%n%s", hour, minute, tempStr2));
                // The same AlarmDeleteListener, which gets this listener and the row position, is
                // attached to both the No and Yes buttons.
                AlarmDeleteListener alarmDeleteListener = new AlarmDeleteListener(this, position);
                builder.setNegativeButton((android.R.string.no), alarmDeleteListener);
                builder.setPositiveButton((android.R.string.yes), alarmDeleteListener);
                builder.show();
                return true;
            }
            default: {
                DynamicListView activity = (DynamicListView) callback;
                try {
                    // The dragged item is located from the list's last recorded down point, not
                    // from the position argument, and the scroll offset starts again at 0.
                    activity.scrollOffset = 0;

                    int itemPosition = activity.pointToPosition
                            (activity.downX, activity.downY);

                    // getChildAt takes an index among the visible children, so the adapter
                    // position is shifted by the first visible one; position 12 with 10 first
                    // visible gives child 2.
                    int childIndex = itemPosition - activity.getFirstVisiblePosition();

                    View v = activity.getChildAt(childIndex);

                    activity.itemIdMoving = activity.getAdapter().getItemId(itemPosition);
                    activity.hoverDrawable = DynamicListView.createHoverDrawable(activity, v);
                    // The real row is hidden while the hover drawable stands in for it during the
                    // drag.
                    v.setVisibility(View.INVISIBLE);
                    activity.dragging = true;

                    activity.updateNeighborIds
                            (activity.itemIdMoving);

                    activity.autoScrollRequested = true;
                } catch (Exception e) {
                    // If the down point lies on no item, pointToPosition returns INVALID_POSITION
                    // and the lookups above can throw; the exception is only logged and the press
                    // is still consumed.
                    e.printStackTrace();
                }
                return true;
            }
        }
    }
}
