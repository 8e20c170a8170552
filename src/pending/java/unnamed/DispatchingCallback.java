package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.Image;
import android.net.Uri;

import com.tapsdk.tapad.group.AdRouteEntry;
import com.tapsdk.tapad.group.AdapterHelper;
import com.tapsdk.tapad.group.AdapterLoaderSpi;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.adapter.AdapterBannerLoader;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoader;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoader;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoader;
import com.tapsdk.tapad.internal.StatusListener;
import com.tapsdk.tapad.internal.runtime.RuntimeCallback;
import com.tapsdk.tapad.internal.runtime.plugin.PluginCallback;
import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One class serving many callback interfaces. Where a method switches on kind, kind selects the
 * behaviour, and target is cast to the type that branch expects. A kind paired with the wrong
 * target fails with ClassCastException.
 */
public final class DispatchingCallback implements ValueMapSource, PluginCallback, TorchCommandListener, ResultMapper, ImageCallback, EventAction, AdapterLoaderSpi, RuntimeCallback, Parser, ItemListFactory, FrameIntervalListener, ConfigConsumer {
   public final int kind;
   public final Object target;

   public DispatchingCallback(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Only listener is kept, and kind is fixed at 24. The context, token, error and canceled flag
    * are not stored.
    */
   public DispatchingCallback(EventContext eventContext, GenerationToken token, DispatchListener listener, IOException error, boolean canceled) {
      this.kind = 24;
      this.target = listener;
   }

   /**
    * Only target is kept, with kind 25. The context and timestamp are dropped.
    */
   public DispatchingCallback(EventContext eventContext, Object target, long timestamp) {
      this.kind = 25;
      this.target = target;
   }

   /**
    * owner is not stored.
    */
   public DispatchingCallback(int kind, Object owner, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void onStatus(int status) {
      ((StatusListener)this.target).onStatus(status);
   }

   @Override
   public void onConfig(AppConfig config) {
      ((BufferSink)this.target).accept(config);
   }

   @Override
   public boolean isActive() {
      return ((TokenHolder)this.target).active;
   }

   @Override
   public void invoke(Object listener) {
      // Kinds 22 to 24 write into the AnalyticsReporter. Every kind, including the default, still
      // throws NullPointerException on a null listener.
      switch(this.kind) {
      case 22:
         CodedException error = (CodedException)this.target;
         ((AnalyticsReporter)listener).error = error;
         break;
      case 23:
         ChunkStats stats = (ChunkStats)this.target;
         AnalyticsReporter counted = (AnalyticsReporter)listener;
         // Sizes add up across calls, and nothing resets them.
         counted.bytesA += stats.sizeA;
         counted.bytesB += stats.sizeB;
         break;
      case 24:
         DispatchListener source = (DispatchListener)this.target;
         AnalyticsReporter reporter = (AnalyticsReporter)listener;
         reporter.getClass();
         reporter.state = source.code;
         break;
      default:
         ((AnalyticsReporter)listener).getClass();
      }

   }

   @Override
   public DependencyFuture apply(Object value) {
      ScheduleSource source = (ScheduleSource)this.target;
      Boolean enabled = (Boolean)value;
      // null or FALSE returns EMPTY without registering a listener.
      if (Boolean.TRUE.equals(enabled)) {
         long timeoutNanos = source.timeoutNanos;
         ScheduledExecutorService scheduler = source.scheduler;
         SessionHost session = source.session;
         DispatchHandler handler = new DispatchHandler(10);
         // Converting truncates, so 1,500,999,999 ns becomes 1500 ms.
         long timeoutMillis = TimeUnit.NANOSECONDS.toMillis(timeoutNanos);
         CaptureResultListener listener = new CaptureResultListener(handler);
         session.register(listener);
         CodeSwitchRunnable removal = new CodeSwitchRunnable(25, session, listener);
         AvailabilityExecutor executor = session.executor;
         FutureSink sink = listener.lazyTarget;
         // The listener is removed from the session once the sink's future completes in any way.
         sink.future.addListener(removal, executor);
         return FutureFactory.create(new DelayedAction2(sink, scheduler, timeoutMillis, 1));
      } else {
         return EmptyResult.EMPTY;
      }
   }

   @Override
   public DefaultValues2 create(int groupIndex, TrackBundle group, int[] supportFlags) {
      ProcessorHost host = (ProcessorHost)this.target;
      CollectionBuilder builder = ImmutableList2.builder();

      // supportFlags must hold at least group.length entries.
      for(int trackIndex = 0; trackIndex < group.length; ++trackIndex) {
         builder.add(new ProcessorItem(groupIndex, group, trackIndex, host, supportFlags[trackIndex]));
      }

      DefaultValues2 items = builder.build();
      return items;
   }

   @Override
   public void onValueChanged(float value) {
      GainState state = ((VideoFrameScheduler)this.target).timestampProcessor;
      // Only a changed gain triggers update. The comparison is exact float equality.
      if (state.gain != value) {
         state.gain = value;
         state.update(false);
      }

   }

   @Override
   public void onImageAvailable(FrameReader2 reader) {
      switch(this.kind) {
      case 11: {
         ImageHolder holder = (ImageHolder)this.target;
         // This flag is read only on the exception path.
         int consumedOnError = 0;
         try {
            FrameData frame = reader.acquireLatest();
            if (frame != null) {
               holder.onImage(frame);
            } else {
               TileLayout layout = (TileLayout)holder.layout;
               if (layout != null) {
                  int generation = layout.generation;
                  ImageException failure = new ImageException("Failed to acquire latest image", (Throwable)null);
                  ShapeParser.verifyThread();
                  TileLayout current = (TileLayout)holder.layout;
                  // only report to the layout that requested this image
                  if (current != null && current.generation == generation) {
                     CallbackCompleter completer = current.completer;
                     ImageCounter counter = completer.counter;
                     ShapeParser.verifyThread();
                     if (!completer.closed) {
                        ShapeParser.verifyThread();
                        int remaining = counter.remaining;
                        int consumed;
                        // Takes one slot from counter.remaining if any is left. With none left,
                        // the failure goes through counter.executor instead. The counter goes back
                        // to the pool only when a slot was taken, and only after the error is
                        // delivered.
                        if (remaining > 0) {
                           counter.remaining = remaining - 1;
                           consumed = 1;
                        } else {
                           consumed = 0;
                        }

                        if (consumed == 0) {
                           ShapeParser.verifyThread();
                           counter.executor.execute(new DispatchRunnable5(13, counter, failure));
                        }

                        completer.finish();
                        completer.errorSink.onError(failure);
                        if (consumed != 0) {
                           completer.pool.release(counter);
                        }
                     }
                  }
               }
            }
         } catch (IllegalStateException e) {
            TileLayout layout = (TileLayout)holder.layout;
            if (layout != null) {
               int generation = layout.generation;
               ImageException failure = new ImageException("Failed to acquire latest image", e);
               ShapeParser.verifyThread();
               TileLayout current = (TileLayout)holder.layout;
               if (current != null && current.generation == generation) {
                  CallbackCompleter completer = current.completer;
                  ImageCounter counter = completer.counter;
                  ShapeParser.verifyThread();
                  if (!completer.closed) {
                     ShapeParser.verifyThread();
                     int remaining = counter.remaining;
                     if (remaining > 0) {
                        counter.remaining = remaining - 1;
                        consumedOnError = 1;
                     }

                     if (consumedOnError == 0) {
                        ShapeParser.verifyThread();
                        counter.executor.execute(new DispatchRunnable5(13, counter, failure));
                     }

                     completer.finish();
                     completer.errorSink.onError(failure);
                     if (consumedOnError != 0) {
                        completer.pool.release(counter);
                     }
                  }
               }
            }
         }

         return;
      }
      default:
         SyncTimestamp sync = (SyncTimestamp)this.target;
         // Holding the lock keeps release from racing a frame hand-off. Once released, no further
         // frame is acquired.
         synchronized(sync.lock) {
            if (sync.released) {
               return;
            }

            FrameData frame = reader.acquireNext();
            if (frame == null) {
               return;
            }

            Image image = frame.getImage();
            if (image == null) {
               return;
            }

            if (sync.timestampEnabled) {
               long timestampNs = sync.timestampNs;
               // -1 means no timestamp is set, so the image keeps its own.
               if (timestampNs != -1L) {
                  image.setTimestamp(timestampNs);
               }
            }

            sync.writer.queueInputImage(image);
         }
      }

   }

   @Override
   public Object attach(ManualFuture completer) {
      // Each kind returns a label for the future. Kinds 5, 9 and any unknown kind fall to
      // fetchData.
      switch(this.kind) {
      case 4:
         SessionHost session = (SessionHost)this.target;
         session.executor.execute(new CodeSwitchRunnable(19, session, completer));
         return "updateSessionConfigAsync";
      case 5:
      case 9:
      default:
         StateDispatcher dispatcher = (StateDispatcher)this.target;
         dispatcher.host.executor.execute(new FetchTask(15, dispatcher, completer));
         return "fetchData";
      case 6:
         TriggerAePreCapture trigger = (TriggerAePreCapture)this.target;
         // The completer is queued before the lock flag is set.
         trigger.controller.preCaptureRequests.add(completer);
         trigger.aeLock.locked = true;
         return "AePreCapture";
      case 7:
         CaptureSession2 captureSession = (CaptureSession2)this.target;
         captureSession.handler.queue.flush();
         // Pending work is flushed before the future completes with null.
         completer.set(null);
         return "invokePostCaptureFuture";
      case 8:
         StillCaptureHost captureHost = (StillCaptureHost)this.target;
         CaptureRequest2 request = new CaptureRequest2(completer, 0);
         captureHost.submit(request);
         return "submitStillCapture";
      case 10:
         CaptureResultListener resultListener = (CaptureResultListener)this.target;
         resultListener.delegate = completer;
         return "waitFor3AResult";
      }
   }

   @Override
   public Map getValues() {
      AnalyticsClient client = (AnalyticsClient)this.target;
      LinkedHashMap values = new LinkedHashMap();
      boolean enabled = client.isEnabled();
      String key;
      if (enabled) {
         key = client.privacyState.resolveKey(client.store.currentId(), true);
      } else {
         // When disabled, the empty key skips collection below and resets the cache.
         key = "";
      }

      IdentifierCache cache = client.consentGate;
      Map cached;
      collect: {
         if (enabled && !key.isEmpty()) {
            LinkedHashMap snapshot;
            synchronized(cache.lock) {
               if (cache.stopped || cache.paused) {
                  cached = Collections.EMPTY_MAP;
                  break collect;
               }

               // Values are rebuilt from the source only when the key changes. The same key reuses
               // them and only refreshes.
               if (!key.equals(cache.lastKey)) {
                  cache.values = new LinkedHashMap<>(cache.source.snapshot());
                  cache.lastKey = key;
               }

               cache.refresh(key);
               // The copy is taken under the lock, so adding oaid below does not change
               // cache.values. cached is this same map, so oaid still reaches the result.
               snapshot = new LinkedHashMap<>(cache.values);
               cached = snapshot;
            }

            String oaid = cache.readOaid(key);
            // Makes exactly one reload attempt before giving up on oaid.
            if (!IdentifierCache.isPresent(oaid)) {
               cache.loadOaid(key);
               oaid = cache.readOaid(key);
            }

            if (IdentifierCache.isPresent(oaid)) {
               IdentifierCache.putValue("oaid", oaid.trim(), snapshot);
            }
         } else {
            synchronized(cache.lock) {
               cache.reset();
            }

            cached = Collections.EMPTY_MAP;
         }
      }

      values.putAll(cached);
      values.put("version_name", "1.0.5");
      values.put("version_code", Integer.toString(1000501));
      IdentityRef identityRef = client.identityRef;
      if (identityRef != null) {
         DeviceIdentity identity = (DeviceIdentity)identityRef.instance;
         Map ids;
         synchronized(identity.lock) {
            // Until the identity is ready, neither gid nor tdid is added.
            if (!identity.isReady()) {
               ids = Collections.EMPTY_MAP;
            } else {
               Map fields = new LinkedHashMap<>();
               if (DeviceIdentity.isValid(identity.gid)) {
                  fields.put("gid", identity.gid);
               }

               String tdid = identity.tdid;
               // Once ready, tdid is always present, as an empty string when null. gid is present
               // only when it passes isValid.
               fields.put("tdid", tdid == null ? "" : tdid);
               ids = Collections.unmodifiableMap(fields);
            }
         }

         if (ids.containsKey("gid")) {
            values.put("gid", (String)ids.get("gid"));
         }

         if (ids.containsKey("tdid")) {
            values.put("tdid", (String)ids.get("tdid"));
         }
      }

      return values;
   }

   public void openUnknownSourcesSettings(boolean forThisPackage) throws Exception {
      AppUpdateManager manager = (AppUpdateManager)this.target;
      Intent intent;
      if (forThisPackage) {
         // The package URI opens this app's own entry. Without it, the generic list is opened.
         intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + manager.appContext.getPackageName()));
      } else {
         intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
      }

      manager.startOnUiThread(intent);
   }

   @Override
   public void onFocusChanged(boolean focused) {
      ((BaseAdActivity)this.target).postFocusChanged(focused);
   }

   @Override
   public void load(Context context, AdRouteEntry entry, DirichletAdRequest request, AdapterLoadCallback callback) {
      // Kinds 15 to 19 pick a specific loader. Every other kind is treated as interstitial.
      switch(this.kind) {
      case 15:
         AdapterHelper.loadBanner((AdapterBannerLoader)this.target, context, entry, request, callback);
         break;
      case 16:
         AdapterHelper.loadSplash((AdapterSplashLoader)this.target, context, entry, request, callback);
         break;
      case 17:
         AdapterHelper.loadReward((AdapterRewardLoader)this.target, context, entry, request, callback);
         break;
      case 18:
         AdapterHelper.loadExpressFeed((AdapterExpressFeedLoader)this.target, context, entry, request, callback);
         break;
      case 19:
         AdapterHelper.loadNativeFeed((AdapterNativeFeedLoader)this.target, context, entry, request, callback);
         break;
      default:
         AdapterHelper.loadInterstitial((AdapterInterstitialLoader)this.target, context, entry, request, callback);
      }

   }
}
