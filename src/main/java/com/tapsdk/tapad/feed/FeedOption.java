package com.tapsdk.tapad.feed;

/**
 * How a feed ad renders: the express view size in dp (-1 fills the width, -2 wraps the height) and
 * its video option.
 */
public final class FeedOption {
    public int expressWidth = -1;
    public int expressHeight = -2;
    public VideoOption videoOption;
}
