package com.dalribex.music2018;

import java.io.Serializable;

/**
 * One catalogue entry. A stream is played from its URI; any other item is a file that is played
 * from the cache.
 */
final class AudioItem implements Serializable {
    private final String title;
    private final String details;
    private final String uri;
    private final boolean stream;

    AudioItem(String title, String details, String uri, boolean stream) {
        this.title = title;
        this.details = details;
        this.uri = uri;
        this.stream = stream;
    }

    final String getTitle() {
        return this.title;
    }

    final String getDetails() {
        return this.details;
    }

    final String getUri() {
        return this.uri;
    }

    final boolean isStream() {
        return this.stream;
    }
}
