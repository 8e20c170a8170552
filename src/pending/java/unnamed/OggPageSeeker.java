/*
 * Finds the last granule of an Ogg stream and seeks by granule, as a state machine driven by
 * repeated read calls. Each read returns a byte position for the caller to move input to, or a
 * negative value: -1 when idle, or -(granule + 2) when a seek has landed. States 0 and 1 jump near
 * dataEnd and scan pages to the last granule, then state 4 idles. seek enters state 2, which
 * narrows byte bounds by interpolating granules, then state 3 steps page by page to the target.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class OggPageSeeker implements StreamExtractor {
    public final ChunkedExtractor dataSource;
    public final long dataEnd;
    public final long dataStart;
    public final OggPageHeader pageReader;
    /**
     * Total granule count of the stream. Zero makes getSeekMap return null.
     */
    public long lastGranule;
    /**
     * 0 locate end, 1 scan end pages, 2 bisect, 3 linear step, 4 idle; any other value throws.
     */
    public int state;
    public long targetGranule;
    public long lowPosition;
    public long highPosition;
    public long firstPagePosition;
    public long lowGranule;
    public long highGranule;

    public OggPageSeeker(
            ChunkedExtractor dataSource,
            long dataStart,
            long dataEnd,
            long firstPayloadPageSize,
            long firstPayloadPageGranulePosition,
            boolean firstPayloadPageIsLastPage) {
        // The data range must be non-empty and start at or after 0.
        Checks.checkArgument(dataStart >= 0 && dataEnd > dataStart);
        this.dataSource = dataSource;
        this.dataStart = dataStart;
        this.dataEnd = dataEnd;

        // If the first payload page covers the whole range or is flagged last, its granule is
        // already the total, so no end scan is needed.
        if (firstPayloadPageSize == dataEnd - dataStart || firstPayloadPageIsLastPage) {
            this.lastGranule = firstPayloadPageGranulePosition;
            this.state = 4;
        } else {
            this.state = 0;
        }

        this.pageReader = new OggPageHeader();
    }

    @Override
    public final long read(ExtractorInput input) throws IOException {
        int state = this.state;
        long dataEnd = this.dataEnd;
        OggPageHeader pageReader = this.pageReader;
        switch (state) {
            case 0:
                this.firstPagePosition = input.getPosition();
                this.state = 1;
                // The end scan jumps 65307 bytes before dataEnd. If that point is not past the
                // first page, scanning starts from the current position instead.
                long lastPageSearchPosition = dataEnd - 65307L;
                if (lastPageSearchPosition > this.firstPagePosition) {
                    return lastPageSearchPosition;
                }
                // Fall through
            case 1:
                pageReader.type = 0;
                pageReader.granulePosition = 0L;
                pageReader.pageSegmentCount = 0;
                pageReader.headerSize = 0;
                pageReader.bodySize = 0;
                if (!pageReader.skipToNextPage(input, -1L)) {
                    throw new EOFException();
                }
                pageReader.populate(input, false);
                input.skipFully(pageReader.headerSize + pageReader.bodySize);
                long lastGranule = pageReader.granulePosition;

                // The scan stops at a page whose type has bit value 4 set, when no further page is
                // found, at dataEnd, or when populate fails. A truncated last page that throws
                // EOFException also ends it, keeping the previous granule.
                while ((pageReader.type & 4) != 4
                        && pageReader.skipToNextPage(input, -1L)
                        && input.getPosition() < dataEnd
                        && pageReader.populate(input, true)) {
                    int pageHeaderAndDataSize = pageReader.headerSize + pageReader.bodySize;
                    try {
                        input.skipFully(pageHeaderAndDataSize);
                    } catch (EOFException e) {
                        break;
                    }
                    lastGranule = pageReader.granulePosition;
                }
                this.lastGranule = lastGranule;
                this.state = 4;
                // The caller is sent back to where payload reading began.
                return this.firstPagePosition;
            case 2:
                // Once the bounds are equal, bisection is over and linear stepping takes over.
                if (lowPosition != highPosition) {
                    long savedPosition = input.getPosition();
                    // With no page before highPosition, the search retries from lowPosition. If it
                    // already started there, no page exists in range and an IOException is thrown.
                    if (!pageReader.skipToNextPage(input, highPosition)) {
                        if (lowPosition == savedPosition) {
                            throw new IOException("No ogg page can be found.");
                        }
                        return lowPosition;
                    } else {
                        pageReader.populate(input, false);
                        input.resetPeekPosition();
                        long targetGranule = this.targetGranule;
                        long currentGranule = pageReader.granulePosition;
                        long granuleDiff = targetGranule - currentGranule;
                        int pageSize = pageReader.headerSize + pageReader.bodySize;

                        // A page fewer than 72000 granules before the target ends bisection.
                        if (granuleDiff >= 0 && granuleDiff < 72000L) {
                            // Close enough to the target, continue page by page
                        } else {
                            // A page past the target pulls the high bound back to where this
                            // search began; otherwise the low bound moves just past this page.
                            if (granuleDiff < 0) {
                                highPosition = savedPosition;
                                highGranule = currentGranule;
                            } else {
                                lowPosition = input.getPosition() + pageSize;
                                lowGranule = pageReader.granulePosition;
                            }
                            // Under 100000 bytes between bounds, both collapse to lowPosition and
                            // the next call steps linearly.
                            if (highPosition - lowPosition < 100000) {
                                highPosition = lowPosition;
                                return lowPosition;
                            } else {
                                // Example: input at 50000, pageSize 4000, granuleDiff 100000,
                                // bounds spanning 1000000 bytes and 200000 granules gives 50000 -
                                // 4000 + 100000 × 1000000 / 200000 = 546000, clamped into [low,
                                // high - 1]. A non-positive diff backs off two page sizes.
                                long offset = pageSize * (granuleDiff <= 0 ? 2L : 1L);
                                long nextPosition =
                                        input.getPosition() - offset
                                                + (granuleDiff
                                                * (highPosition - lowPosition)
                                                / (highGranule - lowGranule));
                                return Constants.clamp(nextPosition, lowPosition, highPosition - 1);
                            }
                        }
                    }
                }
                this.state = 3;
                // fall through
            case 3:
                // Whole pages are skipped until one's granule passes the target. lowPosition and
                // lowGranule track the last page at or before it.
                while (true) {
                    pageReader.skipToNextPage(input, -1L);
                    pageReader.populate(input, false);
                    if (pageReader.granulePosition > this.targetGranule) {
                        input.resetPeekPosition();
                        this.state = 4;
                        // The landed granule is returned as -(lowGranule + 2), which for any
                        // granule of 0 or more is at most -2, so it is neither a position nor the
                        // -1 idle value.
                        return -(lowGranule + 2);
                    }
                    input.skipFully(pageReader.headerSize + pageReader.bodySize);
                    lowPosition = input.getPosition();
                    lowGranule = pageReader.granulePosition;
                }
            case 4:
                return -1L;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public final TimedSource getSeekMap() {
        // A zero lastGranule means no seek map is offered.
        if (this.lastGranule != 0L) {
            return new OggSeekMap((OggPageSeeker) this);
        }
        return null;
    }

    @Override
    public final void seek(long timeUs) {
        // The argument is used directly as a granule and clamped into [0, lastGranule - 1]. For
        // example, lastGranule 48000 with 60000 gives 47999. Bounds are reset to the whole data
        // range.
        this.targetGranule = Constants.clamp(timeUs, 0, lastGranule - 1);
        state = 2;
        lowPosition = dataStart;
        highPosition = dataEnd;
        lowGranule = 0;
        highGranule = lastGranule;
    }
}
