/*
 * Adapts a Playlist to a list view: the count, items and row positions come straight from the
 * playlist, and each row is a reused or newly inflated simple_list_item_1 text view that shows the
 * item's title.
 */
package com.dalribex.music2018;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows the title of each playlist item in a row.
 */
final class AudioGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private Playlist playlist;

    AudioGridAdapter(Context context, Playlist playlist) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
    }

    final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Makes the list query the count and rows again for the new playlist.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return this.playlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when the playlist is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is offered; it must be a TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : this.inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(this.playlist.get(position).getTitle());
        return row;
    }
}
