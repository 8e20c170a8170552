package com.u3d.webglhost.video;

/**
 * The options of a game's video (createVideo): placement in page units, source, poster and
 * playback settings.
 */
public class VideoArgs {
    public int x;
    public int y;
    public int width;
    public int height;
    public String src = "";
    public String poster;
    public String objectFit = "contain";
    public String backgroundColor;
    public boolean controls;
    public boolean autoplay;
    public boolean loop;
    public boolean muted;
    public int initialTime;
    public double playbackRate = 1.0;
}
