/*
 * Contract for reading from an extractor input, exposing a seek map and seeking to a time in
 * microseconds.
 */
package unnamed;

import java.io.IOException;

public
interface StreamExtractor {

	long read(ExtractorInput input) throws IOException;

	TimedSource getSeekMap();

	void seek(long seekTimeUs);
}
