/*
 * Base for a media source that owns child sources keyed by id, keeping each child's caller and
 * event forwarder in childHolders. addChildSource registers a child, routes its normal and DRM
 * events through the forwarder, and prepares it. Enabling, disabling and releasing this source are
 * then passed on to every registered child. handler, sourceInfo and allocator must be set before a
 * child is added. Subclasses supply timeline merging and refresh handling, and may override the
 * index and time mappings, which by default return their input.
 */
package unnamed;

import android.os.Handler;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ChildSourceContainer extends MediaSourceBase
{
   public final HashMap<Object, ChildHolder> childHolders = new HashMap<>();
   public Handler handler;
   
   @Override
   public final void onDisabled()
   {
      for(ChildHolder childHolder : childHolders.values()) {
         childHolder.source.disableCaller(childHolder.caller);
      }
   }
   
   @Override
   public final void onEnabled()
   {
      for(ChildHolder childHolder : childHolders.values()) {
         childHolder.source.enableCaller(childHolder.caller);
      }
   }
   
   @Override
   public void releaseSourceInternal()
   {
      for(ChildHolder childHolder : childHolders.values()) {
         childHolder.source.releaseSourceInternal();
      }
   }
   
   @Override
   public void onSourceReleased()
   {
      // Each child is released with its own caller and loses both listener registrations before
      // the map is cleared, so later calls can reuse the same ids without failing the duplicate
      // check.
      HashMap<Object, ChildHolder> childHolders = this.childHolders;
      
      for(ChildHolder childHolder : childHolders.values()) {
         MediaSourceBase source = childHolder.source;
         MediaEventForwarder forwarder = childHolder.forwarder;
         
         source.releaseSource(childHolder.caller);
         source.removeEventListener(forwarder);
         source.removeDrmEventListener(forwarder);
      }
      
      childHolders.clear();
   }
   
   public int getWindowIndexForChildWindowIndex(int windowIndex, Object i)
   {
      return windowIndex;
   }
   
   public long getMediaTimeForChildMediaTime(long mediaTimeMs, Object i)
   {
      return mediaTimeMs;
   }
   
   public final void addChildSource(Integer childId, MediaSourceBase childSource)
   {
      HashMap<Object, ChildHolder> childHolders = this.childHolders;
      // A duplicate id fails here, before anything is created or registered.
      Checks.checkArgument(!childHolders.containsKey(childId));
      
      BoundHandler caller = new BoundHandler(this, childId);
      MediaEventForwarder forwarder = new MediaEventForwarder(this, childId);
      
      childHolders.put(childId, new ChildHolder(childSource, caller, forwarder));
      
      Handler handler = this.handler;
      // The getClass calls are null checks: a missing handler, child or dispatcher throws
      // NullPointerException here instead of later.
      handler.getClass();
      childSource.getClass();
      HostApiRequest eventDispatcher = childSource.eventListeners;
      eventDispatcher.getClass();
      CopyOnWriteArrayList listeners = eventDispatcher.listeners;
      // Normal events are delivered through this container's handler. The DRM registration below
      // gets a ListenerHolder that holds only the forwarder.
      HandlerEventListener handlerEventListener = new HandlerEventListener();
      handlerEventListener.handler = handler;
      handlerEventListener.listener = forwarder;
      listeners.add(handlerEventListener);
      
      this.handler.getClass();
      HostApiRequest drmEventDispatcher = childSource.drmEventListeners;
      drmEventDispatcher.getClass();
      CopyOnWriteArrayList drmListeners = drmEventDispatcher.listeners;
      ListenerHolder listenerHolder = new ListenerHolder();
      listenerHolder.listener = forwarder;
      drmListeners.add(listenerHolder);
      
      PlayerId sourceInfo = this.sourceInfo;
      sourceInfo.getClass();
      FrameTimer allocator = this.allocator;
      allocator.getClass();
      // The child is prepared with its own BoundHandler and with the parent's sourceInfo and
      // allocator.
      childSource.prepareSource(caller, sourceInfo, allocator);
      
      // If no caller has this container enabled, the new child is disabled right after preparation
      // to match the parent's state.
      if(enabledCallers.isEmpty()) {
         childSource.disableCaller(caller);
      }
   }
   
   public abstract CacheKey mergeTimeline(Object childUid, CacheKey mediaPeriodId);
   
   public abstract void onChildSourceInfoRefreshed(Object childId, MediaSourceBase mediaSource, Timeline timeline);
}
