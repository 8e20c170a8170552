/*
 * Recognizes an image container by its leading bytes and hands all other extractor work to a
 * SimpleExtractor built for that image MIME type. The constructor picks the MIME type from kind
 * and allocates a four-byte scratch buffer. b makes only peek calls on the input, reading each
 * four-byte group through the scratch buffer with J(4) before and B() after. e, a and c forward
 * unchanged to the delegate whatever the kind.
 */
package unnamed;

/** Extractor for WebP (kind 1) or AVIF (any other kind) images. */
public final class ImageFormatExtractor implements vq0 {

  public final int kind;
  public final up2 buffer;
  public final SimpleExtractor delegate;

  public ImageFormatExtractor(int kind) {
    this.kind = kind;
    switch (kind) {
      case 1:
        buffer = new up2(4);
        delegate = new SimpleExtractor(-1, -1, "image/webp");
        break;
      default:
        buffer = new up2(4);
        delegate = new SimpleExtractor(-1, -1, "image/avif");
        break;
    }
  }

  private void releaseAvif() {}

  private void releaseWebp() {}

  @Override
  public final boolean b(wq0 input) {
    switch (this.kind) {
      case 0:
        {
          PeekableInput peekInput = (PeekableInput) input;
          boolean matches = false;
          // Skips the four-byte box size that comes before the box type, so the first value read
          // is the type.
          peekInput.advancePeekPosition(4, false);
          up2 scratch = buffer;
          scratch.J(4);
          peekInput.peekFully(scratch.a, 0, 4, false);
          // "ftyp" box followed by the "avif" brand
          if (scratch.B() == 1718909296) {
            // The major brand follows the box type directly, so no skip is needed before this
            // second peek.
            scratch.J(4);
            peekInput.peekFully(scratch.a, 0, 4, false);
            if (scratch.B() == 1635150182) {
              matches = true;
            }
          }
          // When the first four bytes do not match, the brand is never peeked and the result is
          // false.
          return matches;
        }
      default:
        {
          up2 scratch = buffer;
          scratch.J(4);
          byte[] scratchData = scratch.a;
          PeekableInput peekInput = (PeekableInput) input;
          boolean matches = false;
          peekInput.peekFully(scratchData, 0, 4, false);
          // "RIFF" header followed by the "WEBP" form type
          if (scratch.B() == 1380533830L) {
            // Skips the four-byte RIFF chunk size that sits between the RIFF tag and the form
            // type.
            peekInput.advancePeekPosition(4, false);
            scratch.J(4);
            peekInput.peekFully(scratch.a, 0, 4, false);
            if (scratch.B() == 1464156752L) {
              matches = true;
            }
          }
          return matches;
        }
    }
  }

  @Override
  public final void e(ChannelProvider output) {
    switch (kind) {
      case 0:
        delegate.e(output);
        break;
      default:
        delegate.e(output);
        break;
    }
  }

  @Override
  public final int a(wq0 input, dt0 seekPosition) {
    switch (kind) {
      case 0:
        // Returns whatever read status the delegate reports, since detection is the only
        // kind-specific work.
        return delegate.a(input, seekPosition);
      default:
        return delegate.a(input, seekPosition);
    }
  }

  @Override
  public final void c(long position, long timeUs) {
    switch (kind) {
      case 0:
        delegate.c(position, timeUs);
        break;
      default:
        delegate.c(position, timeUs);
        break;
    }
  }

  @Override
  public final void release() {
    switch (kind) {
      case 0:
        break;
      default:
        break;
    }
  }
}
