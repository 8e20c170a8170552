/*
 * Adapter that stores a single untyped object and implements many unrelated interfaces, each
 * method casting that object to the one type it needs. The object's runtime type therefore decides
 * which methods are usable: calling a method meant for another type throws ClassCastException. The
 * constructors pick the object. The View constructor chooses by SDK level, and the int constructor
 * creates either a SceLogger or the LinkedHashMap that addMigration fills. The methods cover
 * camera torch checks, a retrying chunk read, RecyclerView edge positions and animations, SQL
 * binding, migration registration and share callbacks.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.camera.camera2.internal.compat.quirk.TorchFlashRequiredFor3aUpdateQuirk;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.e;
import androidx.recyclerview.widget.g;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.taptap.instantgame.capability.dependency.share.IIShareListener;
import com.taptap.instantgame.capability.dependency.share.IIShareManager;
import com.taptap.instantgame.capability.openapis.TapShare;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeMap;
import kotlin.jvm.internal.Intrinsics;
import androidx.camera.core.Logger;

public final class ShareAdapter implements ViewPositionProvider, DelegatingStore, ProviderPair, IIShareListener, IIShareManager, TrackerHolder, ShareTarget, ShareConfigSource {

  /**
   * Only state of the adapter; each method reinterprets it as its own type.
   */
  public Object wrapped;

  public ShareAdapter(Object wrapped) {
    this.wrapped = wrapped;
  }

  public boolean shouldUseFlashModeTorch() {
    // Returns false when the quirk is null. Otherwise it returns true unless the SDK is 28 or
    // above and SessionHost.p reports 5 for the characteristics; on SDK 27, for example, the
    // result is true. The result is logged before returning.
    boolean useTorch = false;
    TorchFlashRequiredFor3aUpdateQuirk quirk = (TorchFlashRequiredFor3aUpdateQuirk) wrapped;
    if (quirk != null) {
      ku characteristics = quirk.a;
      boolean modeSupported = Build.VERSION.SDK_INT >= 28 && SessionHost.p(characteristics, 5) == 5;
      if (!modeSupported) {
        useTorch = true;
      }
    }
    String tag = "UseFlashModeTorchFor3aUpdate";
    StringBuilder sb = new StringBuilder();
    sb.append("shouldUseFlashModeTorch: ");
    sb.append(useTorch);
    Logger.d(tag, sb.toString());
    return useTorch;
  }

  @Override
  public IIShareListener getShareListener() {
    Object source = wrapped;
    // Wraps field b of the AuthPageStyle in a new adapter; returns null when that field is null.
    TapShare tapShare = (TapShare) ((AuthPageStyle) source).b;
    if (tapShare == null) {
      return null;
    }
    return new ShareAdapter(tapShare);
  }

  @Override
  public ReadResult getFirstProvider() {
    try {
      IOException firstError = null;
      while (true) {
        // Loops until a chunk is returned. A cancelled state fails at once with IOException
        // "Canceled", and each pass checks cancellation again.
        if (!((ReadSource) wrapped).state.cancelled) {
          try {
            ReadChunk chunk = ((ReadSource) wrapped).nextChunk();
            if (!chunk.a()) {
              // When neither b nor c is set by d, the result from g is used instead.
              ChunkResult result = chunk.d();
              boolean isEmpty = result.b == null && result.c == null;
              if (isEmpty) {
                result = chunk.g();
              }
              Throwable error = result.c;
              ReadChunk nextChunk = result.b;
              if (error != null) {
                // Throwing here lands in the IOException handler below when the error is an
                // IOException, so it is retried like a read failure.
                throw error;
              }
              if (nextChunk != null) {
                ((ReadSource) wrapped).queue.addFirst(nextChunk);
                continue;
              }
            }
            return chunk.c();
          } catch (IOException e2) {
            // The first IOException is kept as the one finally thrown, and later ones are passed
            // to vb2.addSuppressed with it. The read retries only while the error is retryable and
            // retry(null) returns true.
            if (firstError == null) {
              firstError = e2;
            } else {
              vb2.addSuppressed(firstError, e2);
            }
            if (!ApiException3.isRetryable(e2) || !((ReadSource) wrapped).retry(null)) {
              throw firstError;
            }
          }
        } else {
          throw new IOException("Canceled");
        }
      }
    } catch (Throwable thrown) {
      // Rethrows the throwable unchanged through sneakyThrow, so checked exceptions leave without
      // a throws clause.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public Boolean isShowShare() {
    return ((AuthPageStyle) wrapped).a;
  }

  @Override
  public ReadSource getSecondProvider() {
    return (ReadSource) wrapped;
  }

  @Override
  public int getDecoratedStart(View view) {
    RecyclerLayoutParams param = (RecyclerLayoutParams) view.getLayoutParams();
    // Left edge minus the left decoration inset and left margin; left 100, inset 8 and margin 4
    // give 88.
    return view.getLeft() - ((RecyclerLayoutParams) view.getLayoutParams()).decorInsets.left - param.leftMargin;
  }

  @Override
  public int getStartAfterPadding() {
    return ((e) wrapped).z();
  }

  @Override
  public int getEndAfterPadding() {
    e manager = (e) wrapped;
    // Field m minus A(); for example, m 1080 and A() 32 give 1048.
    return manager.m - manager.A();
  }

  @Override
  public String getKey() {
    return ((RowValues) wrapped).key;
  }

  @Override
  public FormatInsets onApplyWindowInsets(View view, FormatInsets insets) {
    BottomSheetBehavior behavior = (BottomSheetBehavior) ((DelegatingHolder) wrapped).b;
    // Stores value d taken from the insets in field j of the bottom sheet behavior, then calls s.
    // The insets are returned unchanged.
    behavior.j = insets.a.f().d;
    behavior.s();
    return insets;
  }


  @Override
  public void onFailure(Throwable e) {
    mo3 session = (mo3) wrapped;
    // Under the session lock, each pending callback gets b() once and the list is then nulled, so
    // a later call finds nothing to run.
    synchronized (session.lock) {
      List<PendingCallback> list = session.pendingCallbacks;
      if (list != null) {
        for (PendingCallback callback : list) {
          callback.b();
        }
        session.pendingCallbacks = null;
      }
    }
    // Closing and unregistering happen after the lock is released. The session is passed to
    // registry.e and then removed from registry.f under registry.c.
    session.cameraClosers.c();

    SessionRegistry registry = session.b;
    registry.e(session);
    synchronized (registry.c) {
      ((LinkedHashSet) registry.f).remove(session);
    }
  }

  @Override
  public void onShareComplete(String shareType, boolean success, String message) {
    Intrinsics.checkNotNullParameter(shareType, "shareType");
    ((ShareCompleteListener) wrapped).onShareComplete(shareType, success, message);
  }

  @Override
  public void onSuccess(Object result) {
    // nothing to do on success
  }

  @Override
  public void writeTo(SqlStatement statement) {
    RowValues values = (RowValues) wrapped;
    // Binds from index 1, so slot 0 is never bound. Codes 1 to 4 bind the long, double, string or
    // blob at the same index, code 5 calls b(i), and any other code is skipped. For example, types
    // {0,3,1} binds strings[1] at 1 and longs[2] at 2. A null string or blob fails its
    // checkNotNull.
    for (int i = 1, length = values.types.length; i < length; i++) {
      int type = values.types[i];
      if (type != 1) {
        if (type != 2) {
          if (type != 3) {
            if (type != 4) {
              if (type == 5) {
                statement.b(i);
              }
            } else {
              byte[] blob = values.blobs[i];
              Intrinsics.checkNotNull(blob);
              statement.G(i, blob);
            }
          } else {
            String text = values.strings[i];
            Intrinsics.checkNotNull(text);
            statement.l(i, text);
          }
        } else {
          statement.m(i, values.doubles[i]);
        }
      } else {
        statement.a(i, values.longs[i]);
      }
    }
  }

  @Override
  public OptionsFactory delegate() {
    return (OptionsFactoryImpl) wrapped;
  }

  @Override
  public View getChildAt(int index) {
    return ((e) wrapped).t(index);
  }

  @Override
  public int getChildIndex(View view) {
    RecyclerLayoutParams param = (RecyclerLayoutParams) view.getLayoutParams();
    // Right edge plus the right decoration inset and right margin; right 200, inset 8 and margin 4
    // give 212.
    return view.getRight() + ((RecyclerLayoutParams) view.getLayoutParams()).decorInsets.right + param.rightMargin;
  }

  public void addMigration(he2 migration) {
    Intrinsics.checkNotNullParameter(migration, "migration");
    int startVersion = migration.startVersion;
    int endVersion = migration.endVersion;
    // Outer map keyed by start version; the inner TreeMap keeps end versions sorted. Adding 1→2
    // and then 1→3 gives {1: {2, 3}}. A repeated start/end pair logs a warning and replaces the
    // earlier migration.
    LinkedHashMap<Integer, TreeMap<Integer, he2>> migrations = (LinkedHashMap<Integer, TreeMap<Integer, he2>>) wrapped;
    TreeMap<Integer, he2> versionMigrations = migrations.get(startVersion);
    if (versionMigrations == null) {
      versionMigrations = new TreeMap<>();
      migrations.put(startVersion, versionMigrations);
    }
    TreeMap<Integer, he2> existingMigrations = versionMigrations;
    if (existingMigrations.containsKey(endVersion)) {
      Log.w("ROOM", "Overriding migration " + existingMigrations.get(endVersion) + " with " + migration);
    }
    existingMigrations.put(endVersion, migration);
  }

  public void animateAppearance(g holder, RangeSpec rangeSpec, RangeSpec rangeSpec2) {
    RecyclerView rv = (RecyclerView) wrapped;
    holder.setIsRecyclable(false);
    boolean isChanged;
    ItemAnimatorOwner animatorOwner = (ItemAnimatorOwner) rv.K;
    // Animate a move only when there is a previous position that differs; otherwise fade in
    if (rangeSpec != null && (rangeSpec.start != rangeSpec2.start || rangeSpec.end != rangeSpec2.end)) {
      int fromX = rangeSpec.start;
      int fromY = rangeSpec.end;
      int toX = rangeSpec2.start;
      isChanged = animatorOwner.animateChange(holder, fromX, fromY, toX, rangeSpec2.end);
    } else {
      animatorOwner.endAnimation(holder);
      holder.itemView.setAlpha(0.0f);
      animatorOwner.pendingAdditions.add(holder);
      isChanged = true;
    }
    if (isChanged) {
      // Called only when an animation was queued or started.
      rv.P();
    }
  }

  public void animatePersistence(g holder, RangeSpec rangeSpec, RangeSpec rangeSpec2) {
    RecyclerView rv = (RecyclerView) wrapped;
    // rangeSpec must be non-null; a null rangeSpec2 makes the view's current left and top the
    // target.
    rv.b.j(holder);
    rv.e(holder);
    holder.setIsRecyclable(false);
    boolean isChanged;
    ItemAnimatorOwner animatorOwner = (ItemAnimatorOwner) rv.K;
    int fromX = rangeSpec.start;
    int fromY = rangeSpec.end;
    View view = holder.itemView;
    int toX = rangeSpec2 == null ? view.getLeft() : rangeSpec2.start;
    int toY = rangeSpec2 == null ? view.getTop() : rangeSpec2.end;
    if (holder.isRemoved() || (fromX == toX && fromY == toY)) {
      animatorOwner.endAnimation(holder);
      animatorOwner.pendingChanges.add(holder);
      isChanged = true;
    } else {
      // Moves the view to the target before animating, keeping its size. From (0,0) to (0,50) with
      // a 100x40 view gives layout(0,50,100,90).
      view.layout(toX, toY, view.getWidth() + toX, view.getHeight() + toY);
      isChanged = animatorOwner.animateChange(holder, fromX, fromY, toX, toY);
    }
    if (isChanged) {
      rv.P();
    }
  }

  public ShareAdapter(View view) {
    // From SDK 30 a ViewRootHolder that also keeps the view in c; below that a ProcessListener.
    if (Build.VERSION.SDK_INT >= 30) {
      ViewRootHolder holder = new ViewRootHolder(view, 8);
      holder.c = view;
      this.wrapped = holder;
      return;
    }
    this.wrapped = new ProcessListener(view, 8);
  }

  public ShareAdapter(int i) {
    // Code 9 creates a SceLogger; any other code creates the map that addMigration expects.
    switch (i) {
      case 9:
        this.wrapped = new SceLogger(26);
        break;
      default:
        this.wrapped = new LinkedHashMap();
        break;
    }
  }

  /**
   * Leaves wrapped null; shouldUseFlashModeTorch then returns false.
   */
  public ShareAdapter() {
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked under erasure, so any throwable passes unchanged. Callers write
    // "throw sneakyThrow(...)" so their method still ends in a throw.
    throw (T) thrown;
  }
}
