/*
 * Prints a line to standard output when the time picker dialog is shown, and does nothing else.
 */
package app.ui;

import android.content.DialogInterface;

public final class TimePickerShowListener implements DialogInterface.OnShowListener {

    @Override
    public final void onShow(DialogInterface dialog) {
        System.out.println("---TimePickerDialog showing");
    }

}
