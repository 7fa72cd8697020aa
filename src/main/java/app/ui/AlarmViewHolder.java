/*
 * Holds the views of one alarm row (time, toggle switch, icon, label and description) as open
 * fields, with no logic of its own.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public final class AlarmViewHolder {

    public TableLayout tableLayout;
    public TextView minuteView;
    public TextView hourView;
    public SwitchCompat toggleSwitch;
    public ImageView iconView;
    public TextView labelView;
    public TextView descView;
}
