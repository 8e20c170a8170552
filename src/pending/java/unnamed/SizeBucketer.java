/*
 * Files a list of Sizes into buckets keyed by pi(quality, ratio key). The quality comes from the
 * height range a size falls in, and the ratio key from the first aspect ratio that rd.a accepts.
 * The constructor first creates every bucket empty, including a -1 ratio bucket per quality that
 * receives only the supplied default sizes. It then files each size and finally orders each bucket
 * with dy2, using its quality's default area.
 */
package unnamed;

import android.util.Range;
import android.util.Rational;
import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class SizeBucketer {
   /**
    * Ranges include both ends, so heights of 240 and below, 1440 to 2159, and 4320 and above match
    * no quality, and such sizes are dropped.
    */
   public static final HashMap heightRanges;
   public static final HashMap aspectRatios;
   public final HashMap buckets;

   public SizeBucketer(List sizes, HashMap defaultSizes) {
      this.buckets = new HashMap();

      for(qi quality : (Set<qi>) heightRanges.keySet()) {
         this.buckets.put(new pi(quality, -1), new ArrayList());

         for(int ratioKey : (Set<Integer>) aspectRatios.keySet()) {
            this.buckets.put(new pi(quality, ratioKey), new ArrayList());
         }
      }

      for(Map.Entry defaultEntry : (Set<Map.Entry>) defaultSizes.entrySet()) {
         // Throws if defaultSizes has a quality that is not a key of heightRanges, since no bucket
         // was made for it.
         List defaultBucket = (List)this.buckets.get(new pi((qi)defaultEntry.getKey(), -1));
         Objects.requireNonNull(defaultBucket);
         defaultBucket.add((Size)defaultEntry.getValue());
      }

      for(Size size : (List<Size>) sizes) {
         Iterator iterator = heightRanges.entrySet().iterator();

         qi matchedQuality;
         while(true) {
            if (!iterator.hasNext()) {
               matchedQuality = null;
               break;
            }

            Map.Entry rangeEntry = (Map.Entry)iterator.next();
            // For example, a 1280x720 size falls in qi.e's range of 720 to 1079.
            if (((Range)rangeEntry.getValue()).contains(size.getHeight())) {
               matchedQuality = (qi)rangeEntry.getKey();
               break;
            }
         }

         if (matchedQuality != null) {
            iterator = aspectRatios.entrySet().iterator();

            Integer matchedRatio;
            while(true) {
               if (!iterator.hasNext()) {
                  matchedRatio = null;
                  break;
               }

               Map.Entry ratioEntry = (Map.Entry)iterator.next();
               if (rd.a(size, (Rational)ratioEntry.getValue(), th3.b)) {
                  matchedRatio = (Integer)ratioEntry.getKey();
                  break;
               }
            }

            // A size whose ratio matches neither entry is skipped, just like one with no matching
            // height.
            if (matchedRatio != null) {
               List bucket = (List)this.buckets.get(new pi(matchedQuality, matchedRatio));
               Objects.requireNonNull(bucket);
               bucket.add(size);
            }
         }
      }

      // Each bucket is sorted against the area of its quality's default size.
      for(Map.Entry bucketEntry : (Set<Map.Entry>) this.buckets.entrySet()) {
         Size defaultSize = (Size)defaultSizes.get(((pi)bucketEntry.getKey()).a);
         // Buckets whose quality has no default size keep their insertion order.
         if (defaultSize != null) {
            Size referenceSize = th3.a;
            // For a 1920x1080 default, the area passed to dy2 is 2073600.
            int area = defaultSize.getWidth() * defaultSize.getHeight();
            Collections.sort((List)bucketEntry.getValue(), new dy2(area));
         }
      }

   }

   static {
      heightRanges = new HashMap();
      heightRanges.put(qi.g, Range.create(2160, 4319));
      heightRanges.put(qi.f, Range.create(1080, 1439));
      heightRanges.put(qi.e, Range.create(720, 1079));
      heightRanges.put(qi.d, Range.create(241, 719));
      aspectRatios = new HashMap();
      aspectRatios.put(0, rd.a);
      aspectRatios.put(1, rd.c);
   }
}
