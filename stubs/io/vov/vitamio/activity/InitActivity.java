package io.vov.vitamio.activity;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Stand-in for Vitamio's InitActivity (Vitamio is not served): the screen that unpacked Vitamio's
 * native libraries before handing on to the activity named in its "package" and "className"
 * extras. The stand-in has nothing to unpack; it only holds the progress dialog the app's
 * handler (SearchResultHandler kind 1) dismisses.
 */
public class InitActivity extends Activity {
    public ProgressDialog progressDialog;
}
