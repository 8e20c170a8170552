/*
 * Steps through an offset table in parallel with a run table. The constructor reads both entry
 * counts from byte 12 and checks that the first run starts at 1. Each advance() moves sampleIndex
 * forward and reads the next 32- or 64-bit offset. At a run boundary it loads that run's value
 * into chunkIndex and works out the zero-based start of the following run.
 */
package unnamed;

public final class SampleIterator {
   public int chunkIndex;
   public long offset;
   public final boolean is64Bit;
   public int nextRunStart;
   public final up2 offsetTable;
   public final up2 sampleToChunkTable;
   public final int sampleCount;
   public int remainingRuns;
   public int sampleIndex;

   public SampleIterator(up2 sampleToChunkTable, up2 offsetTable, boolean is64Bit) throws ParseFailure {
      super();
      this.sampleToChunkTable = sampleToChunkTable;
      this.offsetTable = offsetTable;
      this.is64Bit = is64Bit;
      offsetTable.setPosition(12);
      this.sampleCount = offsetTable.readUnsignedIntToInt();
      sampleToChunkTable.setPosition(12);
      this.remainingRuns = sampleToChunkTable.readUnsignedIntToInt();
      ShapeParser.check("first_chunk must be 1", sampleToChunkTable.readInt() == 1);
      // The index starts at -1 so the first advance() lands on entry 0. nextRunStart defaults to
      // 0, so that first call also loads the first run.
      this.sampleIndex = -1;
   }

   public final boolean advance() {
      int index = this.sampleIndex + 1;
      this.sampleIndex = index;
      if (index == this.sampleCount) {
         return false;
      } else {
         long nextOffset;
         if (this.is64Bit) {
            nextOffset = this.offsetTable.readUnsignedLongToLong();
         } else {
            nextOffset = this.offsetTable.readUnsignedInt();
         }

         this.offset = nextOffset;
         if (this.sampleIndex == this.nextRunStart) {
            this.chunkIndex = this.sampleToChunkTable.readUnsignedIntToInt();
            // Skips the 4-byte field that lies between a run's value and the next run's start.
            this.sampleToChunkTable.skipBytes(4);
            index = this.remainingRuns - 1;
            this.remainingRuns = index;
            if (index > 0) {
               // Run starts are stored 1-based, and subtracting 1 lets them be compared with the
               // 0-based sampleIndex. For example, a stored 5 means index 4. When no runs remain,
               // -1 never matches.
               index = this.sampleToChunkTable.readUnsignedIntToInt() - 1;
            } else {
               index = -1;
            }

            this.nextRunStart = index;
         }

         return true;
      }
   }
}
