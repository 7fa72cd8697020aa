package app.ui;

import android.content.Context;
import android.content.Intent;

import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.WebViewActivity;

/**
 * The program-list task of a channel row's program button (kind 15): opens the channel's program
 * page on the app's server in WebViewActivity, whose "url" extra takes "URLADDR,<name>,<address>".
 */
public final class ProgramPageTask implements Runnable {
    public final Context context;
    public final String channelId;
    public final int kind;

    public ProgramPageTask(Context context, String channelId, int kind) {
        this.context = context;
        this.channelId = channelId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The server string is joined with no separator, so it must end with "/". kind is ignored,
        // and every run opens the page.
        String address = context.getString(R.string.radioserviceServer) + "ChannelProgram.aspx?ChannelID=" + channelId;
        Intent intent = new Intent(context, WebViewActivity.class);
        // The channel id fills the name slot of the "URLADDR,<name>,<address>" extra.
        intent.putExtra("url", "URLADDR," + channelId + "," + address);
        // Needed to start an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
