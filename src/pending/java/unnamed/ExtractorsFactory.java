/*
 * Each call builds new extractor instances, so callers never share parser state, and kind is read
 * again on every call.
 */
package unnamed;

/** Creates an array holding a single extractor, chosen by {@link #kind}. */
public final class ExtractorsFactory implements ExtractorProvider {

  /**
   * Choices by class: 0 AC-3, 1 WAV, 2 ADTS, 3 Ogg, 4 FLAC, 5 MP3, 6 ID3, 7 AMR, 8 MPEG-PS, 9
   * MPEG-TS; any other value gives NoOpExtractor.
   */
  public int kind;

  @Override
  public final Extractor[] createExtractors() {
    switch (kind) {
      case 0:
        return new Extractor[] {new Ac3Extractor()};
      case 1:
        return new Extractor[] {new WavExtractor()};
      case 2:
        return new Extractor[] {new AdtsExtractor(0)};
      case 3:
        return new Extractor[] {new OggExtractor()};
      case 4:
        return new Extractor[] {new FlacExtractor()};
      case 5:
        return new Extractor[] {new Mp3Extractor()};
      case 6:
        return new Extractor[] {
          new Id3Extractor(
              Globals.logger, 16)
        };
      case 7:
        return new Extractor[] {new AmrExtractor(0)};
      case 8:
        return new Extractor[] {new MpegPsExtractor()};
      case 9:
        {
          // A new timestamp mapper starting at 0 is made per call, so separate streams never share
          // timing state.
          TimestampMapper timestampMapper = new TimestampMapper(0L);
          Object emptyIterator = ImmutableList2.EMPTY_ITERATOR;
          DefaultValues2 defaults = DefaultValues2.DEFAULT;
          CasLookupResult casLookupResult = new CasLookupResult(0, defaults, 4);
          return new Extractor[] {
              new TsExtractor(
                  1,
                  1,
                  Globals.logger,
                  timestampMapper,
                  casLookupResult)
          };
        }
      default:
        return new Extractor[] {new NoOpExtractor()};
    }
  }
}
