/*
 * Extracts AC-3 audio. sniff checks for four consecutive sync frames after any ID3 headers, init
 * creates the tracks, and read passes up to 2786 bytes per call to an Ac3AudioReader. read returns
 * -1 at end of input and 0 otherwise. The reader's timestamp is zeroed on the first read after
 * construction or after seek clears started.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;

public final class Ac3Extractor implements Extractor {
   
   public final Ac3AudioReader ac3Reader;
   public final ParsableByteArray scratch;
   public boolean started;
   
   @Override
   public final int read(ExtractorInput input, PositionHolder positionHolder)
         throws InterruptedIOException, UnsupportedEncodingException, CodedIOException, ParseFailure {
      ParsableByteArray buffer = scratch;
      // 2786 is the capacity of scratch, so a read never overruns it; a short read just lowers the
      // limit.
      int read = input.read(buffer.data, 0, 2786);
      if(read == -1) return -1;
      
      buffer.setPosition(0);
      buffer.setLimit(read);
      
      if(!started) {
         ac3Reader.timeUs = 0L;
         started = true;
      }
      
      ac3Reader.consume(buffer);
      return 0;
   }
   
   /**
    * Returns whether {@code input} is in a format that the extractor can extract.
    *
    * @param input The input to sniff.
    * @return Whether the input is in a format that can be extracted by this extractor.
    */
   @Override
   public final boolean sniff(ExtractorInput input) {
      // sniff resets peekBufferPosition directly, so it needs the concrete ExtractorInputImpl; any
      // other input type fails the cast.
      ExtractorInputImpl input2 = (ExtractorInputImpl) input;
      
      final int MAX_BYTES = 8192;
      
      // Skip any ID3 headers.
      ParsableByteArray scratch = new ParsableByteArray(10);
      int startPosition = 0;
      while(true) {
         input2.peekFully(scratch.data, 0, 10, false);
         
         scratch.setPosition(0);
         // The loop ends at the first 10-byte block that does not begin with the ID3 marker.
         if(scratch.readUnsignedInt24() != 4801587) break;
         
         scratch.skipBytes(3);
         // The three skipped bytes are the ID3 version and flags. The size is synchsafe (7 bits
         // per byte), and each tag adds its 10 header bytes plus that size to startPosition.
         int length = scratch.readSynchSafeInt();
         startPosition += 10 + length;
         input2.skipFully(length, false);
      }
      // The peek position is reset before skipping startPosition, so the sync search starts right
      // after the ID3 headers.
      input2.peekBufferPosition = 0;
      input2.skipFully(startPosition, false);
      
      // Try to find four successive AC-3 sync words to assume this is AC-3 stream.
      int headerPosition = startPosition;
      int validFrameCount = 0;
      while(true) {
         input2.peekFully(scratch.data, 0, 6, false);
         scratch.setPosition(0);
         
         // AC3_SYNC_WORD
         if(scratch.readUnsignedShort() != 2935) {
            // This doesn't look like an AC-3 sync byte.
            validFrameCount = 0;
            // On a mismatch the frame count restarts and the search moves one byte on. It gives up
            // once 8192 bytes past the ID3 headers have been tried.
            input2.peekBufferPosition = 0;
            
            headerPosition++;
            if(headerPosition - startPosition >= MAX_BYTES) return false;
            
            // headerPosition is an absolute offset, so it is skipped from the reset peek position
            // rather than by one byte.
            input2.skipFully(headerPosition, false);
         } else {
            ++validFrameCount;
            if(validFrameCount >= 4) return true;
            
            int bytesToSkip;
            byte[] data = scratch.data;
            if(data.length < 6) {
               bytesToSkip = -1;
            } else {
               // bsid above 10 marks an E-AC-3 frame
               if(((data[5] & 0xF8) >> 3) > 10) {
                  // EAC3
                  bytesToSkip = ((((data[2] & 0x07) << 8) | (data[3] & 0xFF)) + 1) * 2;
               } else {
                  // Otherwise the AC-3 size comes from fscod (top 2 bits of byte 4) and frmsizecod
                  // (low 6 bits). For E-AC-3, frmsiz holds the frame's word count minus one: byte
                  // 2 low bits 1 and byte 3 0x7F give (383 + 1) * 2 = 768 bytes.
                  bytesToSkip = AudioHeaderParser2.getAc3FrameSize((data[4] & 0xC0) >> 6, data[4] & 0x3F);
               }
            }
            
            if(bytesToSkip == -1) {
               return false;
            }
            // bytesToSkip counts the whole frame, including the six bytes just peeked, so only the
            // rest is skipped to reach the next sync word.
            input2.skipFully(bytesToSkip - 6, false);
         }
      }
   }
   
   @Override
   public final void seek(long position, long timeUs) {
      // position and timeUs are ignored; seeking only resets the reader and clears started.
      started = false;
      ac3Reader.seek();
   }
   
   @Override
   public final void release() {}
   
   @Override
   public final void init(ChannelProvider output) {
      JsonStreamReader generator = new JsonStreamReader(0, 1);
      this.ac3Reader.createTracks(output, generator);
      output.release();
      output.attach(new TimeValue(-9223372036854775807L));
   }
   
   public Ac3Extractor() {
      this.ac3Reader = new Ac3AudioReader("audio/ac3");
      this.scratch = new ParsableByteArray(2786);
   }
}
