/*
 * Processes interleaved 16-bit PCM for a ResamplerState held in config. Bytes are read into
 * mixedSamples, repeating periods are found by average absolute difference, samples are
 * cross-faded or linearly interpolated into shiftedSamples, and those are written back out as
 * bytes. The state's frame counters pick the positions in every buffer, and its prevPeriod gates
 * isStable. The no-argument constructor fills the same fields with a Path and Paints instead, so
 * the sample methods, which cast to ResamplerState and short[], work only on instances built from
 * a state.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Path;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

public final class WaveformProcessor implements SampleProcessor {
   public static final int[] GRADIENT_COLORS = new int[3];
   public static final float[] GRADIENT_POSITIONS = new float[]{0.0F, 0.5F, 1.0F};
   public static final int[] GRADIENT_COLORS_4 = new int[4];
   public static final float[] GRADIENT_POSITIONS_4 = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
   public final Object config;
   public final Object averageSamples;
   /**
    * periodScore and lowScore hold the best and worst average difference per sample from the last
    * findBestPeriod; stablePeriod holds the periodScore saved by saveStablePeriod.
    */
   public int periodScore;
   public int lowScore;
   public int stablePeriod;
   /**
    * Sample arrays: mixedSamples gets bytes read in, shiftedSamples holds output to write, and
    * inputSamples is what interpolateSamples reads.
    */
   public Object mixedSamples;
   public Object shiftedSamples;
   public Object inputSamples;

   public WaveformProcessor(ResamplerState state) {
      this.config = state;
      // The per-block average array gets one short per frame and the others one per sample across
      // channels, e.g. 1000 frames in stereo give 1000 and 2000 shorts.
      int frames = state.maxRequiredFrameCount;
      this.averageSamples = new short[frames];
      frames *= state.channelCount;
      this.mixedSamples = new short[frames];
      this.shiftedSamples = new short[frames];
      this.inputSamples = new short[frames];
   }

   public WaveformProcessor() {
      this.config = new Path();
      Paint paint = new Paint();
      this.inputSamples = paint;
      this.averageSamples = new Paint();
      // In this form the score fields hold int colors from x00.d rather than scores, and the first
      // one becomes the averageSamples paint color.
      this.periodScore = x00.d(-16777216, 68);
      this.lowScore = x00.d(-16777216, 20);
      this.stablePeriod = x00.d(-16777216, 0);
      ((Paint)this.averageSamples).setColor(this.periodScore);
      // Color 0 makes the inputSamples paint fully transparent.
      paint.setColor(0);
      // Flag 4 is Paint.DITHER_FLAG; shiftedSamples later gets a copy of this fill paint.
      Paint ditherPaint = new Paint(4);
      this.mixedSamples = ditherPaint;
      ditherPaint.setStyle(Paint.Style.FILL);
      this.shiftedSamples = new Paint(ditherPaint);
   }

   @Override
   public void interpolateSamples(int position, long oldRate, long newRate) {
      ResamplerState state = (ResamplerState)this.config;
      for(int channel = 0; channel < state.channelCount; ++channel) {
         short[] shifted = (short[])this.shiftedSamples;
         // Output goes at frame outputFrameCount; input reads frame position and the next frame,
         // one channelCount stride later.
         int outIndex = state.outputFrameCount * state.channelCount + channel;
         short[] input = (short[])this.inputSamples;
         int inIndex = position * state.channelCount + channel;
         short left = input[inIndex];
         short right = input[inIndex + state.channelCount];
         long newPosition = state.newRatePosition * oldRate;
         int oldPosition = state.oldRatePosition;
         long rightPosition = (oldPosition + 1) * newRate;
         // width always equals newRate, and left gets weight ratio/width; e.g. oldRate 2, newRate
         // 3, oldRatePosition 0, newRatePosition 1 give ratio 1 and width 3, so left 0 and right
         // 300 yield (2*300 + 0)/3 = 200.
         long ratio = rightPosition - newPosition;
         long width = rightPosition - oldPosition * newRate;
         // Linear interpolation between the two neighbouring input frames.
         shifted[outIndex] = (short)(int)(((width - ratio) * right + left * ratio) / width);
      }

   }

   @Override
   public void clearSamples(int position, int frameCount) {
      // position is used as a sample offset, not a frame, since it is not multiplied by
      // channelCount here.
      for(int index = 0; index < ((ResamplerState)this.config).channelCount * frameCount; ++index) {
         ((short[])this.mixedSamples)[position + index] = 0;
      }

   }

   @Override
   public void averageBlocks(int position, int blockSize) {
      // Integer division drops any partial last block; e.g. 1000 frames, blockSize 4, stereo give
      // 250 blocks of 8 samples, each average truncated toward zero.
      int blockCount = ((ResamplerState)this.config).maxRequiredFrameCount / blockSize;
      int samplesPerBlock = blockSize * ((ResamplerState)this.config).channelCount;

      for(int block = 0; block < blockCount; ++block) {
         int sum = 0;

         for(int index = 0; index < samplesPerBlock; ++index) {
            sum += ((short[])this.mixedSamples)[position * ((ResamplerState)this.config).channelCount + index + block * samplesPerBlock];
         }

         ((short[])this.averageSamples)[block] = (short)(sum / samplesPerBlock);
      }

   }

   @Override
   public int findPeriod(int position, int minPeriod, int maxPeriod) {
      return this.findBestPeriod((short[])this.mixedSamples, position, minPeriod, maxPeriod);
   }

   @Override
   public void saveStablePeriod() {
      // Saves the latest best score so isStable can compare the next one against it.
      this.stablePeriod = this.periodScore;
   }

   @Override
   public Object getMixedSamples() {
      return (short[])this.mixedSamples;
   }

   @Override
   public void flush() {
      // With periodScore at 0, isStable returns false until findBestPeriod runs again.
      this.stablePeriod = 0;
      this.periodScore = 0;
      this.lowScore = 0;
   }

   @Override
   public Object getShiftedSamples() {
      return (short[])this.shiftedSamples;
   }

   @Override
   public void resizeShiftedSamples(int frameCount) {
      // Grows only when outputFrameCount plus frameCount exceeds the current frame capacity;
      // otherwise the same array comes back.
      this.shiftedSamples = this.resizeArray((short[])this.shiftedSamples, ((ResamplerState)this.config).outputFrameCount, frameCount);
   }

   @Override
   public boolean isStable() {
      int score = this.periodScore;
      // Needs a nonzero score and prevPeriod, fails when the worst difference exceeds three times
      // the best, and otherwise passes only if the score grew by over half; e.g. score 10,
      // lowScore 25, stablePeriod 6: 25 ≤ 30 and 20 > 18, so true.
      if (score != 0 && ((ResamplerState)this.config).prevPeriod != 0) {
         if (this.lowScore > score * 3) {
            return false;
         } else {
            return score * 2 > this.stablePeriod * 3;
         }
      } else {
         return false;
      }
   }

   @Override
   public Object getInputSamples() {
      return (short[])this.inputSamples;
   }

   @Override
   public void blendSamples(int frameCount, int channelCount, int outPosition, int rampDownPosition, int rampUpPosition) {
      short[] shifted = (short[])this.shiftedSamples;
      short[] mixed = (short[])this.mixedSamples;

      for(int channel = 0; channel < channelCount; ++channel) {
         int outIndex = outPosition * channelCount + channel;
         int rampUpIndex = rampUpPosition * channelCount + channel;
         int rampDownIndex = rampDownPosition * channelCount + channel;

         for(int frame = 0; frame < frameCount; ++frame) {
            // Linear cross-fade: at frame f the result is (up*f + down*(frameCount - f)) /
            // frameCount, e.g. frameCount 4 at frame 1 gives (up + 3*down)/4; frameCount 0 writes
            // nothing.
            int rampDownPart = (frameCount - frame) * mixed[rampDownIndex];
            shifted[outIndex] = (short)((mixed[rampUpIndex] * frame + rampDownPart) / frameCount);
            outIndex += channelCount;
            rampDownIndex += channelCount;
            rampUpIndex += channelCount;
         }
      }

   }

   @Override
   public void readSamples(ByteBuffer buffer, int byteCount) {
      ShortBuffer shorts = buffer.asShortBuffer();
      short[] mixed = (short[])this.mixedSamples;
      ResamplerState state = (ResamplerState)this.config;
      // byteCount/2 shorts land after the inputFrameCount frames already held; the ShortBuffer
      // view uses the buffer's byte order and keeps its own position, so the byte buffer is
      // advanced by hand.
      shorts.get(mixed, state.inputFrameCount * state.channelCount, byteCount / 2);
      ((Buffer)buffer).position(buffer.position() + byteCount);
   }

   @Override
   public void resizeInputSamples(int frameCount) {
      this.inputSamples = this.resizeArray((short[])this.inputSamples, ((ResamplerState)this.config).pitchFrameCount, frameCount);
   }

   @Override
   public int getBytesPerSample() {
      return 2;
   }

   @Override
   public void resizeMixedSamples(int frameCount) {
      // Makes room for frameCount more frames after the inputFrameCount already held.
      this.mixedSamples = this.resizeArray((short[])this.mixedSamples, ((ResamplerState)this.config).inputFrameCount, frameCount);
   }

   @Override
   public void writeSamples(ByteBuffer buffer, int frameCount) {
      ShortBuffer shorts = buffer.asShortBuffer();
      short[] shifted = (short[])this.shiftedSamples;
      ResamplerState state = (ResamplerState)this.config;
      // Writes frameCount frames from the start of shiftedSamples and moves the byte buffer 2
      // bytes per sample, e.g. 10 stereo frames advance it 40 bytes.
      shorts.put(shifted, 0, state.channelCount * frameCount);
      int position = buffer.position();
      ((Buffer)buffer).position(frameCount * 2 * state.channelCount + position);
   }

   @Override
   public int findAveragePeriod(int minPeriod, int maxPeriod) {
      // Searches the averaged array from its start, so the periods here count averaged blocks, not
      // frames.
      return this.findBestPeriod((short[])this.averageSamples, 0, minPeriod, maxPeriod);
   }

   // Grows the buffer by half its frame capacity plus the requested frames when they do not fit.
   public short[] resizeArray(short[] samples, int position, int frameCount) {
      int frames = samples.length / ((ResamplerState)this.config).channelCount;
      if (position + frameCount <= frames) {
         return samples;
      } else {
         // E.g. 100 frames of capacity, position 90 and 20 requested: 110 > 100, so 100*3/2 + 20 =
         // 170 frames are copied, with the new tail zero-filled.
         int newFrames = frames * 3 / 2;
         newFrames += frameCount;
         return Arrays.copyOf(samples, newFrames * ((ResamplerState)this.config).channelCount);
      }
   }

   // Returns the period with the smallest average difference; also records the min and max average differences.
   public int findBestPeriod(short[] samples, int position, int minPeriod, int maxPeriod) {
      int offset = position * ((ResamplerState)this.config).channelCount;
      // Starting from bestPeriod 0 and minDiff 1, the first positive period always wins (diff*0 <
      // period); worstPeriod 255 with maxDiff 0 records a worst only once some diff is positive.
      int bestPeriod = 0;
      int worstPeriod = 255;
      int minDiff = 1;
      int maxDiff = 0;

      for(int period = minPeriod; period <= maxPeriod; ++period) {
         int diff = 0;

         for(int index = 0; index < period; ++index) {
            // Compares raw interleaved values one period apart, so the array needs offset +
            // 2*maxPeriod entries.
            diff += Math.abs(samples[offset + index] - samples[offset + period + index]);
         }

         // Cross-multiplying compares diff/period with minDiff/bestPeriod without division; e.g.
         // diff 40 at period 20 beats 30 at period 10 because 40*10 < 20*30.
         if (diff * bestPeriod < period * minDiff) {
            bestPeriod = period;
            minDiff = diff;
         }

         if (diff * worstPeriod > period * maxDiff) {
            worstPeriod = period;
            maxDiff = diff;
         }
      }

      // Needs at least one positive period in range, since otherwise bestPeriod stays 0 and the
      // division throws; if every diff is 0, worstPeriod stays 255 and lowScore is 0.
      this.periodScore = minDiff / bestPeriod;
      this.lowScore = maxDiff / worstPeriod;
      return bestPeriod;
   }
}
