/*
 * Locates FLAC frames for a timestamp search. findPosition finds the next frame whose header
 * carries the sync word, skips ahead, and finds the frame after it. It then compares the two
 * sample numbers with the target and reports one of three outcomes with a position. searchSync
 * steps through the input one byte at a time using peeks. It leaves the peek position on the frame
 * it finds and returns that frame's sample number, which readFlacFrame writes into the shared
 * result holder.
 */
package unnamed;

import java.nio.ByteOrder;

public final class SyncSearchSeeker implements TimestampSeeker {

	/**
	 * Overwritten by readFlacFrame on every successful match; searchSync returns its value.
	 */
	public final PositionHolder result;

	public final StreamMetadata header;

	/**
	 * Compared with the first two peeked bytes of each candidate, read big-endian.
	 */
	public final int syncWord;

	public SyncSearchSeeker(final StreamMetadata flacStreamMetadata, final int audioContainer) {
		this.header = flacStreamMetadata;
		this.syncWord = audioContainer;
		this.result = new PositionHolder();
	}

	@Override
	public final SearchResult findPosition(final ExtractorInput extractorInput, final long j) {
		final long n = extractorInput.getPosition();
		final long i = this.searchSync(extractorInput);
		final long j2 = extractorInput.getPeekPosition();
		// This skip is at least 6 bytes, or minFrameSize if larger, so the second search starts
		// past the first frame; for example, minFrameSize 16 skips 16 bytes.
		extractorInput.advancePeekPosition(Math.max(6, this.header.minFrameSize));
		final long searchSyncResult = this.searchSync(extractorInput);
		final long j4 = extractorInput.getPeekPosition();
		// The target lies between the two frames, so outcome 0 points at the first frame's start,
		// j2.
		if (i <= j && searchSyncResult > j) {
			return new SearchResult(0, -9223372036854775807L, j2);
		}
		// Even the later frame is at or before the target, so outcome -2 carries its sample and
		// peek position.
		if (searchSyncResult <= j) {
			return new SearchResult(-2, searchSyncResult, j4);
		}
		// The first frame is already past the target, so outcome -1 carries that sample and the
		// read position taken on entry.
		return new SearchResult(-1, i, n);
	}

	public final long searchSync(final ExtractorInput extractorInput) {
		while (true) {
			final long f = extractorInput.getPeekPosition();
			// Scanning stops 6 bytes before the end; for a length of 100, the last start tried is
			// 93.
			if (f >= extractorInput.getLength() - 6L) {
				break;
			}
			final long f2 = extractorInput.getPeekPosition();
			// A new 17-byte buffer per candidate holds the 2 sync bytes plus up to 15 header
			// bytes.
			final ParsableByteArray scratch = new ParsableByteArray(17);
			final byte[] data = scratch.data;
			extractorInput.peekFully(0, 2, data);
			final char g = scratch.peekChar(0, ByteOrder.BIG_ENDIAN);
			final int syncWord = this.syncWord;
			boolean found = false;
			if (g == syncWord) {
				// Peek the rest of the frame header after the two sync bytes.
				int i = 0;
				while (i < 15) {
					// peek may return fewer bytes than asked, so reads repeat until 15 bytes
					// arrive or -1 marks the end of input.
					final int c = extractorInput.peek(2 + i, 15 - i, data);
					if (c == -1) {
						break;
					}
					i += c;
				}
				// The limit covers only the bytes actually read; if input ends after 9 more, it is
				// 2 + 9 = 11.
				scratch.setLimit(i + 2);
				// Both branches return the peek position to the candidate start f2. A found frame
				// leaves it there, and a miss steps on from there by one byte.
				extractorInput.resetPeekPosition();
				extractorInput.advancePeekPosition((int)(f2 - extractorInput.getPosition()));
				found = MediaUtils.readFlacFrame(scratch, this.header, syncWord, this.result);
			}
			else {
				extractorInput.resetPeekPosition();
				extractorInput.advancePeekPosition((int)(f2 - extractorInput.getPosition()));
			}
			if (found) {
				break;
			}
			extractorInput.advancePeekPosition(1);
		}
		long position;
		// The tail is reached only when no frame was found. Peek then moves to the end of input
		// and totalSamples is returned.
		if (extractorInput.getPeekPosition() >= extractorInput.getLength() - 6L) {
			extractorInput.advancePeekPosition((int)(extractorInput.getLength() - extractorInput.getPeekPosition()));
			position = this.header.totalSamples;
		}
		else {
			position = this.result.value;
		}
		return position;
	}

}
