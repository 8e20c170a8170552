package com.tapsdk.tapad.internal.runtime.image;

/** Where a creative image comes from: a URL, a local file, or bytes already in hand. */
public final class ImageSource {
    /** The cache key; the same source always has the same key. */
    public final String key;
    public final String url;
    public final String path;
    public final byte[] bytes;

    private ImageSource(String key, String url, String path, byte[] bytes) {
        this.key = key;
        this.url = url;
        this.path = path;
        this.bytes = bytes;
    }

    public static ImageSource fromUrl(String url) {
        return new ImageSource(url, url, null, null);
    }

    public static ImageSource fromPath(String path) {
        return new ImageSource("file:" + path, null, path, null);
    }

    public static ImageSource fromBytes(String key, byte[] bytes) {
        return new ImageSource(key, null, null, bytes);
    }
}
