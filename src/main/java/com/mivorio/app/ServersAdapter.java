/*
 * Binds a server list to single-choice rows, checking the row whose URL equals the current URL,
 * and turns a row tap into onServerSelected and a swipe, through removeServer, into
 * onServerRemoved. The adapter keeps the list object it was given and never edits it or calls
 * notify itself. The owner has to change that list, pass the new URL to setCurrentUrl and notify
 * the adapter before any row changes.
 */
package com.mivorio.app;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.app.pojo.Server;

import java.util.List;

// Shows the list that SettingsActivity holds, a row per server with the current one checked.
public class ServersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ServerActionListener {
        void onServerSelected(Server server);
        void onServerAdded(Server server);
        void onServerRemoved(Server server);
    }

    private final List<Server> servers;
    private String currentUrl;
    private final int width;
    /**
     * Called without a null check on every tap and swipe, so it has to be set before the list can
     * be touched.
     */
    private ServerActionListener serverActionListener;

    public ServersAdapter(Context context, Activity activity, List<Server> servers, String currentUrl, int width) {
        this.servers = servers;
        this.currentUrl = currentUrl;
        this.width = width;
    }

    public void setServerActionListener(ServerActionListener serverActionListener) {
        this.serverActionListener = serverActionListener;
    }

    /**
     * Only stores the URL; rows already bound keep their check mark until they are rebound.
     */
    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    // Called by ServersSwipeCallback with the swiped row.
    public void removeServer(int position) {
        serverActionListener.onServerRemoved(servers.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckedTextView row = (CheckedTextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        // Caps each row at the width passed in, in pixels.
        row.setMaxWidth(width);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) { };
        row.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Reads the holder's position at tap time, not at creation, because the same
                // holder is rebound to other rows as the list scrolls or changes.
                serverActionListener.onServerSelected(servers.get(holder.getAdapterPosition()));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CheckedTextView row = (CheckedTextView) holder.itemView;
        String url = servers.get(position).getUrl();
        row.setText(url);
        // Rows whose URL equals currentUrl exactly are checked; with a null or unmatched
        // currentUrl none is.
        row.setChecked(url.equals(currentUrl));
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }
}
