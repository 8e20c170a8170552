package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;
import android.util.Size;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.taptap.instantgame.capability.dependency.bean.MiniAppBean;
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean;
import com.taptap.instantgame.capability.dependency.bean.MiniGameTypeKt;
import com.taptap.instantgame.capability.dependency.bean.runtime.H5LaunchAppBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppEntryPackageBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;
import com.taptap.instantgame.capability.dependency.bean.runtime.SparkLaunchAppBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.TapLaunchAppBean;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.lite.R;
import com.taptap.scegame.container.network.DradaBexHostNetwork;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DisposableHandle;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;

public abstract class MediaUtils {
   public static volatile MediaUtils instance = null;
   public static AdSession2 sharedOptions = null;
   /**
    * Per-frame sample counts indexed by the 4-bit frame-rate index read in parseAc4SyncframeInfo.
    */
   public static final int[] sampleRates = new int[]{2002, 2000, 1920, 1601, 1600, 1001, 1000, 960, 800, 800, 480, 400, 400, 2048};
   public static final String[] easingNames = new String[]{"standard", "accelerate", "decelerate", "linear"};
   public static final AdSession2 defaultOptions = new AdSession2(null, null, null, 23, false);
   public static final int[] knownBrands = new int[]{1769172845, 1769172786, 1769172787, 1769172788, 1769172789, 1769172790, 1769172793, 1635148593, 1752589105, 1751479857, 1635135537, 1836069937, 1836069938, 862401121, 862401122, 862417462, 862417718, 862414134, 862414646, 1295275552, 1295270176, 1714714144, 1801741417, 1295275600, 1903435808, 1297305174, 1684175153, 1769172332, 1885955686};

   public abstract SemVer getVersion();

   public static final void setSavedStateOwnerTag(View view, SavedStateOwner owner) {
      view.setTag(R.id.view_tree_saved_state_registry_owner, owner);
   }

   // Sniffs the leading boxes of an MP4 container and checks its brands.
   public static BlockCollection parseMp4Boxes(PeekableInput input, boolean isAvcProfile) {
      long inputLengthOrBoxSize = input.getLength();
      // The scan covers at most 4096 bytes, or the whole input when its known length is smaller;
      // -1 means the length is unknown. A 1000-byte input scans 1000.
      int maxScanBytes = (int)(inputLengthOrBoxSize != -1L && inputLengthOrBoxSize <= 4096L ? inputLengthOrBoxSize : 4096L);
      ByteReader atomHeader = new ByteReader(64);
      int bytesRead = 0;
      boolean foundGopAtom = false;
      boolean isQuickTime = false;

      while (bytesRead < maxScanBytes) {
         atomHeader.reset(8);
         // Each pass reads one 8-byte box header into the reused buffer, and a short read ends the
         // scan.
         if (!input.peekFully(atomHeader.data, 0, 8, true)) {
            break;
         }

         long atomSize = atomHeader.readUnsignedInt();
         int atomType = atomHeader.readInt();
         int atomHeaderSize;
         // A size of 1 means a 64-bit size follows the type, which makes the header 16 bytes.
         if (atomSize == 1L) {
            input.peekAt(8, 8, atomHeader.data);
            atomHeaderSize = 16;
            atomHeader.setPosition(16);
            atomSize = atomHeader.readUnsignedLongToLong();
         } else {
            // A size of 0 means the box runs to the end of the input. That is only resolvable when
            // the length is known; otherwise it stays 0 and is caught as undersized below.
            if (atomSize == 0L) {
               long length = input.getLength();
               if (length != -1L) {
                  // The peek position is already past the 8-byte header, so adding 8 gives the
                  // whole box. A length of 500 at position 108 gives 400.
                  atomSize = length - input.getPeekPosition() + 8;
               }
            }
            atomHeaderSize = 8;
         }

         long headerSize = atomHeaderSize;
         // A size below its own header is malformed. Only one type with an 8-byte header is
         // tolerated, and it is treated as header-only.
         if (atomSize < headerSize) {
            if (atomType != 1718773093 || atomHeaderSize != 8) {
               return new AtomSizeInfo(atomType, atomSize, atomHeaderSize);
            }
            atomSize = headerSize;
         }

         bytesRead += atomHeaderSize;
         // These two types widen the scan window by their size, capped at the input length. The
         // first is entered by continuing, so its children are read next.
         if (atomType == 1836019574 || atomType == 1970628964) {
            maxScanBytes += (int)atomSize;
            if (inputLengthOrBoxSize != -1L && maxScanBytes > inputLengthOrBoxSize) {
               maxScanBytes = (int)inputLengthOrBoxSize;
            }
            if (atomType == 1836019574) {
               continue;
            }
         }

         // These types are descended into: the next header read is their first child.
         if (atomType == 1953653099 || atomType == 1835297121 || atomType == 1835626086) {
            continue;
         }

         if (atomType == 1836019558 || atomType == 1836475768) {
            isQuickTime = true;
            break;
         }

         if (atomType == 1835295092) {
            foundGopAtom = true;
         }

         // Scanning stops at an oversized box of one type (over 1,000,000 bytes) or at any box
         // running past the window, so nothing beyond the window is peeked.
         if (atomType == 1937007212 && atomSize > 1000000L || bytesRead + atomSize - headerSize >= maxScanBytes) {
            break;
         }

         // This fits an int because the check above keeps it below maxScanBytes.
         int remainingBoxBytes = (int)(atomSize - headerSize);
         bytesRead += remainingBoxBytes;
         // The payload of this type is a 4-byte major brand, 4 skipped bytes, then 4-byte
         // compatible brands.
         if (atomType == 1718909296) {
            // Fewer than 8 bytes cannot hold the major brand and the skipped field.
            if (remainingBoxBytes < 8) {
               return new AtomSizeInfo(atomType, (long)remainingBoxBytes, 8);
            }

            atomHeader.reset(remainingBoxBytes);
            input.peekAt(0, remainingBoxBytes, atomHeader.data);
            int majorBrand = atomHeader.readInt();
            // Any brand whose top 24 bits equal this prefix matches, whatever its last byte.
            if (majorBrand >>> 8 == 3368816) {
               foundGopAtom = true;
            } else {
               for (int brandId : knownBrands) {
                  if (brandId == majorBrand) {
                     foundGopAtom = true;
                     break;
                  }
               }
            }

            atomHeader.skipBytes(4);
            // Every remaining 4 bytes is one brand, and a trailing remainder under 4 is ignored;
            // 20 bytes left gives 5 brands.
            int brandCount = atomHeader.bytesLeft() / 4;
            int[] compatibleBrands;
            if (!foundGopAtom && brandCount > 0) {
               compatibleBrands = new int[brandCount];

               brandLoop:
               for (int i = 0; i < brandCount; ++i) {
                  int brand = atomHeader.readInt();
                  compatibleBrands[i] = brand;
                  if (brand >>> 8 == 3368816) {
                     foundGopAtom = true;
                     break;
                  }

                  for (int brandId : knownBrands) {
                     if (brandId == brand) {
                        foundGopAtom = true;
                        break brandLoop;
                     }
                  }
               }
            } else {
               compatibleBrands = null;
            }

            // With no recognised brand the scan ends, reporting the major and compatible brands.
            // The array is complete here because the loop only exits early on a match.
            if (!foundGopAtom) {
               return new CasLookupResult(majorBrand, compatibleBrands);
            }
         } else if (remainingBoxBytes != 0) {
            input.advancePeekPosition(remainingBoxBytes);
         }
      }

      // Precedence: unrecognised brands first, then a mismatch between isAvcProfile and
      // isQuickTime. null means neither applies.
      if (!foundGopAtom) {
         return HostBridge.UNRECOGNIZED_FORMAT;
      }
      if (isAvcProfile != isQuickTime) {
         return isQuickTime ? MarkerResult.FOUND : MarkerResult.NOT_FOUND;
      }
      return null;
   }

   /**
    * Truncates: a density of 1.5 with 10.5 dp gives 15.75, which becomes 15.
    */
   public static final int dpToPx(Context context, float dp) {
      return (int)(context.getResources().getDisplayMetrics().density * dp);
   }

   /**
    * Takes b's bits where mask is set and a's bits elsewhere. For a=0xF0, b=0x0F and mask=0x0C the
    * result is 0xFC.
    */
   public static int mergeBits(int a, int b, int mask) {
      return a & ~mask | b & mask;
   }

