/*
 * Lets ItemTouchHelper turn a horizontal swipe on a server row into ServersAdapter.removeServer
 * for that row's position; drag moves are refused.
 */
package com.mivorio.app.util;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.app.ServersAdapter;

// A row swiped left or right removes its server; rows are not dragged.
public class ServersSwipeCallback extends ItemTouchHelper.SimpleCallback {

    private final ServersAdapter adapter;

    public ServersSwipeCallback(ServersAdapter adapter) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The direction is ignored, and the adapter only forwards the row to its listener, which
        // has to remove the server and notify the adapter.
        adapter.removeServer(viewHolder.getAdapterPosition());
    }
}
