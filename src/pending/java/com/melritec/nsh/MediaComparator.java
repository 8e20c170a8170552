/*
 * Orders ChunkInfo values by VideoMedia.compareFormats; any other element type throws
 * ClassCastException at the cast.
 */
package com.melritec.nsh;

import java.util.Comparator;

import unnamed.ChunkInfo;

public final class MediaComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return VideoMedia.compareFormats((ChunkInfo) obj, (ChunkInfo) obj2);
    }
}