   /**
    * byte and short tables are read unsigned, so a stored 0xFF comes back as 255, not -1. Only
    * byte[], short[] and int[] are accepted; any other type fails the cast.
    */
   public static int getTableValue(int index, Object table) {
      if (table instanceof byte[]) {
         return ((byte[])table)[index] & 255;
      } else {
         return table instanceof short[] ? ((short[])table)[index] & '\uffff' : ((int[])table)[index];
      }
   }

   /**
    * hashes is sorted ascending, and equal hashes sit in one run, so a hit is checked and then its
    * neighbours are scanned both ways. A negative result is ~insertionPoint.
    */
   public static final int findIndex(HashTable table, Object key, int hash) {
      int size = table.size;
      if (size == 0) {
         return -1;
      } else {
         int index;
         try {
            index = CommonUtils2.binarySearchInts(size, hash, table.hashes);
         } catch (IndexOutOfBoundsException e) {
            throw new ConcurrentModificationException();
         }

         if (index < 0) {
            return index;
         } else if (Intrinsics.areEqual(key, table.keys[index])) {
            return index;
         } else {
            int it;
            for(it = index + 1; it < size && table.hashes[it] == hash; ++it) {
               if (Intrinsics.areEqual(key, table.keys[it])) {
                  return it;
               }
            }

            for(int back = index - 1; back >= 0 && table.hashes[back] == hash; --back) {
               if (Intrinsics.areEqual(key, table.keys[back])) {
                  return back;
               }
            }

            // No key in the run matched. ~it points just past the forward run, which keeps hashes
            // sorted on insert; a run at 3..5 yields ~6 = -7.
            return ~it;
         }
      }
   }

   /**
    * Removes an entry from a chained hash table and returns its array index, or -1 when absent.
    * The table holds 1-based head indexes, with 0 meaning an empty bucket. Each entries slot packs
    * the high hash bits (outside mask) with the 1-based index of the next entry (inside mask).
    * When values is null only keys are compared.
    */
   public static int findInHashTable(Object key, Object value, int mask, Object table, int[] entries, Object[] keys, Object[] values) {
      int hash = Hashing.smearedHash(key);
      int tableIndex = hash & mask;
      int next = getTableValue(tableIndex, table);
      if (next != 0) {
         int hashPrefixMask = ~mask;
         int hashPrefix = hash & hashPrefixMask;
         int prevIdx = -1;
         while (true) {
            // Stored links are 1-based so that 0 can end a chain; subtract one before indexing the
            // arrays.
            next--;
            int currentHash = entries[next];
            // Comparing only the bits above the mask is enough, since every entry in this chain
            // already shares the masked bits that chose the bucket.
            if ((currentHash & hashPrefixMask) == hashPrefix && ObjectUtils.equal(key, keys[next]) && (values == null || ObjectUtils.equal(value, values[next]))) {
               int newNext = currentHash & mask;
               // The match is the chain head, so the bucket now points straight at its successor.
               if (prevIdx == -1) {
                  setTableValue(tableIndex, newNext, table);
                  return next;
               }
               // Only the link bits of the predecessor are rewritten; its stored hash bits must
               // survive. With mask 0x0F, a predecessor 0x50 and a link 0x3 give 0x53.
               entries[prevIdx] = mergeBits(entries[prevIdx], newNext, mask);
               return next;
            }

            int newNext = currentHash & mask;
            if (newNext == 0) {
               return -1;
            }

            prevIdx = next;
            next = newNext;
         }
      }

      return -1;
   }

   /**
    * Looks up the null key, whose hash is taken as 0.
    */
   public static final int findFirstIndex(HashTable table) {
      return findIndex(table, null, 0);
   }

   /**
    * The value is truncated to the element width and must fit it when read back unsigned through
    * getTableValue.
    */
   public static void setTableValue(int index, int value, Object table) {
      if (table instanceof byte[]) {
         ((byte[])table)[index] = (byte)value;
      } else if (table instanceof short[]) {
         ((short[])table)[index] = (short)value;
      } else {
         ((int[])table)[index] = value;
      }

   }

   public static final void allocateHashTable(HashTable table, int tableSize) {
      table.hashes = new int[tableSize];
      table.keys = new Object[tableSize];
   }

   /**
    * The table size must be a power of two in [2, 2^30] so that hash & (size - 1) indexes it; 3
    * throws. The narrowest element type is chosen: byte up to 256 entries, short up to 65536, int
    * above that.
    */
   public static Object newArray(int tableSize) {
      if (tableSize >= 2 && tableSize <= 1073741824 && Integer.highestOneBit(tableSize) == tableSize) {
         return tableSize <= 256 ? new byte[tableSize] : (tableSize <= 65536 ? new short[tableSize] : new int[tableSize]);
      } else {
         throw new IllegalArgumentException(StringConcat.concat("must be power of 2 between 2^1 and 2^30: ", tableSize));
      }
   }

   /**
    * Runs block on the calling thread, pumping an event loop until it completes. It returns the
    * block's result or rethrows its failure.
    */
   public static final Object runBlocking(CoroutineContext context, Function2 block) {
      try {
         Thread thisThread = Thread.currentThread();
         ContextKeys interceptorKey = ContextKeys.INTERCEPTOR_KEY;
         ContinuationInterceptor interceptor = (ContinuationInterceptor)context.get(interceptorKey);
         EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
         ThreadEventLoop contextInterceptor;
         CoroutineContext newContext2;
         // With no interceptor the coroutine gets this thread's event loop, so its dispatches run
         // here. With one, the loop is only the existing thread-local one, if any.
         if (interceptor == null) {
            contextInterceptor = ThreadLocalEventLoop.getEventLoop();
            newContext2 = BridgeUtils.mergeContexts(emptyContext, context.plus(contextInterceptor), true);
            CoroutineDispatcher defaultDispatcher = Dispatchers.DEFAULT;
            if (newContext2 != defaultDispatcher && newContext2.get(interceptorKey) == null) {
               newContext2 = newContext2.plus(defaultDispatcher);
            }
         } else {
            contextInterceptor = (ThreadEventLoop)ThreadLocalEventLoop.REF.get();
            newContext2 = BridgeUtils.mergeContexts(emptyContext, context, true);
            CoroutineDispatcher defaultDispatcher = Dispatchers.DEFAULT;
            if (newContext2 != defaultDispatcher && newContext2.get(interceptorKey) == null) {
               newContext2 = newContext2.plus(defaultDispatcher);
            }
         }

         BlockingCoroutine newCoroutine = new BlockingCoroutine(newContext2, thisThread, contextInterceptor);
         newCoroutine.startCoroutine(CoroutineStart.DEFAULT, newCoroutine, block);
         ThreadEventLoop eventLoop = newCoroutine.eventLoop;
         if (eventLoop != null) {
            // The use count keeps the loop alive while this call pumps it; it is decremented in
            // finally even on failure.
            eventLoop.incrementUseCount(false);
         }

         try {
            while(true) {
               // An interrupt cancels the coroutine and surfaces as InterruptedException;
               // Thread.interrupted() also clears the flag.
               if (Thread.interrupted()) {
                  InterruptedException interrupted = new InterruptedException();
                  newCoroutine.cancelCoroutine(interrupted);
                  throw interrupted;
               }

               // processNextEvent returns how long to park until the next due task. With no loop,
               // the thread parks until completion unparks it.
               long parkNanos = eventLoop != null ? eventLoop.processNextEvent() : Long.MAX_VALUE;
               if (newCoroutine.isCompleted()) {
                  break;
               }

               LockSupport.parkNanos(newCoroutine, parkNanos);
            }
         } finally {
            if (eventLoop != null) {
               eventLoop.decrementUseCount(false);
            }

         }

         // On exceptional completion the original cause is rethrown, not a wrapper.
         Object result = Checks.unwrap(JobSupport.STATE.get(newCoroutine));
         CompletedExceptionally completedExceptionally = result instanceof CompletedExceptionally ? (CompletedExceptionally)result : null;
         if (completedExceptionally != null) {
            throw completedExceptionally.cause;
         }

         return result;
      } catch (Throwable thrown) {
         // Checked exceptions pass through unchanged, without wrapping.
         throw sneakyThrow(thrown);
      }
   }

   public static Object runBlockingInEmptyContext(Function2 block) {
      return runBlocking(EmptyCoroutineContext.INSTANCE, block);
   }

   public static final void ensureActive(CoroutineContext context) {
      Job job = (Job)context.get(ContextKeys.JOB_KEY);
      if (job != null && !job.isActive()) {
         throw job.getCancellationException();
      }
   }

   public static final void cancelJob(CoroutineContext context, CancellationException cause) {
      Job job = (Job)context.get(ContextKeys.JOB_KEY);
      if (job != null) {
         job.cancel(cause);
      }

   }

