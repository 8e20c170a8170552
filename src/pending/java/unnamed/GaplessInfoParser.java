/*
 * Reads encoder delay and padding from an iTunSMPB gapless-playback string, checking matching
 * comment frames first and then filtered internal text frames. Parsing stops at the first string
 * that gives a non-zero delay or padding. If none does, both fields stay at their previous values,
 * starting at -1.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GaplessInfoParser {
    /**
     * Needs a leading space and three groups of 8 hex digits. The first group is skipped, the
     * second is captured as delay and the third as padding.
     */
    public static final Pattern pattern = Pattern.compile("^ [0-9a-fA-F]{8} ([0-9a-fA-F]{8}) ([0-9a-fA-F]{8})");
    public int encoderDelay = -1;
    public int encoderPadding = -1;

    public final boolean parseITunSmpb(String value) {
        Matcher matcher = pattern.matcher(value);
        if (matcher.find()) {
            try {
                String delayHex = matcher.group(1);
                // Read only to trigger MediaUtil's class initialisation.
                String deviceInfo = MediaUtil.deviceInfo;
                // For example, " 00000000 00000210 000007B2" gives a delay of 528 and a padding of
                // 1970.
                int e = Integer.parseInt(delayHex, 16);
                int p = Integer.parseInt(matcher.group(2), 16);
                // When both values are zero, the string is treated as carrying no gapless info:
                // the fields are left unchanged and false is returned.
                if (e > 0 || p > 0) {
                    this.encoderDelay = e;
                    this.encoderPadding = p;
                    return true;
                }
            } catch (NumberFormatException ignored) {}
        }
        return false;
    }

    public final void parseMetadata(MetadataBundle metadata) {
        metadata.getClass();
        CollectionBuilder commentBuilder = ImmutableList2.builder();
        SpliceMarker[] markers = metadata.entries;
        int markerCount = markers.length;
        for (int i = 0; i < markerCount; i = i + 1) {
            SpliceMarker marker = markers[i];
            CommentFrame commentFrame = CommentFrame.class.isAssignableFrom(marker.getClass()) ? (CommentFrame) CommentFrame.class.cast(marker) : null;
            // Only comment frames whose description is exactly "iTunSMPB" are collected.
            if (commentFrame != null && commentFrame.description.equals("iTunSMPB")) {
                commentBuilder.add(commentFrame);
            }
        }

        ListViewIterator commentIterator = commentBuilder.build().listIterator(0);
        while (commentIterator.hasNext()) {
            CommentFrame commentFrame = (CommentFrame) commentIterator.next();
            // The first comment frame that parses stops the whole method, so internal text frames
            // are never examined.
            if (this.parseITunSmpb(commentFrame.text)) {
                return;
            }
        }

        ObjectPredicate objectPredicate = new EntryPredicate(2);
        MetadataBundle src = metadata;
        src.getClass();
        CollectionBuilder collectionBuilder1 = ImmutableList2.builder();
        SpliceMarker[] spliceMarkers2 = src.entries;
        int spliceMarkerCount2 = spliceMarkers2.length;
        for (int i2 = 0; i2 < spliceMarkerCount2; i2++) {
            Class<InternalTextFrame> frameClass = InternalTextFrame.class;
            SpliceMarker spliceMarker = spliceMarkers2[i2];
            SpliceMarker spliceMarker2 = null;
            // Each entry is kept only if it is an InternalTextFrame and also passes the
            // EntryPredicate.
            if (frameClass.isAssignableFrom(spliceMarker.getClass())) {
                spliceMarker2 = (SpliceMarker) InternalTextFrame.class.cast(spliceMarker);
                if (!objectPredicate.apply(spliceMarker2)) {
                    spliceMarker2 = null;
                }
            }
            if (spliceMarker2 != null) {
                collectionBuilder1.add(spliceMarker2);
            }
        }

        ListViewIterator frameIterator = collectionBuilder1.build().listIterator(0);
        // Stops at the first frame whose text parses successfully.
        while (frameIterator.hasNext() && !this.parseITunSmpb(((InternalTextFrame) frameIterator.next()).text)) {}
    }
}
