/*
 * Wraps a list of audio items with size and index access; matches compares two playlists URI by
 * URI in order, and gives false for null or a different size.
 */
package com.dalribex.music2018;

import java.util.List;

final class Playlist {
    private final List<AudioItem> items;

    Playlist(List<AudioItem> items) {
        this.items = items;
    }

    final int size() {
        return this.items.size();
    }

    final AudioItem get(int index) {
        return this.items.get(index);
    }

    /**
     * The two lists hold items with the same URIs in the same order.
     */
    final boolean matches(Playlist other) {
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (!get(i).getUri().equals(other.get(i).getUri())) {
                return false;
            }
        }
        return true;
    }
}