   /**
    * A context without a job counts as active.
    */
   public static final boolean isJobActive(CoroutineContext context) {
      Job job = (Job)context.get(ContextKeys.JOB_KEY);
      return job != null ? job.isActive() : true;
   }

   /**
    * A handler in the context is used first. If there is none, or it throws, the global uncaught
    * handling takes over.
    */
   public static final void handleCoroutineException(CoroutineContext context, Throwable exception) {
      try {
         UncaughtExceptionDispatcher handler = (UncaughtExceptionDispatcher)context.get(HostBridge.EXCEPTION_HANDLER_KEY);
         if (handler != null) {
            handler.handleException(exception);
            return;
         }
      } catch (Throwable t) {
         // A different exception from the handler becomes the reported one, with the original
         // added as suppressed. A rethrow of the same exception passes through unchanged.
         if (exception != t) {
            RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", t);
            RoomKt.addSuppressed(runtimeException, exception);
            exception = runtimeException;
         }

         AudioHeaderParser2.handleUncaughtException(context, exception);
         return;
      }

      AudioHeaderParser2.handleUncaughtException(context, exception);
   }

   /**
    * Cancels direct children only; the job itself stays active.
    */
   public static void cancelChildren(CoroutineContext context) {
      Job job = (Job)context.get(ContextKeys.JOB_KEY);
      if (job != null) {
         Iterator iterator = job.getChildren().iterator();

         while(iterator.hasNext()) {
            Job child = (Job)iterator.next();
            child.cancel(null);
         }
      }

   }

   public static final ContinuationDispatcher getDispatcher(CoroutineContext context) {
      ContextElement element = context.get(ContextKeys.INTERCEPTOR_KEY);
      ContinuationDispatcher dispatcher;
      if (element instanceof ContinuationDispatcher) {
         dispatcher = (ContinuationDispatcher)element;
      } else {
         dispatcher = null;
      }

      // Never null; without a dispatcher a no-op one is returned.
      return dispatcher == null ? NoopContinuationDispatcher.INSTANCE : dispatcher;
   }

   /**
    * A non-positive delay returns without suspending. Long.MAX_VALUE is never scheduled, so only
    * cancellation resumes it.
    */
   public static final Object delay(long timeMillis, Continuation continuation) {
      if (timeMillis > 0L) {
         CancellableContinuationImpl cancellable = new CancellableContinuationImpl(1, AudioHeaderParser2.intercepted(continuation));
         cancellable.initCancellability();
         if (timeMillis < Long.MAX_VALUE) {
            getDispatcher(cancellable.context).scheduleResumeAfterDelay(timeMillis, cancellable);
         }

         Object result = cancellable.getResult();
         if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
         }
      }

