/*
 * Time picker callback that only prints the chosen hour and minute to standard output and changes
 * no state.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

public final class TimeSetLogger implements TimePickerDialog.OnTimeSetListener {

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        System.out.println("--- hourOfDay: " + hourOfDay + " ,minute: " + minute);
    }
}
