/*
 * Keeps one CacheItem per source URI in a HashMap, together with a cache folder path, and serves
 * the CacheStore reads and writes on them. Writers go through item(), which adds a missing entry;
 * readers go through getItem(), which returns CacheItem.empty() without storing it, so reading
 * never adds keys. Only setStatus and setItemStatusAt notify the listener. toBytes and fromBytes
 * define one binary format, used both for parcelling and by the saver and loader services for the
 * saved file.
 */
package com.dalribex.music2018;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: items keyed by source URI, and the folder their files go to. Parcelled, it
 * keeps its items and its folder, but not its listener.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    /** A shared empty instance; holders compare by identity and replace it. */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * A parcel carries the toBytes form as one byte array; bad data surfaces as
     * IllegalArgumentException because a Creator cannot throw the checked IOException.
     */
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            try {
                return fromBytes(in.createByteArray());
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    /**
     * HashMap iteration order is not defined, so toBytes may write the items in any order.
     */
    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    private final String cacheDir;
    /**
     * toBytes does not write this, so a map read back by fromBytes or from a parcel has no
     * listener until setListener is called.
     */
    private CacheListener listener;

    /** An empty cache whose folder is under java.io.tmpdir (on Android, the app's cache dir). */
    public AudioCacheMap() {
        // Example: if java.io.tmpdir is tmp, the folder is tmp/AudioCache.
        this(new File(System.getProperty("java.io.tmpdir"), "AudioCache").getPath());
    }

    private AudioCacheMap(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** The item for the URI, added when missing. */
    private CacheItem item(String fromUri) {
        CacheItem item = this.items.get(fromUri);
        if (item == null) {
            item = CacheItem.empty();
            this.items.put(fromUri, item);
        }
        return item;
    }

    @Override
    public final void setItemProgress(String fromUri, int progress) {
        // Setting progress for an unknown URI adds its item; no listener is told.
        item(fromUri).progress = progress;
    }

    @Override
    public final void setAvailable(String fromUri, boolean isAvailable) {
        item(fromUri).available = isAvailable;
    }

    @Override
    public final String getCacheDirPath() {
        return this.cacheDir;
    }

    @Override
    public final ItemStatus getStatus(String fromUri) {
        // For an unknown URI this returns the status of CacheItem.empty() and does not add the
        // URI.
        return getItem(fromUri).status;
    }

    @Override
    public final void setItemStatusAt(String fromUri, int index, ItemStatus status) {
        // The index is ignored, so this acts exactly like setStatus, including the listener call.
        setStatus(fromUri, status);
    }

    @Override
    public final void setStatus(String fromUri, ItemStatus status) {
        item(fromUri).status = status;
        // The item is updated before the listener runs, so a listener that calls getStatus sees
        // the new value.
        if (this.listener != null) {
            this.listener.onStatusChanged(fromUri, status);
        }
    }

    @Override
    public final boolean isCached(String fromUri) {
        return getItem(fromUri).available;
    }

    @Override
    public final String getFilePath(String fromUri) {
        return getItem(fromUri).filePath;
    }

    @Override
    public final String getFileName(String fromUri) {
        return new File(getFilePath(fromUri)).getName();
    }

    /** A path in the cache folder named after the URI's last path segment. */
    @Override
    public final String createFilePath(String fromUri) {
        // Example: a URI whose path ends in /music/song.mp3 gives song.mp3 in the cache folder; a
        // URI with no path segment uses the hex form of its hashCode. Two URIs that share a last
        // segment get the same path.
        String name = Uri.parse(fromUri).getLastPathSegment();
        return new File(this.cacheDir, name == null ? Integer.toHexString(fromUri.hashCode()) : name).getPath();
    }

    @Override
    public final boolean contains(String fromUri) {
        // Unlike isCached, this is true for any URI that a setter has touched, even when its file
        // is not available.
        return this.items.containsKey(fromUri);
    }

    @Override
    public final CacheItem getItem(String fromUri) {
        CacheItem item = this.items.get(fromUri);
        return item == null ? CacheItem.empty() : item;
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setFilePath(String fromUri, String filePath) {
        item(fromUri).filePath = filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(toBytes());
    }

    /** The map as saved in a file: its folder, its item count, then each item. */
    final byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(this.cacheDir);
            out.writeInt(this.items.size());
            for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeUTF(item.status.name());
                out.writeUTF(item.filePath);
                // Each item is written as its URI, status name, file path, available flag and
                // progress; every string must be non-null and fit writeUTF's limit of 65535
                // encoded bytes.
                out.writeBoolean(item.available);
                out.writeInt(item.progress);
            }
        } catch (IOException e) {
            // Writing to a ByteArrayOutputStream does not fail on I/O, so an IOException here
            // comes from writeUTF's length limit and is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Reads what toBytes wrote; throws for other data. */
    static AudioCacheMap fromBytes(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        AudioCacheMap map = new AudioCacheMap(in.readUTF());
        // A count of zero or less reads no items; fields must be read in the same order that
        // toBytes wrote them.
        for (int count = in.readInt(); count > 0; count--) {
            // item() adds the URI, so if a URI appears twice in the data, the later fields
            // overwrite the earlier ones.
            CacheItem item = map.item(in.readUTF());
            // valueOf throws IllegalArgumentException for an unknown name; AudioCacheLoader
            // catches this RuntimeException and reports LOADER_ERROR.
            item.status = ItemStatus.valueOf(in.readUTF());
            item.filePath = in.readUTF();
            item.available = in.readBoolean();
            item.progress = in.readInt();
        }
        return map;
    }
}
