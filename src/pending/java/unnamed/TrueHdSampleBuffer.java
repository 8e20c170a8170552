/*
 * Groups TrueHD samples into chunks. sniffSyncWord must detect a sync frame before appendSample
 * accumulates anything. Each chunk keeps the time and flags of its first sample and the summed
 * size of all its samples. A chunk is emitted after 16 samples, or earlier by calling outputChunk.
 */
package unnamed;

public final class TrueHdSampleBuffer {
   public boolean hasSyncWord;
   public final byte[] headerBuffer;
   public int chunkFlags;
   public int chunkSize;
   public long chunkTimeUs;
   public int sampleCount;
   public int sampleEnd;

   public TrueHdSampleBuffer() {
      this.headerBuffer = new byte[10];
   }

   public final void outputChunk(SampleSink output, SampleMetadata2 metadata) {
      if (this.sampleCount > 0) {
         output.sendSample(this.chunkTimeUs, this.chunkFlags, this.chunkSize, this.sampleEnd, metadata);
         this.sampleCount = 0;
      }
   }

   public final void appendSample(SampleSink output, long timeUs, int flags, int size, int offset, SampleMetadata2 metadata) {
      boolean contiguous;
      // sampleEnd, the offset of the previously appended sample, must not exceed this sample's
      // offset plus size; the result goes to Checks.check with the contiguity message.
      if (this.sampleEnd <= size + offset) {
         contiguous = true;
      } else {
         contiguous = false;
      }

      Checks.check("TrueHD chunk samples must be contiguous in the sample queue.", contiguous);
      if (this.hasSyncWord) {
         // The post-increment tests the count before this sample, so only the first sample of a
         // chunk sets its time and flags and clears chunkSize.
         boolean firstInChunk = this.sampleCount++ == 0;
         if (firstInChunk) {
            this.chunkTimeUs = timeUs;
            this.chunkFlags = flags;
            this.chunkSize = 0;
         }

         this.chunkSize += size;
         this.sampleEnd = offset;
         if (this.sampleCount >= 16) {
            this.outputChunk(output, metadata);
         }
      }

   }

   public final void sniffSyncWord(PeekInput input) {
      if (!this.hasSyncWord) {
         int samples = 0;
         byte[] header = this.headerBuffer;
         input.peek(0, 10, header);
         // resetPeek undoes the peek, so sniffing leaves the read position of the input unchanged.
         input.resetPeek();
         // checks the major sync bytes and derives the samples per sync frame
         if (header[4] == -8 && header[5] == 114 && header[6] == 111) {
            byte rateByte = header[7];
            if ((rateByte & 254) == 186) {
               if ((rateByte & 255) == 187) {
                  samples = 1;
               }

               // A rate byte of 0xBA or 0xBB passes the mask test; 0xBB reads header[9], otherwise
               // header[8] is read. For example, 0x20 gives (0x20 >> 4) & 7 = 2, so 40 << 2 = 160.
               // The result is never 0, so any header that matches sets hasSyncWord.
               samples = 40 << (header[samples != 0 ? 9 : 8] >> 4 & 7);
            }
         }

         if (samples != 0) {
            this.hasSyncWord = true;
         }

      }
   }
}
