package com.dalribex.music2018;

/**
 * The status of a SHOUTcast v1 stream server, as its /7.html page gives it: the body holds
 * "current,status,peak,max,unique,bitrate,song title".
 */
final class StreamStatus {
    private static final StreamStatus EMPTY = new StreamStatus(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int streamStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    private StreamStatus(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
                         int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.streamStatus = streamStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /** The one instance that stands for "no status". */
    static StreamStatus empty() {
        return EMPTY;
    }

    /**
     * Reads the seven fields from the page's body. A page without them gives empty(). The song
     * title is the rest of the body, so it may hold commas.
     */
    static StreamStatus parse(String page) {
        int start = page.indexOf("<body>");
        int end = page.indexOf("</body>");
        if (start < 0 || end < start) {
            return EMPTY;
        }
        String[] fields = page.substring(start + "<body>".length(), end).split(",", 7);
        if (fields.length < 7) {
            return EMPTY;
        }
        try {
            return new StreamStatus(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
        } catch (NumberFormatException e) {
            return EMPTY;
        }
    }

    final String getSongTitle() {
        return this.songTitle;
    }

    final int getStreamStatus() {
        return this.streamStatus;
    }

    final int getCurrentListeners() {
        return this.currentListeners;
    }

    final int getUniqueListeners() {
        return this.uniqueListeners;
    }

    final int getPeakListeners() {
        return this.peakListeners;
    }

    final int getMaxListeners() {
        return this.maxListeners;
    }

    final int getBitrate() {
        return this.bitrate;
    }
}
