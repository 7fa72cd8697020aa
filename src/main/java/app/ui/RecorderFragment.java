package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import app.audiofocus.RecordingItem;
import app.audiofocus.ThemeHelper;
import app.prefs.AppPreferences;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.controller.RadioService;
import tw.com.privaza.twradio.model.RecorderAdapter;

/**
 * The third page of the main pager: lists the recordings and offers delete, share and rename on
 * a long press. Message 100 on the handler marks a rename or delete as running (the list stops
 * taking touches); 101 marks it done and reloads the list.
 */
public class RecorderFragment extends BaseThemedFragment {
    /** Request code of the system's consent to delete a recording (MediaScanCompletedListener). */
    public static final int REQUEST_DELETE = 311;
    /** Request code of the system's consent to rename a recording (RenameFileTask). */
    public static final int REQUEST_RENAME = 322;

    public RecorderAdapter recorderAdapter = null;
    public ListView listView = null;
    /** Set when a MediaStore delete removed the recording's row. */
    public boolean mediaDeleted = false;
    /** The last rename asked for; it is run again once the user allows the change (322). */
    public RenameDialogClickListener renameListener = null;

    /**
     * The handler is bound to the main looper because scan callbacks arrive on other threads,
     * while these messages touch the list view.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The list stays disabled while a rename or delete runs, so a second action cannot
            // pick a position that is about to change.
            if (msg.what == 100) {
                if (listView != null) listView.setEnabled(false);
            } else if (msg.what == 101) {
                // Every path of a rename or delete (success, failure, refused consent) ends in
                // 101; otherwise the list would stay disabled.
                mediaDeleted = false;
                if (recorderAdapter != null) {
                    recorderAdapter.loadRecordings();
                    recorderAdapter.notifyDataSetChanged();
                }
                if (listView != null) listView.setEnabled(true);
            }
        }
    };

    /** The activity, as the recorder's helpers call it. */
    public final android.content.Context W() {
        // requireActivity throws IllegalStateException once the fragment is detached.
        return requireActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recorder, container, false);
        listView = view.findViewById(R.id.recorderListView);
        recorderAdapter = new RecorderAdapter(getSafeContext());
        recorderAdapter.loadRecordings();
        listView.setAdapter(recorderAdapter);
        listView.setOnCreateContextMenuListener(new RecorderContextMenuListener());
        // A tap plays the recording (the service's Vitamio player).
        listView.setOnItemClickListener((parent, item, position, id) ->
                RadioService.playRecording(getSafeContext(), recorderAdapter.recordings.get(position).fileName));
        return view;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the recordings list opens a context menu (RecorderContextMenuListener).
        if (!(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)) {
            // Returning false lets other fragments handle menu items that are not theirs.
            return false;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The position is the one from when the menu opened; the list must not reload before the
        // item is used.
        RecordingItem recording = recorderAdapter.recordings.get(info.position);
        int theme = ThemeHelper.getThemeResId(getSafeContext());
        switch (item.getItemId()) {
            // 101, 102 and 103 are menu item ids for delete, share and rename, unrelated to the
            // handler's messages 100 and 101.
            case 101:
                new AlertDialog.Builder(W(), theme)
                        .setTitle(R.string.recorder_delete_title)
                        .setMessage(recording.fileName)
                        .setPositiveButton(android.R.string.ok, new SslDialogListener(0, this, info))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            case 102:
                share(recording);
                return true;
            case 103:
                EditText nameInput = new EditText(W());
                // replace drops every ".mp3", not just the ending: "a.mp3b.mp3" shows as "ab".
                nameInput.setText(recording.fileName.replace(".mp3", ""));
                // Kept in a field so onActivityResult can run the rename again after consent
                // (322).
                renameListener = new RenameDialogClickListener(this, nameInput, info);
                new AlertDialog.Builder(W(), theme)
                        .setTitle(R.string.rename_context_recorder)
                        .setView(nameInput)
                        .setPositiveButton(android.R.string.ok, renameListener)
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /** Hands the recording to another app, through its MediaStore or document Uri. */
    private void share(RecordingItem recording) {
        // Mode 1 uses a real file under the recorder directory; other modes look up the file in
        // the chosen document tree.
        if (AppPreferences.getStorageMode(getSafeContext()) == 1) {
            File file = new File(recorderAdapter.recordDir, recording.fileName);
            MediaScannerConnection.scanFile(getSafeContext(), new String[]{file.getAbsolutePath()}, null,
                    (path, uri) -> { if (uri != null) startShare(uri); });
        } else {
            androidx.documentfile.provider.DocumentFile document = androidx.documentfile.provider.DocumentFile
                    .fromTreeUri(getSafeContext(), recorderAdapter.treeUri).findFile(recording.fileName);
            // A missing document shares nothing and shows no message.
            if (document != null) startShare(document.getUri());
        }
    }

    private void startShare(Uri uri) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("audio/mpeg");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the Uri without storage permission of its own.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, getSafeContext().getString(R.string.share_music_file_title));
        // Required because the chooser is started from a context, not from this fragment.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getSafeContext().startActivity(chooser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DELETE) {
            // The system deleted the recording itself when the user agreed.
            handler.sendEmptyMessage(101);
        } else if (requestCode == REQUEST_RENAME) {
            if (resultCode == android.app.Activity.RESULT_OK && renameListener != null) {
                // Only an allowed change with a remembered rename runs again, 200 ms later on the
                // main thread.
                handler.postDelayed(new RenameFileTask(renameListener), 200L);
            } else {
                // A refusal or a lost listener still sends 101 so the list is enabled again.
                handler.sendEmptyMessage(101);
            }
        }
    }
}
