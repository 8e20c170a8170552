package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.webkit.WebView;

import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.internal.M;
import com.tapsdk.tapad.internal.Y;
import com.tapsdk.tapad.oaid.IGetter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one of 30 fixed calls chosen by kind, and default catches every value from 29 upward.
 * target and argument are cast per case, so a mismatched pair fails with ClassCastException only
 * when run.
 */
public final class TaskDispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskDispatchRunnable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                HostBridge2 hostBridge2 = (HostBridge2) this.target;
                ChunkStats chunkStats = (ChunkStats) this.argument;
                // The empty block acquires and releases chunkStats' monitor. It waits for any
                // holder and makes that holder's writes visible before the listener sees them.
                synchronized (chunkStats) {
                }
                // hostBridge2.secondary must be a PlaybackEventListener.
                PlaybackEventListener listener = (PlaybackEventListener) hostBridge2.secondary;
                String deviceInfo = DeviceInfo.summary;
                listener.onDecoderEnabled(chunkStats);
                return;
            case 1:
                HostBridge2 hostBridge22 = (HostBridge2) this.target;
                ImmutableMapHolder immutableMapHolder = (ImmutableMapHolder) this.argument;
                PlaybackEventListener listener2 = (PlaybackEventListener) hostBridge22.secondary;
                String deviceInfo2 = DeviceInfo.summary;
                listener2.onMetadata(immutableMapHolder);
                return;
            case 2:
                ((Y) this.target).a((TapAdNative.FeedAdListener) this.argument);
                return;
            case 3:
                ((Y) this.target).a((Runnable) this.argument);
                return;
            case 4:
                ((Y) this.target).b((List) this.argument);
                return;
            case 5:
                // Cases 5, 6, 8, 9, 13, 19, 24 and 25 call static methods, passing target as an
                // ordinary argument.
                org.chromium.base.task.a.a((org.chromium.base.task.a) this.target, this.argument);
                return;
            case 6:
                com.u3d.webglhost.audio.AudioFocusManager.bindAudioManager((com.u3d.webglhost.audio.AudioFocusManager) this.target, (CountDownLatch) this.argument);
                return;
            case 7:
                ((com.tapsdk.tapad.group.ads.a) this.target).a((AtomicBoolean) this.argument);
                return;
            case 8:
                com.tapsdk.tapad.internal.observability.b.a((String) this.target, (HashMap) this.argument);
                return;
            case 9:
                com.tapsdk.tapad.internal.oaid.b.a((com.tapsdk.tapad.internal.oaid.c) this.target,
                        (com.tapsdk.tapad.internal.util.a) this.argument);
                return;
            case 10:
                ((com.tapsdk.tapad.internal.runtime.plugin.download.c) this.target).b((File) this.argument);
                return;
            case 11:
                ((com.tapsdk.tapad.internal.runtime.plugin.download.c) this.target)
                        .a((com.tapsdk.tapad.internal.runtime.plugin.download.d) this.argument);
                return;
            case 12:
                ((com.tapsdk.tapad.oaid.OaidConnection) this.target).fetchOaid((IBinder) this.argument);
                return;
            case 13:
                com.u3d.webglhost.bus.LiveEventImpl.dispatchRemoveObservers((com.u3d.webglhost.bus.LiveEventImpl) this.target, (LifecycleActivity) this.argument);
                return;
            case 14:
                ((com.tapsdk.tapad.internal.e0) this.target).a((com.tapsdk.tapad.internal.d0) this.argument);
                return;
            case 15:
                ((com.tapsdk.tapad.internal.selfrender.f) this.target).c((com.tapsdk.tapad.internal.selfrender.b) this.argument);
                return;
            case 16:
                // Case 16 passes the Callable as target. Cases 17 and 18 use the e instance as
                // target instead.
                com.tapsdk.tapad.internal.utils.f.b((Callable) this.target, (com.tapsdk.tapad.internal.utils.e) this.argument);
                return;
            case 17:
                // argument is passed uncast here, while case 18 casts it to Exception, so the two
                // cases reach different overloads.
                com.tapsdk.tapad.internal.utils.f.a((com.tapsdk.tapad.internal.utils.e) this.target, this.argument);
                return;
            case 18:
                com.tapsdk.tapad.internal.utils.f.a((com.tapsdk.tapad.internal.utils.e) this.target, (Exception) this.argument);
                return;
            case 19:
                com.tapsdk.tapad.internal.observability.f.a((String) this.target, (Map) this.argument);
                return;
            case 20:
                ((com.tapsdk.tapad.internal.runtime.image.g) this.target).a((byte[]) this.argument);
                return;
            case 21:
                ((com.tapsdk.tapad.internal.runtime.download.g) this.target)
                        .a((com.tapsdk.tapad.internal.runtime.download.f) this.argument);
                return;
            case 22:
                ((com.tapsdk.tapad.oaid.impl.g) this.target).a((IGetter) this.argument);
                return;
            case 23:
                ((com.tapsdk.tapad.internal.platform.g) this.target).b((Context) this.argument);
                return;
            case 24:
                // Cases 24 and 25 reach different static overloads depending on whether argument
                // is a String.
                com.tapsdk.tapad.oaid.impl.g.a((IGetter) this.target, (String) this.argument);
                return;
            case 25:
                com.tapsdk.tapad.oaid.impl.g.a((IGetter) this.target, (com.tapsdk.tapad.oaid.a) this.argument);
                return;
            case 26:
                ((com.tapsdk.tapad.internal.h) this.target).a((Context) this.argument);
                return;
            case 27:
                ((com.tapsdk.tapad.internal.runtime.web.h) this.target).b((WebView) this.argument);
                return;
            case 28:
                ((com.tapsdk.tapad.group.ads.WindowWatchManager) this.target).stopWatching((com.tapsdk.tapad.group.ads.AdData) this.argument);
                return;
            default:
                ((com.tapsdk.tapad.i) this.target).a((M) this.argument);
                return;
        }
    }
}
