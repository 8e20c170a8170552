/*
 * Singleton binder stub for a download lifecycle interface. The static block builds the one
 * instance, attaches it under its descriptor string and creates the shared, initially empty
 * listener list. Each callback null-checks its bundle, then looks only at whether the list has a
 * first element. If it has one, the callback throws the Throwable that
 * ListenerSupport.unexpectedListener builds from the iterator. Otherwise it returns and does
 * nothing with the progress value, message or package name.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadLifecycleManagerStub extends BinderStubBase {
   /**
    * Holds the stub that the static block attached under its descriptor, so every caller shares
    * one instance.
    */
   public static final DownloadLifecycleManagerStub instance;

   /**
    * Raw list read by all six callbacks; ArrayList has no locking of its own, so binder-thread
    * reads and any writes need outside coordination.
    */
   public static final ArrayList listeners;

   @Override
   public final void onProgress(
            Bundle paramBundle,
         float progress)
   {
      // A null bundle throws here, before the listener list is read.
      Intrinsics.checkNotNullParameter(paramBundle, "paramBundle");
      Iterator iterator = listeners.iterator();

      // Only the first element is examined; with the list as the static block creates it, empty,
      // the call returns at once.
      if (iterator.hasNext()) {
         throw ListenerSupport.unexpectedListener(iterator);
      }
   }

   @Override
   public final void onMessage(
            Bundle paramBundle,
         String packageName)
   {
      Intrinsics.checkNotNullParameter(paramBundle, "paramBundle");
      Iterator iterator = listeners.iterator();

      if (iterator.hasNext()) {
         throw ListenerSupport.unexpectedListener(iterator);
      }
   }

   @Override
   public final void onStarted(
            Bundle paramBundle)
   {
      Intrinsics.checkNotNullParameter(paramBundle, "paramBundle");
      Iterator iterator = listeners.iterator();

      if (iterator.hasNext()) {
         throw ListenerSupport.unexpectedListener(iterator);
      }
   }

   @Override
   public final void onStopped(
            Bundle paramBundle)
   {
      Intrinsics.checkNotNullParameter(paramBundle, "paramBundle");
      Iterator iterator = listeners.iterator();

      if (iterator.hasNext()) {
         throw ListenerSupport.unexpectedListener(iterator);
      }
   }

   @Override
   public final void onFinished(
            Bundle paramBundle)
   {
      Intrinsics.checkNotNullParameter(paramBundle, "paramBundle");
      Iterator iterator = listeners.iterator();

      if (iterator.hasNext()) {
         throw ListenerSupport.unexpectedListener(iterator);
      }
   }

   @Override
   public final void onPackage(
            Bundle paramBundle,
         String packageName)
   {
      Intrinsics.checkNotNullParameter(paramBundle, "paramBundle");
      Iterator iterator = listeners.iterator();

      if (iterator.hasNext()) {
         throw ListenerSupport.unexpectedListener(iterator);
      }
   }

   static {
      // Registers the singleton stub under its binder descriptor.
      DownloadLifecycleManagerStub stub = new DownloadLifecycleManagerStub();
      // The stub is passed as its own interface owner for this descriptor string.
      stub.attachInterface(stub, "com.taptap.game.launcher.runtime.IDownloadLifecycleManager");
      instance = stub;
      // instance is set before listeners is created. The first commit called Runtimes.prepare
      // here, a class it does not hold and nothing else names.
      listeners = new ArrayList<>();
   }
}
