/*
 * Connects a bound service's binder to its owning client and undoes the link when the service
 * drops. On connect, the kind-1 client either finishes setup by linking a death recipient and
 * registering its callback, or, when its released flag is already set, undoes the connection and
 * unbinds. The other client builds a local or proxied server handle and sends a handshake bundle
 * with its process name, activity creation time and app id. On disconnect, each client only clears
 * its service reference, so a later connect repeats the same setup.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * The connection of a SceServiceClient (kind 1) or, any other kind, an SpClient. A mismatched
 * owner fails the cast; the Room invalidation client's kind is left out (DROPPED-CASES.md).
 */
public final  class ServiceConnectionHandler implements ServiceConnection {
  /**
   * Fixed at construction. Both callbacks switch on it, and only the value 1 takes the
   * SceServiceClient path.
   */
  public final int kind;
  public final Object owner;

  public ServiceConnectionHandler(Object owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder service) {
    switch (this.kind) {
      case 1: {
          // The Kotlin null checks throw before any client state changes if name or binder is
          // null.
          Intrinsics.checkNotNullParameter(componentName, "name");
          Intrinsics.checkNotNullParameter(service, "binder");
          ContainerLog.instance.d("SCESPClient", "onServiceConnected: " + componentName);
          // pendingState is reset to 0 while holding bindLock, so code that synchronizes on that
          // lock sees the change. binder and service are then set outside the lock.
          synchronized (((SceServiceClient)owner).bindLock) {
              ((SceServiceClient)owner).pendingState = 0;
          }

          ((SceServiceClient)owner).binder = service;
          ((SceServiceClient)owner).service = ServerInterfaceStub.asInterface(service);
          // When released is already true, the new connection is undone at once. registerCallback
          // runs, then the callback is unregistered remotely, service is cleared, and
          // unbindMainService is called.
          if (((SceServiceClient)owner).released) {
              SceServiceClient.registerCallback((SceServiceClient)owner);
              SceServiceClient client = (SceServiceClient)owner;

              Object result;
              // The outcome is kept as a value: Unit on success, null when no service interface
              // was obtained, or a failure wrapping the thrown Throwable.
              try {
                  RemoteService remoteService = client.service;
                  if (remoteService != null) {
                      SceCallbackStub callbackStub = client.callbackStub;
                      String processName = client.getProcessName();
                      String appId = client.appId;
                      // An unset appId raises Kotlin's uninitialized-property exception before the
                      // remote call.
                      if (appId == null) {
                          Intrinsics.throwUninitializedPropertyAccessException("appId");
                          throw null;
                      }

                      remoteService.unregisterCallback(callbackStub, processName, appId);
                      result = Unit.INSTANCE;
                  } else {
                      result = null;
                  }
              } catch (Throwable e) {
                  result = ResultKt.createFailure(e);
              }

              // releaseSlot runs only when unregistering failed. Whatever the outcome, service is
              // cleared and the main service unbound afterwards.
              SceServiceClient current = (SceServiceClient)owner;
              Throwable failure = ResultWrapper.exceptionOrNull(result);
              if (failure != null) {
                  ContainerLog.instance.e("SCESPClient", "unregisterCallback after destroyed connect failed: " + failure.getMessage());
                  current.releaseSlot();
              }

              ((SceServiceClient)owner).service = null;
              ((SceServiceClient)owner).unbindMainService();
          } else {
              SceServiceClient client = (SceServiceClient)owner;
              // The recipient is stored on the client as well as linked, and the disconnect path
              // calls unlinkDeath on this same client.
              ServiceDeathRecipient recipient = client.deathRecipient = new ServiceDeathRecipient(service, client);

              Object linkResult;
              try {
                  // linkToDeath throws if the binder has already died. That failure is only
                  // logged, and the callback is still registered.
                  service.linkToDeath(recipient, 0);
                  linkResult = Unit.INSTANCE;
              } catch (Throwable e) {
                  linkResult = ResultKt.createFailure(e);
              }

              Throwable failure = ResultWrapper.exceptionOrNull(linkResult);
              if (failure != null) {
                  ContainerLog logger = ContainerLog.instance;
                  CommonUtils.logError("link server death recipient failed: ", failure.getMessage(), logger, "SCESPClient");
              }

              SceServiceClient.registerCallback((SceServiceClient)owner);
          }

          break;
      }
      default: {
          Intrinsics.checkNotNullParameter(componentName, "name");
          Intrinsics.checkNotNullParameter(service, "binder");
          ContainerLog.instance.d("SPClient", "onServiceConnected() called with: name = " + componentName);
          // A binder from the same process yields its local server object, which is used directly.
          // Otherwise an InstantGameServerProxy wraps the remote binder.
          IInterface localInterface = service.queryLocalInterface("com.taptap.instantgame.container.aidl.IIGServerInterface");
          InstantGameServer server;
          if (localInterface != null && localInterface instanceof InstantGameServer) {
              server = (InstantGameServer) localInterface;
          } else {
              InstantGameServerProxy proxy = new InstantGameServerProxy();
              server = proxy;
              proxy.remote = service;
          }
          ((SpClient)owner).remoteServer = server;
          // processName and appId must already be set on the client, or an uninitialized-property
          // exception is thrown before any remote call.
          Bundle param = new Bundle();
          String processName = ((SpClient)owner).processName;
          if (processName == null) {
              Intrinsics.throwUninitializedPropertyAccessException("processName");
              throw null;
          }

          param.putString("processName", processName);
          param.putLong("activityCreateTime", ((SpClient)owner).activityCreateTime);
          String appId = ((SpClient)owner).appId;
          if (appId == null) {
              Intrinsics.throwUninitializedPropertyAccessException("appId");
              throw null;
          }

          param.putString("appId", appId);
          InstantGameServer remoteServer = ((SpClient)owner).remoteServer;
          if (remoteServer != null) {
              try {
                  // Errors from the remote call are logged, and a failed handshake clears
                  // remoteServer.
                  remoteServer.onSuccess(((SpClient)owner).clientCallback, param);
              } catch (Throwable e) {
                  ResultKt.createFailure(e);
                  ContainerLog.instance.e("SPClient", "handshake with remote server failed: " + e.getMessage());
                  ((SpClient)owner).remoteServer = null;
              }
          }
          break;
      }
    }

  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName) {
    // The binding itself stays in place. Android keeps it and may call onServiceConnected again
    // when the service restarts, which reruns the setup above.
    switch (this.kind) {
      case 1: {
          Intrinsics.checkNotNullParameter(componentName, "name");
          LogChannel logger = ContainerLog.instance;
          String message = "onServiceDisconnected: " + componentName + ", activity destroyed=" + ((SceServiceClient)owner).activity.isDestroyed();
          // The death link is removed before service is cleared, so a reconnect starts with no
          // stale interface.
          logger.i("SCESPClient", message);
          ((SceServiceClient)owner).unlinkDeath();
          ((SceServiceClient)owner).service = null;
          break;
      }
      default: {
          Intrinsics.checkNotNullParameter(componentName, "name");
          LogChannel logger = ContainerLog.instance;
          // Only remoteServer is cleared. processName, appId and clientCallback remain, so a
          // reconnect can repeat the handshake.
          logger.i("SPClient", "onServiceDisconnected() called with: name = " + componentName + ", activity is destroyed " + ((SpClient)owner).activity.isDestroyed());
          ((SpClient)owner).remoteServer = null;
      }
    }

  }
}
