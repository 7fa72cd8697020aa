/*
 * Lists recorded audio files and shows each one's title, date, duration, size and bitrate.
 * loadRecordings fills recordings either from a folder under the public Music directory (storage
 * mode 1) or, on API 21 and later, from a document tree chosen by the user, then sorts the list.
 * It stores recordDir and treeUri, which getView later uses to read each file's metadata, so
 * loading must happen before rows are drawn. getView gets bitrate and duration from
 * MediaMetadataRetriever or MediaStore depending on storage mode and API level, and estimates the
 * duration from the file size when none is found.
 */
package tw.com.privaza.twradio.model;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import tw.com.privaza.twradio.R;

import app.audiofocus.RecordingItem;
import filter.AudioFileFilter;
import app.prefs.AppPreferences;
import app.compat.DatabaseHelper;

public final class RecorderAdapter extends BaseAdapter {
    public static final int initialValue = 0;
    public ArrayList<RecordingItem> recordings = new ArrayList<>();
    public File recordDir = null;
    public Uri treeUri = null;
    /**
     * Set while loadRecordings runs; a call made while it is set returns at once.
     */
    public boolean loading = false;
    public Context context = null;
    public RecorderAdapter(Context ctx){
           this.context = ctx;
    }
    /**
     * Clears the current list and rebuilds it from storage; errors are printed and leave whatever
     * was collected so far.
     */
    public final void loadRecordings() {
        if (!this.loading) {
            this.loading = true;
            this.recordings.clear();
            final Context ctx = this.context;
            String folderName = ctx.getString(R.string.recorder_folder);

            // Storage mode 1 uses a folder named by the recorder_folder string inside the public
            // Music directory, creating it if needed.
            if (AppPreferences.getStorageMode(ctx) == 1) {
                try {
                    this.recordDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
                    this.recordDir = new File(this.recordDir, folderName);
                    if(!this.recordDir.exists()){
                        this.recordDir.mkdir();
                    }
                } catch (SecurityException e) {
                    System.out.println("unable to write on the sd card ");
                }
                try {
                    if(this.recordDir.exists()) {
                        // Only files accepted by AudioFileFilter are listed; if listFiles returns
                        // null the loop throws and the exception is caught, leaving the list
                        // empty.
                        File[] files = this.recordDir.listFiles(new AudioFileFilter(2));
                        for (int i = 0; i < files.length; ++i) {
                            this.recordings.add(new RecordingItem(files[i].getName(), files[i].length(),R.drawable.file, files[i].lastModified()));
                        }
                    }else{
                        System.out.println("path does not exist");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sorted by RecordingItem's own ordering.
                Collections.sort(this.recordings);
                this.loading = false;
            } else {
                // Any other storage mode reads the document tree saved in preferences, only on API
                // 21 and later.
                if (Build.VERSION.SDK_INT >= 21) {
                    Cursor cursor = null;
                    try {
                        this.treeUri = Uri.parse(AppPreferences.getRecordTreeUri(ctx));
                        DatabaseHelper.requestUriPermission(ctx, this.treeUri);

                        // Lists the direct children of the tree's root document; subfolders are
                        // not searched.
                        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
                                this.treeUri, DocumentsContract.getTreeDocumentId(this.treeUri));

                        cursor = ctx.getContentResolver().query(
                                childrenUri,
                                new String[]{
                                        DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                                        DocumentsContract.Document.COLUMN_SIZE,
                                        DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                                        DocumentsContract.Document.COLUMN_LAST_MODIFIED
                                },
                                null, null, null);

                        // Columns are read by position in the projection: 0 name, 1 size, 2
                        // document ID, 3 last modified.
                        while (cursor.moveToNext()) {
                            String displayName = cursor.getString(0);
                            long size = cursor.getLong(1);
                            Uri documentUri = Uri.parse(cursor.getString(2));
                            int iconRes = R.drawable.file;
                            long lastModified = cursor.getLong(3);
                            // The check is case-sensitive, so "a.mp3" is listed while "a.MP3" is
                            // skipped.
                            boolean isMp3 = displayName.endsWith(".mp3");
                            RecordingItem item;
                            if (isMp3) {
                                item = new RecordingItem(displayName,size,documentUri,iconRes,lastModified);
                                this.recordings.add(item);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    Collections.sort(this.recordings);
                    this.loading = false;
                }
            }
        }
       }

    @Override
    public final int getCount() {
        return this.recordings != null && this.recordings.size() > 0 ? 	this.recordings.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return this.recordings.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The item's hashCode serves as its ID, which is why hasStableIds reports true.
        return  this.recordings.get(position).hashCode();
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecorderItemHolder holder;
        View itemView;
        final Context ctx = this.context;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.recorderlistview_item, parent, false);
            holder = new RecorderItemHolder(itemView);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (RecorderItemHolder) convertView.getTag();
        }

        try {
            RecordingItem item = this.recordings.get(position);
            // The title comes from the part before the first underscore: "news_1.mp3" gives
            // "news"; a name without an underscore is passed whole and loses ".mp3" after
            // resolveTitle.
            String[] nameParts = item.fileName.split("_");
            String bitrate = "64";
            // duration in seconds, stays 0 when it cannot be read
            long duration = 0L;
            // Mode 1 below API 29 reads the file by path; mode 1 on API 29 and later queries
            // MediaStore by display name; other modes open the tree document.
            if (AppPreferences.getStorageMode(ctx) == 1) {
                int sdkInt = Build.VERSION.SDK_INT;
                String fileName = item.fileName;
                if (sdkInt < 29) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(this.recordDir + "/" + fileName);
                        bitrate = retriever.extractMetadata(20);
                        // The value is divided by 1000, so "128000" becomes "128"; a missing value
                        // makes parseInt throw, leaving bitrate null and duration 0.
                        bitrate = String.valueOf(Integer.parseInt(bitrate) / 1000);
                        String durationText = retriever.extractMetadata(9);
                        if (durationText != null) {
                            // Milliseconds become whole seconds: "185000" gives 185.
                            duration = Integer.parseInt(durationText) / 1000;
                        }
                    } catch (SecurityException e) {
                        // A permission failure asks for access to the saved tree URI again.
                        DatabaseHelper.requestUriPermission(ctx, this.treeUri);
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Released in finally so the retriever is freed on every path.
                        retriever.release();
                    }
                } else {
                    String[] projection = {"_display_name", "duration"};
                    if (sdkInt >= 30) {
                        // The bitrate column is requested only on API 30 and later; below that the
                        // bitrate stays "64".
                        projection = new String[]{"_display_name", "bitrate", "duration"};
                    }
                    try (Cursor cursor = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projection, "_display_name = ?", new String[]{fileName}, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            if (sdkInt >= 30) {
                                bitrate = String.valueOf(cursor.getInt(cursor.getColumnIndex("bitrate")) / 1000);
                            }
                            duration = cursor.getInt(cursor.getColumnIndex("duration")) / 1000;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // The document URI is built by appending "/document/" and the encoded document
                    // ID to the tree URI string.
                    retriever.setDataSource(ctx, Uri.parse(this.treeUri.toString() + "/document/"
                            + Uri.encode(item.uri.toString())));
                    bitrate = retriever.extractMetadata(20);
                    bitrate = String.valueOf(Integer.parseInt(bitrate) / 1000);
                    String durationText = retriever.extractMetadata(9);
                    if (durationText != null) {
                        duration = Integer.parseInt(durationText) / 1000;
                    }
                } catch (SecurityException e) {
                    DatabaseHelper.requestUriPermission(ctx, this.treeUri);
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    retriever.release();
                }
            }

            // Metadata without a bitrate (a failed parse left it null) keeps the 64 kbps default.
            if (bitrate == null) {
                bitrate = "64";
            }

            String title = DatabaseHelper.resolveTitle(ctx, nameParts[0]).replace(".mp3", "");
            holder.titleView.setText(title);

            // startTime is treated as the size in bytes, both for the estimate and for the size
            // display.
            long fileSize = item.startTime;
            if (duration <= 0L) {
                // estimate the duration from the file size and the bitrate in KB per second
                int kbPerSecond;
                switch (bitrate) {
                    case "32":
                        kbPerSecond = 4;
                        break;
                    case "96":
                        kbPerSecond = 12;
                        break;
                    case "128":
                        kbPerSecond = 16;
                        break;
                    case "160":
                        kbPerSecond = 20;
                        break;
                    case "192":
                        kbPerSecond = 24;
                        break;
                    default:
                        kbPerSecond = 8;
                }
                // Each bitrate maps to kilobytes per second as bitrate / 8, and any other value,
                // including "64", uses 8; 1920000 bytes at "128" gives 1920 / 16 = 120 seconds,
                // with integer division truncating before the round.
                duration = Math.round(fileSize / 1000L / kbPerSecond);
            }

            // Splits seconds into clock parts: 3725 gives 62 total minutes, 5 seconds, 1 hour and
            // 2 minutes, shown as 01:02:05.
            long totalMinutes = duration / 60L;
            long seconds = Math.round(duration % 60L);
            long hours = totalMinutes / 60L;
            long minutes = Math.round(totalMinutes % 60L);
            long sizeKb = fileSize / 1024L;
            // %tF %<tR prints the date and time of the same calendar argument, reused through "<".
            String subtitle = String.format(Locale.getDefault(), "%tF %<tR (%02d:%02d:%02d - %,dK)", item.calendar,
                    Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds), Long.valueOf(sizeKb));
            // Sizes of 1024 bytes or more switch to megabytes: 1920000 bytes is 1875K, shown as
            // "1.8M".
            if (fileSize >= 1024L) {
                double sizeMb = sizeKb / 1024.0;
                subtitle = String.format(Locale.getDefault(), "%tF %<tR (%02d:%02d:%02d - %,.1fM)", item.calendar,
                        hours, minutes, seconds, sizeMb);
            }

            holder.subtitleView.setText(subtitle);
            holder.bitrateView.setText(String.format("%sk", bitrate));
            return itemView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }

}