      return Unit.INSTANCE;
   }

   /**
    * The selector is picked once through double-checked locking, and the volatile field publishes
    * it to other threads. When the extension class is missing at runtime the default is used.
    */
   public static boolean isVersionAtLeast(SemVer required) {
      MediaUtils current;
      if (instance != null) {
         current = instance;
      } else {
         synchronized(MediaUtils.class) {
            if (instance == null) {
               try {
                  instance = new ExtensionVersionSelector();
               } catch (NoClassDefFoundError e) {
                  ResultUtils.logWarning("ExtenderVersion", "No versioning extender found. Falling back to default.");
                  instance = new DefaultVersionSelector();
               }
            }
         }

         current = instance;
      }

      SemVer version = current.getVersion();
      int major = required.major;
      int minor = required.minor;
      // Major is compared first, then minor, and patch is ignored. 2.0 satisfies 1.9, and 1.2
      // fails 1.3.
      int majorComp = version.major == major ? Integer.compare(version.minor, minor) : Integer.compare(version.major, major);
      return majorComp >= 0;
   }

   public static boolean isStartTag(XmlPullParser parser, String name) throws XmlPullParserException {
      // 2 and 3 are XmlPullParser START_TAG and END_TAG. The event check runs first, so getName is
      // only called on tags.
      return parser.getEventType() == 2 && parser.getName().equals(name);
   }

   public static boolean isEndTag(XmlPullParser parser, String name) throws XmlPullParserException {
      return parser.getEventType() == 3 && parser.getName().equals(name);
   }

   /**
    * Keys keep the order id, session, request, generation, then extras. Empty strings and a
    * negative generation are left out. An extra with an existing key replaces the value but keeps
    * its position. The pool's string fields must be non-null.
    */
   public static final LinkedHashMap buildBaseMap(ResourcePool pool, BooleanPair... extras) {
      String request = (String)pool.request;
      String session = (String)pool.session;
      LinkedHashMap map = new LinkedHashMap(extras.length + 3);
      String id = (String)pool.id;
      if (id.length() > 0) {
         map.put("id", id);
      }

      if (session.length() > 0) {
         map.put("session", session);
      }

      if (request.length() > 0) {
         map.put("request", request);
      }

      int generation = pool.generation;
      if (generation >= 0) {
         map.put("generation", generation);
      }

      for (BooleanPair extra : extras) {
         map.put((String)extra.key, extra.value);
      }

      return map;
   }

   /**
    * id must be non-null; the other strings are optional. A negative generation counts as unset.
    */
   public static final LinkedHashMap buildSessionStateMap(boolean active, String id, String session, String request, Integer generation, Boolean closed, String engineType) {
      LinkedHashMap map = new LinkedHashMap(7);
      map.put("active", active);
      if (id.length() > 0) {
         map.put("id", id);
      }

      if (session != null && session.length() != 0) {
         map.put("session", session);
      }

      if (request != null && request.length() != 0) {
         map.put("request", request);
      }

      if (generation != null && generation.intValue() >= 0) {
         map.put("generation", generation);
      }

      if (closed != null) {
         map.put("closed", closed);
      }

      if (engineType != null && engineType.length() != 0) {
         map.put("engineType", engineType);
      }

      return map;
   }

   public static LinkedHashMap buildSessionStateMapWithoutClosed(boolean active, String id, String session, String request, Integer generation, String engineType) {
      return buildSessionStateMap(active, id, session, request, generation, null, engineType);
   }

   public static final LinkedHashMap buildFailureMap(ResourcePool pool, String code, Map params, boolean retryable, String engineType, String failureStage) {
      LinkedHashMap map = new LinkedHashMap(buildBaseMap(pool));
      map.put("code", code);
      // params must not be null; an empty map is omitted.
      if (!params.isEmpty()) {
         map.put("params", params);
      }

      map.put("retryable", retryable);
      if (engineType != null && engineType.length() != 0) {
         map.put("engineType", engineType);
      }

      if (failureStage != null && failureStage.length() != 0) {
         map.put("failureStage", failureStage);
      }

      return map;
   }

   /**
    * Returns null outside container boot and container_boot before the first frame. After it, only
    * timeouts from the two first-frame stages count as first_frame_timeout.
    */
   public static final String resolveFailureStage(boolean containerBoot, boolean firstFrameReached, String code, Map params) {
      if (!containerBoot) {
         return null;
      } else if (!firstFrameReached) {
         return "container_boot";
      } else if (code.equals("timeout")) {
         String stage = (String)params.get("stage");
         if (Intrinsics.areEqual(stage, "first_frame_watchdog") || Intrinsics.areEqual(stage, "first_frame_hard_timeout")) {
            return "first_frame_timeout";
         }
      }

      return "before_first_frame";
   }

   public static final LinkedHashMap buildEngineMap(ResourcePool pool, SessionRecord2 attribution) {
      BooleanPair[] extras = new BooleanPair[1];
      String session = (String)pool.session;
      extras[0] = new BooleanPair("session", session);
      // The session extra is written even when empty, so session is always present here, unlike in
      // buildBaseMap alone.
      LinkedHashMap base = buildBaseMap(pool, extras);
      LinkedHashMap merged = new LinkedHashMap(base);
      if (attribution != null) {
         String engineType = attribution.engineType;
         if (engineType != null) {
            merged.put("engineType", engineType);
         }
      }

      // gameSessionId is added only when the attribution matches the pool exactly.
      SessionRecord2 matchedAttribution = matchSessionAttribution(pool, attribution);
      if (matchedAttribution != null) {
         merged.put("gameSessionId", matchedAttribution.sessionId);
      }

      return merged;
   }

   public static final LinkedHashMap buildSourceMap(ResourcePool pool, String source, long atMs, String engineType, SessionRecord2 attribution) {
      BooleanPair[] extras = new BooleanPair[3];
      String session = (String)pool.session;
      extras[0] = new BooleanPair("session", session);
      extras[1] = new BooleanPair("source", source);
      Long at = atMs;
      extras[2] = new BooleanPair("atMs", at);
      LinkedHashMap base = buildBaseMap(pool, extras);
      LinkedHashMap merged = new LinkedHashMap(base);
      if (engineType != null) {
         merged.put("engineType", engineType);
      }

      SessionRecord2 matchedAttribution = matchSessionAttribution(pool, attribution);
      if (matchedAttribution != null) {
         merged.put("gameSessionId", matchedAttribution.sessionId);
      }

      return merged;
   }

   /**
    * Returns null when no attribution matched. Reason 4 additionally tags the code.
    */
   public static final LinkedHashMap buildErrorMap(ResourcePool pool, SessionRecord2 attribution, int reason) {
      LinkedHashMap map = new LinkedHashMap(buildEngineMap(pool, attribution));
      if (!map.containsKey("gameSessionId")) {
         return null;
      } else {
         if (reason == 4) {
            map.put("code", "runtime_error");
         }

         return map;
      }
   }

   /**
    * Known age states skip the worker and report true at once. If the executor rejects the task, a
    * message is shown only when mainScopeDelegate returns true, and callback is not invoked.
    */
   public static final void runAgeCheck(String ageState, CallerInfo info, ThreadPoolExecutor worker, Dispatcher3 dispatcher, ActionClickListener mainScopeDelegate, ActionClickListener onMinorFloatingViewHide, DbCallback teenagerPeriodCallback, BooleanCallback callback, AdShowTask2 isTeenagerPeriod, DbCallback cb) {
      if (!ageState.equals("adult") && !ageState.equals("minor")) {
         try {
            worker.execute(new AdRunnable(info, dispatcher, teenagerPeriodCallback, mainScopeDelegate, cb, onMinorFloatingViewHide, isTeenagerPeriod, callback));
            return;
         } catch (RuntimeException e) {
            if ((Boolean)mainScopeDelegate.invoke()) {
               cb.invoke("防沉迷校验暂不可用，请稍后重试");
            }
            return;
         }
      }

      callback.invoke(Boolean.TRUE);
   }

   public static final Object withContextSuspend(CoroutineContext newContext, Function2 block, Continuation frame) {
      try {
         CoroutineContext oldContext = frame.getContext();
         CoroutineContext mergedContext;
         // A context with no copyable elements is simply added; otherwise the contexts are merged
         // element-wise.
         if (!(Boolean)newContext.fold(Boolean.FALSE, new CopyableElementCheck(1))) {
            mergedContext = oldContext.plus(newContext);
         } else {
            mergedContext = BridgeUtils.mergeContexts(oldContext, newContext, false);
         }

         // This fails at once if the merged job is already cancelled, before any work starts.
         ensureActive(mergedContext);
         Object result;
         // Same context: the block runs inline in this frame's coroutine without dispatch.
         if (mergedContext == oldContext) {
            ScopeCoroutine coroutine = new ScopeCoroutine(frame, mergedContext);
            result = ThreadContextKt.startUndispatchedOrReturn(coroutine, coroutine, block);
         } else {
            ContextKeys interceptorKey = ContextKeys.INTERCEPTOR_KEY;
            // A different dispatcher forces a dispatch, and the coroutine may complete before this
            // frame decides to suspend.
            if (!Intrinsics.areEqual(mergedContext.get(interceptorKey), oldContext.get(interceptorKey))) {
               AbstractCoroutine coroutine = new DispatchedCoroutine(frame, mergedContext);
               try {
                  Continuation intercepted = AudioHeaderParser2.intercepted(((BaseContinuationImpl)block).create(coroutine, coroutine));
                  BridgeUtils.resumeCancellable(Unit.INSTANCE, intercepted);
               } catch (Throwable t) {
                  // A start failure completes the coroutine exceptionally first, so it is not left
                  // active, then propagates.
                  coroutine.resumeWith(ResultUtils.createFailure(t));
                  throw t;
               }

               // Resolve the race between the coroutine completing and the caller suspending.
               AtomicIntegerFieldUpdater decision = DispatchedCoroutine.DECISION;
               // DECISION is 0 while undecided; a successful 0→1 switch means the caller suspends.
               // 2 means the coroutine already finished, so its result is returned directly; 1
               // seen here means a second suspension attempt.
               do {
                  int state = decision.get(coroutine);
                  if (state != 0) {
                     if (state != 2) {
                        throw new IllegalStateException("Already suspended");
                     }

                     result = Checks.unwrap(JobSupport.STATE.get(coroutine));
                     if (result instanceof CompletedExceptionally) {
                        throw ((CompletedExceptionally)result).cause;
                     }

                     return result;
                  }
               } while (!decision.compareAndSet(coroutine, 0, 1));

               result = CoroutineSingletons.COROUTINE_SUSPENDED;
            } else {
               // Same dispatcher but other elements differ: the block runs undispatched with the
               // new thread-context elements installed. They are restored in finally even if the
               // block throws.
               UndispatchedCoroutine coroutine = new UndispatchedCoroutine(frame, mergedContext);
               CoroutineContext coroutineContext = coroutine.context;
               Object countOrElement = ThreadContextKt.updateThreadContext(coroutineContext, null);

               try {
                  result = ThreadContextKt.startUndispatchedOrReturn(coroutine, coroutine, block);
               } finally {
                  ThreadContextKt.restoreThreadContext(coroutineContext, countOrElement);
               }
            }
         }

         return result;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Only MetadataEntry items are taken from mdtaMetadata, and the lists in additionalMetadata are
    * applied after them. The builder is touched only when the result is non-empty.
    */
   public static void fpsFilter(int trackType, MetadataList mdtaMetadata, FormatBuilder formatBuilder, MetadataList existingMetadata, MetadataList... additionalMetadata) {
      if (existingMetadata == null) {
         existingMetadata = new MetadataList();
      }

      if (mdtaMetadata != null) {
         ImmutableListBuilder builder = ImmutableList.builder();
         MetadataItem[] entries = mdtaMetadata.entries;
         for (int i = 0; i < entries.length; ++i) {
            MetadataItem entry = entries[i];
            if (MetadataEntry.class.isAssignableFrom(entry.getClass())) {
               builder.add(MetadataEntry.class.cast(entry));
            }
         }

         UnmodifiableListIterator metadataEntries = builder.build().listIterator(0);
         while (metadataEntries.hasNext()) {
            MetadataEntry metadata = (MetadataEntry)metadataEntries.next();
            // The capture frame rate only applies to video tracks.
            if (metadata.key.equals("com.android.capture.fps") && trackType != 2) {
               continue;
            }

            existingMetadata = existingMetadata.withEntry(metadata);
         }
      }

      for (MetadataList metadataList : additionalMetadata) {
         existingMetadata = existingMetadata.withAll(metadataList);
      }

      if (existingMetadata.entries.length > 0) {
         formatBuilder.metadata = existingMetadata;
      }

   }

   public static String normalizeIdentifier(String identifier) {
      if (identifier != null) {
         String trimmed = identifier.trim();
         if (!trimmed.isEmpty()) {
            // Locale.ROOT keeps lower-casing independent of the device locale. Blank input gives
            // null.
            return trimmed.toLowerCase(Locale.ROOT);
         }
      }

      return null;
   }

   public static JSONObject[] buildSessionEndedEvents(String gameInstanceId, String sessionId, String launchId, long durationMs, Long foregroundMs, String endReason, String fallbackEndReason, QuadKeyData launchRecord) throws JSONException {
      JSONObject args = (new JSONObject()).put("session_id", sessionId).put("launch_id", launchId).put("duration_ms", durationMs);
      if (foregroundMs != null) {
         args.put("foreground_ms", foregroundMs);
      }

      if (endReason != null) {
         args.put("end_reason", endReason);
      }

      // The payload is a copy made through toString and parse, so later puts leave args untouched.
      // total_active_duration_ms is an explicit JSON null.
      JSONObject statePayload = (new JSONObject(args.toString())).put("event_kind", "game_session_state").put("state", "ended").put("end_reason", endReason == null ? fallbackEndReason : endReason).put("total_active_duration_ms", JSONObject.NULL);
      // The attempt id is attached only when the record matches this game, session and launch.
      if (launchRecord != null && launchRecord.first.equals(gameInstanceId) && launchRecord.second.equals(sessionId) && Objects.equals(launchRecord.third, launchId)) {
         String attemptId = launchRecord.fourth;
         if (attemptId != null) {
            statePayload.put("launch_attempt_id", attemptId);
         }
      }

      return new JSONObject[]{(new JSONObject()).put("action", "game_session_state_v2").put("extra", (new JSONObject()).put("game_id", gameInstanceId)).put("args", statePayload)};
   }

   /**
    * A record with the same triple is reused so its attempt id survives. A new attempt id is kept
    * only if it is 1–64 characters from [A-Za-z0-9._:-].
    */
   public static QuadKeyData buildLaunchRecord(QuadKeyData current, String tapAppId, String sessionId, String performanceSessionId, String launchInfo) {
      if (current != null && current.first.equals(tapAppId) && current.second.equals(sessionId) && Objects.equals(current.third, performanceSessionId)) {
         return current;
      } else {
         String attemptId = launchInfo == null || !launchInfo.matches("[A-Za-z0-9._:-]{1,64}") ? null : launchInfo;
         QuadKeyData newRecord = new QuadKeyData(tapAppId, sessionId, performanceSessionId, attemptId);
         return newRecord;
      }
   }

   public static final SessionRecord2 matchSessionAttribution(ResourcePool pool, SessionRecord2 attribution) {
      if (attribution != null) {
         String id = attribution.sessionId;
         // Session, request and generation must all match, and the id must pass validation.
         if (pool.hasSession() && Intrinsics.areEqual(id, (String)pool.session) && Intrinsics.areEqual(attribution.requestId, (String)pool.request) && attribution.generation == pool.generation && TrackIdValidator.validate(id) != null) {
            return attribution;
         }
      }

      return null;
   }

   /**
    * Pool values win; an empty string or a negative generation is filled from info.
    */
   public static final ResourcePool fillMissingFields(ResourcePool pool, SessionRecord2 info) {
      if (info == null) {
         return pool;
      } else {
         String alignChars = (String)pool.id;
         String id = (String)pool.session;
         String alignPercent = id.length() == 0 ? info.sessionId : id;
         String request = (String)pool.request;
         request = request.length() == 0 ? info.requestId : request;
         int generation = pool.generation;
         generation = generation < 0 ? info.generation : generation;
         return new ResourcePool(alignChars, alignPercent, request, generation);
      }
   }

   public static final void fillGameInfo(JSONObject object, IRunningGameInfo gameInfo) throws JSONException {
      object.put("game_id", gameInfo.getTapAppId());
      object.put("mini_game_id", gameInfo.getAppId());
      object.put("mini_game_version", gameInfo.getVersionName());
      object.put("mini_game_version_id", gameInfo.getVersionId());
      object.put("mini_game_package_id", gameInfo.getPackageId());
      object.put("p_session_id", PerformanceSession.id);
      object.put("session_id", gameInfo.getSessionId());
      object.put("host_runtime_version", "2.19.0");
      object.put("start_env_type", gameInfo.isDevelop() ? "develop" : "release");
      object.put("start_type", gameInfo.getGameStartType());
      String engineType = MiniGameTypeKt.mapTrackValue(gameInfo.getGameType());
      object.put("mini_game_engine_type", engineType == null ? "taptap" : engineType);
      Boolean isAutoTest = gameInfo.isAutoTest();
      if (isAutoTest != null) {
         object.put("auto_test", isAutoTest.booleanValue());
      }

   }

   public static final CasStats getCasStats() {
      CasSnapshot casSnapshot = DradaBexHostNetwork.getCasSnapshot();
      if (casSnapshot != null) {
         return new CasStats(casSnapshot.hits, casSnapshot.misses, casSnapshot.savedBytes);
      }
      return null;
   }

   public static final void fillGameInfoWithCas(JSONObject object, IRunningGameInfo gameInfo, CasStats casStats) {
      try {
         object.put("game_id", gameInfo.getTapAppId());
         object.put("mini_game_id", gameInfo.getAppId());
         object.put("mini_game_version", gameInfo.getVersionName());
         object.put("mini_game_version_id", gameInfo.getVersionId());
         object.put("mini_game_package_id", gameInfo.getPackageId());
         object.put("p_session_id", DradabexPerformanceSession.id);
         object.put("session_id", gameInfo.getSessionId());
         object.put("host_runtime_version", "2.19.0");
         object.put("start_env_type", gameInfo.isDevelop() ? "develop" : "release");
         object.put("start_type", gameInfo.getGameStartType());
         Boolean sceDradabex = gameInfo.isSceDradabex();
         Boolean trueValue = Boolean.TRUE;
         String engineType;
         if (Intrinsics.areEqual(sceDradabex, trueValue)) {
            engineType = "dradabex";
         } else {
            engineType = MiniGameTypeKt.mapTrackValue(gameInfo.getGameType());
            if (engineType == null) {
               engineType = "taptap";
            }
         }

         object.put("mini_game_engine_type", engineType);
         // CAS counts are written only for this engine and only after at least one hit or miss.
         // Saved bytes are whole KiB, so 1536 becomes 1.
         if (Intrinsics.areEqual(gameInfo.isSceDradabex(), trueValue) && casStats != null) {
            long misses = casStats.misses;
            long hits = casStats.hits;
            if (hits > 0L || misses > 0L) {
               object.put("cas_hits", hits);
               object.put("cas_misses", misses);
               object.put("cas_saved_kb", casStats.savedBytes / 1024L);
            }
         }

         Boolean isAutoTest = gameInfo.isAutoTest();
         if (isAutoTest != null) {
            object.put("auto_test", isAutoTest.booleanValue());
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }

   }

   /**
    * Returns null for an unknown type or when a field required by the type is missing.
    */
   public static RuntimeStartV2Response buildRuntimeStartResponse(LaunchInfo runtime) {
      String tapAppId = runtime.tapAppId;
      String resolvedSessionId = runtime.sessionId;
      String appId = runtime.appId;
      String type = runtime.type;
      if ("webglhost".equals(type)) {
         String baseUrl = runtime.baseUrl;
         if (baseUrl != null) {
            String gamePkgDir = runtime.gamePkgDir;
            if (gamePkgDir != null) {
               Long packageId = runtime.packageId;
               if (packageId != null) {
                  long longPackageIdTmp = packageId;
                  if (appId.length() != 0) {
                     Long gameTgpkSize = runtime.gameTgpkSize;
                     long gameTgpkSizeTmp = gameTgpkSize != null ? gameTgpkSize.longValue() : 0L;
                     Number gameTgpkSizeKb = runtime.gameTgpkSizeKb;
                     // Integer division, so 2500 becomes 2.
                     long gameTgpkSizeKbTmp = gameTgpkSizeKb != null ? gameTgpkSizeKb.longValue() / 1000L : 0L;
                     MiniAppEntryPackageBean entryPackage = new MiniAppEntryPackageBean(baseUrl, gameTgpkSizeTmp, gamePkgDir, gameTgpkSizeKbTmp);
                     String sessionId = resolvedSessionId == null ? "" : resolvedSessionId;
                     DomainConfig domains = runtime.domains;
                     MiniAppDomainsBean domainsBean;
                     if (domains != null) {
                        List request = domains.request;
                        List socket = domains.socket;
                        List upload = domains.upload;
                        List download = domains.download;
                        List udp = domains.udp;
                        List tcp = domains.tcp;
                        domainsBean = new MiniAppDomainsBean(request, socket, upload, download, udp, tcp);
                     } else {
                        domainsBean = null;
                     }

                     TapLaunchAppBean tapLaunchAppBean = new TapLaunchAppBean(null, entryPackage, null, null, domainsBean, 13, null);
                     MiniAppBean miniAppBean = new MiniAppBean(appId, tapAppId, runtime.appName, null, 8, null);
                     int versionId = (int)longPackageIdTmp;
                     Integer versionCode = runtime.versionCode;
                     int versionCodeValue = versionCode != null ? versionCode.intValue() : 0;
                     MiniAppVersionBean versionBean = new MiniAppVersionBean(versionCodeValue, versionId, null, null, null, Integer.valueOf(1), null, 92, null);
                     return new RuntimeStartV2Response(sessionId, "release", false, null, null, tapLaunchAppBean, miniAppBean, versionBean, null, 260, null);
                  }
               }
            }
         }
      } else if (type.equals("h5_game")) {
         String h5Url = runtime.h5Url;
         if (h5Url != null && appId.length() != 0) {
            String sessionId = resolvedSessionId == null ? "" : resolvedSessionId;
            H5LaunchAppBean h5LaunchAppBean = new H5LaunchAppBean(null, h5Url, null, 5, null);
            MiniAppBean miniAppBean = new MiniAppBean(appId, tapAppId, runtime.appName, null, 8, null);
            MiniAppVersionBean versionBean = new MiniAppVersionBean(0, 0, null, null, null, Integer.valueOf(2), null, 93, null);
            return new RuntimeStartV2Response(sessionId, "release", false, h5LaunchAppBean, null, null, miniAppBean, versionBean, null, 260, null);
         }
      } else if (type.equals("dradabex")) {
         SparkMiniAppInfo apkInfo = runtime.dradabexPackage;
         if (apkInfo != null) {
            long versionId = apkInfo.versionId;
            LaunchInfoSparkData sparkData = runtime.sparkData;
            // A version id above Integer.MAX_VALUE is rejected so the int cast below keeps its
            // value.
            if (sparkData != null && appId.length() != 0 && versionId <= 2147483647L) {
               String sessionId = resolvedSessionId == null ? "" : resolvedSessionId;
               String challenge = (String)sparkData.challenge;
               String entry = (String)sparkData.entry;
               String key = (String)sparkData.key;
               int version = sparkData.version;
               SparkLaunchAppBean sparkLaunchApp = new SparkLaunchAppBean(null, challenge, entry, key, version, 1, null);
               MiniAppBean miniAppBean = new MiniAppBean(appId, tapAppId, runtime.appName, null, 8, null);
               Integer typeCode = apkInfo.typeCode;
               MiniAppVersionBean versionBean = new MiniAppVersionBean(0, (int)versionId, null, null, null, typeCode, null, 93, null);
               return new RuntimeStartV2Response(sessionId, "release", false, null, sparkLaunchApp, null, miniAppBean, versionBean, null, 4, null);
            }
         }
      }

      return null;
   }

   public static final SessionRecord2 saveChanges(SessionRecord2 current, SessionRecord2 incoming, ResourcePool pool) {
      int generation = pool.generation;
      String request = (String)pool.request;
      if (current != null && incoming != null) {
         int incomingGeneration = incoming.generation;
         String sessionAttribution = incoming.requestId;
         String sessionGeneration = (String)pool.session;
         // Merges only for the same session and game, and, when the pool has a request, only with
         // a matching request and generation.
         if (sessionGeneration.length() != 0 && Intrinsics.areEqual(current.sessionId, sessionGeneration) && incoming.gameId.equals(current.gameId) && (request.length() == 0 || Intrinsics.areEqual(sessionAttribution, request) && incomingGeneration == generation)) {
            String incomingLaunchId = incoming.launchId;
            // The launch id prefers incoming and the engine type prefers current. Request and
            // generation come from the pool when it has them.
            String gameInstanceId = incomingLaunchId == null ? current.launchId : incomingLaunchId;
            String currentEngineType = current.engineType;
            String engineType = currentEngineType == null ? incoming.engineType : currentEngineType;
            if (request.length() != 0) {
               sessionAttribution = request;
            }

            return SessionRecord2.copy(current, gameInstanceId, engineType, 0L, sessionAttribution, generation >= 0 ? generation : incomingGeneration, 39);
         }
      }

      return null;
   }

   public static String getAttributeValue(XmlPullParser parser, String name) {
      int attributeCount = parser.getAttributeCount();
      for (int i = 0; i < attributeCount; i++) {
         if (parser.getAttributeName(i).equals(name)) {
            return parser.getAttributeValue(i);
         }
      }
      return null;
   }

   public static ColorStateList getColorStateList(Context context, TypedArray array, int index) {
      // The ContextCompat lookup is tried first, and the array's own value is the fallback.
      if (array.hasValue(index)) {
         int resourceId = array.getResourceId(index, 0);
         if (resourceId != 0) {
            ColorStateList list = ContextCompat.getColorStateList(context, resourceId);
            if (list != null) {
               return list;
            }
         }
      }
      return array.getColorStateList(index);
   }

   /**
    * The output order is fixed whatever the bit order; 5 gives "IMAGE_CAPTURE|PREVIEW" and 0 gives
    * "".
    */
   public static String useCaseFlagsToString(int flags) {
      List<String> list = new ArrayList<>();
      if ((flags & 4) != 0) {
         list.add("IMAGE_CAPTURE");
      }
      if ((flags & 1) != 0) {
         list.add("PREVIEW");
      }
      if ((flags & 2) != 0) {
         list.add("VIDEO_CAPTURE");
      }
      StringBuilder builder = new StringBuilder();
      Iterator<String> iterator = list.iterator();
      if (iterator.hasNext()) {
         while (true) {
            builder.append((CharSequence) iterator.next());
            if (!iterator.hasNext()) {
               break;
            }
            builder.append((CharSequence) "|");
         }
      }
      return builder.toString();
   }

   /**
    * JobSupport takes the node directly; any other job gets an adapter that calls the node's
    * invoke.
    */
   public static final DisposableHandle invokeOnCompletion(Job job, boolean invokeImmediately, CompletionNode handler) {
      if (job instanceof JobSupport) {
         return ((JobSupport) job).invokeOnCompletionInternal(invokeImmediately, handler);
      }
      return job.invokeOnCompletion(handler.isOnCancelling(), invokeImmediately, new FunctionReferenceAdapter(1, handler, CompletionNode.class, "invoke", "invoke(Ljava/lang/Throwable;)V", 0, 3));
   }

   public static DisposableHandle invokeOnCompletionImmediately(Job job, CompletionNode handler) {
      return invokeOnCompletion(job, true, handler);
   }

   /**
    * defaults is a mask of omitted arguments: bit 1 selects the empty context and bit 2 a DEFAULT
    * start. Without bit 2 the start is UNDISPATCHED.
    */
   public static StandaloneCoroutine launch(CoroutineScope scope, CoroutineContext context, Function2 block, int defaults) {
      CoroutineStart start = CoroutineStart.UNDISPATCHED;
      if ((defaults & 1) != 0) {
         context = EmptyCoroutineContext.INSTANCE;
      }
      if ((defaults & 2) != 0) {
         start = CoroutineStart.DEFAULT;
      }
      CoroutineContext newContext = BridgeUtils.newCoroutineContext(scope, context);
      StandaloneCoroutine coroutine;
      if (start == CoroutineStart.LAZY) {
         coroutine = new LazyStandaloneCoroutine(newContext, block);
      } else {
         coroutine = new StandaloneCoroutine(newContext, true);
      }
      coroutine.startCoroutine(start, coroutine, block);
      return coroutine;
   }

   /**
    * Same mask as launch, but without bit 2 the start is LAZY, so the body waits until started or
    * awaited.
    */
   public static DeferredCoroutine async(CoroutineScope scope, CoroutineContext context, Function2 block, int defaults) {
      CoroutineStart lazy = CoroutineStart.LAZY;
      if ((defaults & 1) != 0) {
         context = EmptyCoroutineContext.INSTANCE;
      }
      CoroutineStart start;
      if ((defaults & 2) != 0) {
         start = CoroutineStart.DEFAULT;
      } else {
         start = lazy;
      }
      CoroutineContext newContext = BridgeUtils.newCoroutineContext(scope, context);
      DeferredCoroutine coroutine;
      if (start == lazy) {
         coroutine = new LazyDeferredCoroutine(newContext, block);
      } else {
         coroutine = new DeferredCoroutine(newContext, true);
      }
      coroutine.startCoroutine(start, coroutine, block);
      return coroutine;
   }

   public static JobImpl createJob() {
      return new JobImpl(null);
   }

   public static final LinkedHashMap buildRequestMap(String id, String request, Integer generation, String gameSessionId) {
      LinkedHashMap map = new LinkedHashMap<>(4);
      if (id.length() > 0) {
         map.put("id", id);
      }
      if (request != null && request.length() != 0) {
         map.put("request", request);
      }
      if (generation != null && generation.intValue() >= 0) {
         map.put("generation", generation);
      }
      if (gameSessionId != null && gameSessionId.length() != 0) {
         map.put("gameSessionId", gameSessionId);
      }
      return map;
   }

   /**
    * An empty session gives null. A matching record wins over the map.
    */
   public static final SessionAttribution findSessionAttribution(String session, SessionRecord2 record, Map sessionAttributions) {
      if (session.length() == 0) {
         return null;
      }
      if (record != null && Intrinsics.areEqual(record.sessionId, session)) {
         return new SessionAttribution(record.requestId, record.generation, record.engineType);
      }
      return (SessionAttribution) sessionAttributions.get(session);
   }

   /**
    * Reads 16 bytes, then restores the position, so the buffer is not consumed. At least 16 bytes
    * must remain or the read throws.
    */
   public static int parseAc4SyncframeSampleCount(ByteBuffer buffer) {
      byte[] header = new byte[16];
      int position = buffer.position();
      buffer.get(header);
      ((Buffer) buffer).position(position);
      return parseAc4SyncframeInfo(new BitReader(header, 16)).sampleCount;
   }

   // Parses an AC-4 sync frame header into its sample rate, frame size and sample count.
   public static Ac4SyncFrameInfo parseAc4SyncframeInfo(BitReader data) {
      int syncWord = data.readBits(16);
      int frameSize = data.readBits(16);
      int headerSize;
      // 0xFFFF escapes to a 24-bit size and grows the header from 4 to 7 bytes. A size of 1000
      // with the short form gives a total of 1004.
      if (frameSize == 65535) {
         frameSize = data.readBits(24);
         headerSize = 7;
      } else {
         headerSize = 4;
      }
      int totalSize = frameSize + headerSize;
      // Frames with this sync word carry 2 extra trailing bytes.
      if (syncWord == 44097) {
         totalSize += 2;
      }
      // The value 3 escapes to an extension read in 2-bit groups for as long as the continuation
      // bit is set.
      if (data.readBits(2) == 3) {
         do {
            data.readBits(2);
         } while (data.readBit());
      }
      int sequenceCounter = data.readBits(10);
      if (data.readBit() && data.readBits(3) > 0) {
         data.skipBits(2);
      }
      int sampleRate;
      if (data.readBit()) {
         sampleRate = 48000;
      } else {
         sampleRate = 44100;
      }
      int frameRateIndex = data.readBits(4);
      int[] table = sampleRates;
      int sampleCount;
      // At 44.1 kHz only index 13 is valid; at 48 kHz indexes 0–13 are valid. Anything else yields
      // 0 samples.
      if (sampleRate == 44100 && frameRateIndex == 13) {
         sampleCount = table[frameRateIndex];
      } else if (sampleRate == 48000 && frameRateIndex < 14) {
         sampleCount = table[frameRateIndex];
         // Some frame rates spread a fractional count over a five-frame cycle, and the sequence
         // counter mod 5 picks which frames get one extra sample. Index 3 (1601) with counter 1
         // gives 1602.
         switch (sequenceCounter % 5) {
            case 1:
            case 3:
               if (frameRateIndex == 3 || frameRateIndex == 8) {
                  sampleCount++;
               }
               break;
            case 2:
               if (frameRateIndex == 8 || frameRateIndex == 11) {
                  sampleCount++;
               }
               break;
            case 4:
               if (frameRateIndex == 3 || frameRateIndex == 8 || frameRateIndex == 11) {
                  sampleCount++;
               }
               break;
            default:
               break;
         }
      } else {
         sampleCount = 0;
      }
      return new Ac4SyncFrameInfo(sampleRate, totalSize, sampleCount);
   }

   /**
    * Writes a fixed 7-byte header using the escaped form with a 24-bit big-endian size; 0x012345
    * becomes 01 23 45.
    */
   public static void writeAc4SampleHeader(int size, ByteReader buffer) {
      buffer.reset(7);
      byte[] data = buffer.data;
      data[0] = -84;
      data[1] = 64;
      data[2] = -1;
      data[3] = -1;
      data[4] = (byte) (size >> 16 & 0xff);
      data[5] = (byte) (size >> 8 & 0xff);
      data[6] = (byte) (size & 0xff);
   }

   public static void parsePresentationConfig(BitReader data, Ac4Presentation presentation) throws MalformedDataException {
      int code = data.readBits(5);
      data.skipBits(2);
      if (data.readBit()) {
         data.skipBits(5);
      }
      if (code >= 7 && code <= 10) {
         data.skipBit();
      }
      if (data.readBit()) {
         int kind = data.readBits(3);
         // The level is set once, by the first qualifying presentation; later ones leave it.
         if (presentation.level == -1 && code >= 0 && code <= 15 && (kind == 0 || kind == 1)) {
            presentation.level = code;
         }
         if (data.readBit()) {
            skipLanguageTag(data);
         }
      }
   }

   public static void parseSubstreamGroupInfo(BitReader data, Ac4Presentation presentation) throws MalformedDataException {
      data.skipBits(2);
      boolean channelCoded = data.readBit();
      int substreamCount = data.readBits(8);
      for (int i = 0; i < substreamCount; i++) {
         data.skipBits(2);
         if (data.readBit()) {
            data.skipBits(5);
         }
         if (channelCoded) {
            data.skipBits(24);
         } else {
            if (data.readBit()) {
               if (!data.readBit()) {
                  data.skipBits(4);
               }
               // The stored count is one less than the real count. When several substreams set it,
               // the last one wins.
               presentation.objectCount = data.readBits(6) + 1;
            }
            data.skipBits(4);
         }
      }
      if (data.readBit()) {
         data.skipBits(3);
         if (data.readBit()) {
            skipLanguageTag(data);
         }
      }
   }

   public static void skipLanguageTag(BitReader data) throws MalformedDataException {
      int tagBytes = data.readBits(6);
      // The 6-bit count must lie in 2..42. A count of 5 skips 40 bits.
      if (tagBytes < 2 || tagBytes > 42) {
         throw MalformedDataException.create(String.format("Invalid language tag bytes number: %d. Must be between 2 and 42.",
               Integer.valueOf(tagBytes)));
      }
      data.skipBits(tagBytes * 8);
   }

   /**
    * The atom size includes 16 bytes of size, type and 8 skipped bytes, so a size of 26 leaves a
    * 10-byte string.
    */
   public static CommentFrame parseCommentAttribute(int type, ByteReader data) {
      int atomSize = data.readInt();
      if (data.readInt() == 1684108385) {
         data.skipBytes(8);
         atomSize -= 16;
         String value = data.readString(atomSize);
         return new CommentFrame("und", value, value);
      }
      CommonUtils2.logWarning("MetadataUtil", "Failed to parse comment attribute: " + AtomTypes.toFourCcString(type));
      return null;
   }

   public static PictureFrame parseCoverArt(ByteReader data) {
      int atomSize = data.readInt();
      if (data.readInt() == 1684108385) {
         int fullVersionInt = data.readInt();
         // The low 24 bits are the type flags; only 13 and 14 map to an image type.
         int flags = fullVersionInt & 0xffffff;
         String mimeType;
         if (flags == 13) {
            mimeType = "image/jpeg";
         } else if (flags == 14) {
            mimeType = "image/png";
         } else {
            mimeType = null;
         }
         if (mimeType == null) {
            LogHelper.logWithValue(flags, "Unrecognized cover art flags: ", "MetadataUtil");
            return null;
         }
         data.skipBytes(4);
         atomSize -= 16;
         byte[] pictureData = new byte[atomSize];
         data.readInto(0, atomSize, pictureData);
         return new PictureFrame(mimeType, null, 3, pictureData);
      }
      CommonUtils2.logWarning("MetadataUtil", "Failed to parse cover art attribute");
      return null;
   }

   public static TextInformationFrame parseIndexAndCountAttribute(int type, ByteReader data, String id) {
      int atomSize = data.readInt();
      // At least 22 bytes are required. An index of 0 is rejected, and a count of 0 is left out,
      // so 3 of 12 becomes "3/12" and 3 of 0 becomes "3".
      if (data.readInt() == 1684108385 && atomSize >= 22) {
         data.skipBytes(10);
         int index = data.readUnsignedShort();
         if (index > 0) {
            String value = StringConcat.concat("", index);
            int count = data.readUnsignedShort();
            String text = count > 0 ? value + "/" + count : value;
            return new TextInformationFrame(id, null, ImmutableList.of(text));
         }
      }
      CommonUtils2.logWarning("MetadataUtil", "Failed to parse index/count attribute: " + AtomTypes.toFourCcString(type));
      return null;
   }

   public static int parseIntegerAttributeValue(ByteReader data) {
      int atomSize = data.readInt();
      if (data.readInt() == 1684108385) {
         data.skipBytes(8);
         atomSize -= 16;
         if (atomSize == 1) {
            return data.readUnsignedByte();
         }
         if (atomSize == 2) {
            return data.readUnsignedShort();
         }
         if (atomSize == 3) {
            return data.readUnsignedInt24();
         }
         // A 4-byte value with its top bit set is rejected so the result stays non-negative; -1
         // signals failure.
         if (atomSize == 4 && (data.peekUnsignedByte() & 0x80) == 0) {
            return data.readUnsignedIntToInt();
         }
      }
      CommonUtils2.logWarning("MetadataUtil", "Failed to parse data atom to int");
      return -1;
   }

   public static Id3Frame parseUintAttribute(int type, String id, ByteReader data, boolean isTextInformationFrame, boolean isBoolean) {
      int value = parseIntegerAttributeValue(data);
      if (isBoolean) {
         // For booleans any positive value becomes 1. A failure value of -1 is kept and then
         // rejected.
         value = Math.min(1, value);
      }
      if (value >= 0) {
         if (isTextInformationFrame) {
            return new TextInformationFrame(id, null, ImmutableList.of(Integer.toString(value)));
         }
         return new CommentFrame("und", id, Integer.toString(value));
      }
      CommonUtils2.logWarning("MetadataUtil", "Failed to parse uint8 attribute: " + AtomTypes.toFourCcString(type));
      return null;
   }

   public static TextInformationFrame parseTextAttribute(int type, ByteReader data, String id) {
      int atomSize = data.readInt();
      if (data.readInt() == 1684108385) {
         data.skipBytes(8);
         atomSize -= 16;
         String value = data.readString(atomSize);
         return new TextInformationFrame(id, null, ImmutableList.of(value));
      }
      CommonUtils2.logWarning("MetadataUtil", "Failed to parse text attribute: " + AtomTypes.toFourCcString(type));
      return null;
   }

   public static int readFrameBlockSizeSamples(int blockSizeKey, ByteReader data) {
      switch (blockSizeKey) {
         case 1:
            return 192;
         case 2:
         case 3:
         case 4:
         case 5:
            // Keys 2–5 give 576, 1152, 2304 and 4608. Keys 8–15 give 256 up to 32768. Keys 6 and 7
            // read a stored value that is one less than the size. Key 0 returns -1.
            return 576 << blockSizeKey - 2;
         case 6:
            return data.readUnsignedByte() + 1;
         case 7:
            return data.readUnsignedShort() + 1;
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
            return 256 << blockSizeKey - 8;
         default:
            return -1;
      }
   }

   // Validates a FLAC frame header at the current position and reads its sample number.
   public static boolean checkAndReadFrameHeader(ByteReader data, FlacStreamInfo streamInfo, int frameStartMarker, SampleNumberHolder holder) {
      int frameStartPosition = data.position;
      long frameHeaderBytes = data.readUnsignedInt();
      // The top 16 bits must equal the marker. The marker's low bit marks a variable block size.
      long syncCode = frameHeaderBytes >>> 16;
      if (syncCode == frameStartMarker) {
         boolean isBlockSizeVariable = (syncCode & 1L) == 1L;
         int blockSizeKey = (int) (frameHeaderBytes >> 12 & 0xfL);
         int sampleRateKey = (int) (frameHeaderBytes >> 8 & 0xfL);
         int channelAssignmentKey = (int) (frameHeaderBytes >> 4 & 0xfL);
         int bitsPerSampleKey = (int) (frameHeaderBytes >> 1 & 7L);
         boolean reservedBit = (frameHeaderBytes & 1L) == 1L;
         // Channel keys 0–7 must equal channels - 1, keys 8–10 are allowed only for stereo, and
         // higher keys are rejected. A bits-per-sample key of 0 defers to the stream info.
         if ((channelAssignmentKey <= 7 ? channelAssignmentKey == streamInfo.channels - 1 : channelAssignmentKey <= 10 && streamInfo.channels == 2)
               && (bitsPerSampleKey == 0 || bitsPerSampleKey == streamInfo.bitsPerSampleLookupKey) && !reservedBit) {
            long sampleNumber;
            try {
               sampleNumber = data.readUtf8EncodedLong();
            } catch (NumberFormatException e) {
               return false;
            }
            if (!isBlockSizeVariable) {
               // With fixed block sizes the coded number is a frame index. Frame 10 at 4096
               // samples per block is sample 40960.
               sampleNumber *= (long) streamInfo.maxBlockSizeSamples;
            }
            long totalSamples = streamInfo.totalSamples;
            if (totalSamples == 0L || sampleNumber <= totalSamples) {
               holder.sampleNumber = sampleNumber;
               int blockSize = readFrameBlockSizeSamples(blockSizeKey, data);
               long streamTotalSamples = streamInfo.totalSamples;
               // Only the last frame may be shorter than the minimum block size. An unknown total
               // (0) treats every frame as possibly last.
               boolean isLastFrame = !(streamTotalSamples != 0L && sampleNumber + blockSize < streamTotalSamples);
               if (blockSize != -1 && (isLastFrame || blockSize >= streamInfo.minBlockSizeSamples) && blockSize <= streamInfo.maxBlockSizeSamples) {
                  int sampleRate = streamInfo.sampleRate;
                  if (sampleRateKey != 0) {
                     if (sampleRateKey <= 11) {
                        if (sampleRateKey != streamInfo.sampleRateLookupKey) {
                           return false;
                        }
                     } else if (sampleRateKey == 12) {
                        // Key 12 carries kHz in one byte, key 13 Hz in 16 bits, key 14 tens of Hz
                        // in 16 bits, and 15 is invalid.
                        if (data.readUnsignedByte() * 1000 != sampleRate) {
                           return false;
                        }
                     } else {
                        if (sampleRateKey > 14) {
                           return false;
                        }
                        int value = data.readUnsignedShort();
                        if ((sampleRateKey == 14 ? value * 10 : value) != sampleRate) {
                           return false;
                        }
                     }
                  }
                  int expectedCrc = data.readUnsignedByte();
                  // The CRC covers every header byte up to, but not including, the CRC byte
                  // itself.
                  int crcEnd = data.position - 1;
                  byte[] bytes = data.data;
                  int crc = 0;
                  for (int i = frameStartPosition; i < crcEnd; i++) {
                     crc = CrcUtil.CRC8_TABLE[crc ^ bytes[i] & 0xff];
                  }
                  if (expectedCrc == crc) {
                     if (data.bytesLeft() != 0) {
                        int firstByte = data.peekUnsignedByte();
                        // The first bit of a subframe header must be zero.
                        if ((firstByte & 0x80) != 0) {
                           return false;
                        }
                        int subframeType = (firstByte & 0x7e) >> 1;
                        if (subframeType >= 2 && subframeType <= 7 || subframeType >= 13 && subframeType <= 31) {
                           CommonUtils2.logDebug("FlacFrameReader",
                                 "Ignoring frame where first subframe has a reserved type: " + subframeType);
                           return false;
                        }
                     }
                     return true;
                  }
               }
            }
         }
      }
      return false;
   }

   /**
    * With no own style, a single id returns the shared global style itself, and several ids build
    * a new one. An own style is changed in place. Unknown ids pass null to inherit.
    */
   public static StyleNode resolveStyle(StyleNode style, String[] styleIds, Map globalStyles) {
      if (style == null) {
         if (styleIds == null) {
            return null;
         }
         if (styleIds.length == 1) {
            return (StyleNode) globalStyles.get(styleIds[0]);
         }
         if (styleIds.length > 1) {
            StyleNode chainedStyle = new StyleNode();
            for (String styleId : styleIds) {
               chainedStyle.inherit((StyleNode) globalStyles.get(styleId));
            }
            return chainedStyle;
         }
      } else {
         if (styleIds != null && styleIds.length == 1) {
            style.inherit((StyleNode) globalStyles.get(styleIds[0]));
            return style;
         }
         if (styleIds != null && styleIds.length > 1) {
            for (String styleId : styleIds) {
               style.inherit((StyleNode) globalStyles.get(styleId));
            }
         }
      }
      return style;
   }

   public static String resolveCameraIdByLensFacing(CameraManagerCompat cameraManager, Integer lensFacing, List cameraIds) throws CameraAccessExceptionCompat {
      if (lensFacing == null) {
         return null;
      }
      // Returns null unless both "0" and "1" are listed; only then can either id be returned.
      if (cameraIds.contains("0") && cameraIds.contains("1")) {
         if (lensFacing.intValue() == 1) {
            if (((Integer) cameraManager.getCameraCharacteristics("0").get(CameraCharacteristics.LENS_FACING)).intValue() == 1) {
               return "1";
            }
         } else if (lensFacing.intValue() == 0
               && ((Integer) cameraManager.getCameraCharacteristics("1").get(CameraCharacteristics.LENS_FACING)).intValue() == 0) {
            return "0";
         }
      }
      return null;
   }

   public static VideoProfile deriveVideoProfile(VideoProfile profile, Size size, Range range) {
      int bitrate = BitrateUtils.scaleAndClampBitrate(profile.bitrate, profile.bitDepth, profile.bitDepth, profile.frameRate, profile.frameRate,
            size.getWidth(), profile.width, size.getHeight(), profile.height, range);
      return new VideoProfile(profile.codec, profile.mediaType, bitrate, profile.frameRate, size.getWidth(), size.getHeight(),
            profile.profile, profile.bitDepth, profile.chromaSubsampling, profile.hdrFormat);
   }

   /**
    * The erased cast lets any Throwable, checked or not, be thrown without declaring it. The
    * return type lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
