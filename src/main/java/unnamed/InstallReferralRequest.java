package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The install channel of this install, looked up once: the channel a packer wrote into the APK
 * (ChannelExtractor, with the packer as source), else the app store's install-referrer service.
 * channel stays null until the lookup has run; a store that is absent or answers nothing gives
 * "default" for channel and source.
 */
public final class InstallReferralRequest {
    static final String SERVICE_PACKAGE = "com.android.vending";
    static final String SERVICE_CLASS = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
    static final String SERVICE_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    public final Object lock = new Object();
    public final Context context;
    public String channel;
    public String source;

    public InstallReferralRequest(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * Runs the lookup once, waiting at most timeoutMs for the store; later calls return at once.
     * It must not run on the main thread, which delivers the service connection.
     */
    public void resolve(long timeoutMs) {
        synchronized (lock) {
            if (channel != null) {
                return;
            }
        }
        ChannelInfo packed = ChannelExtractor.readChannel(context.getApplicationInfo().sourceDir);
        if (packed != null) {
            synchronized (lock) {
                if (channel == null) {
                    channel = packed.channel;
                    source = packed.source;
                }
            }
            return;
        }
        String referrer = queryReferrer(timeoutMs);
        String found = referrer == null ? null : Uri.parse("https://referrer/?" + referrer).getQueryParameter("utm_source");
        synchronized (lock) {
            if (channel == null) {
                boolean known = found != null && !found.isEmpty();
                channel = known ? found : "default";
                source = known ? "install_referrer" : "default";
            }
        }
    }

    /**
     * The referrer text the store keeps for this package, or null.
     */
    public String queryReferrer(long timeoutMs) {
        final CountDownLatch answered = new CountDownLatch(1);
        final String[] referrer = new String[1];
        final String packageName = context.getPackageName();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    Bundle request = new Bundle();
                    request.putString("package_name", packageName);
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(1);
                    request.writeToParcel(data, 0);
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        referrer[0] = Bundle.CREATOR.createFromParcel(reply).getString("install_referrer");
                    }
                } catch (Exception ignored) {
                    // The store answered in a form it does not use now: no channel.
                } finally {
                    data.recycle();
                    reply.recycle();
                    answered.countDown();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                answered.countDown();
            }
        };
        Intent intent = new Intent(SERVICE_ACTION).setComponent(new ComponentName(SERVICE_PACKAGE, SERVICE_CLASS));
        boolean bound;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            bound = false;
        }
        if (!bound) {
            try {
                context.unbindService(connection);
            } catch (RuntimeException ignored) {
            }
            return null;
        }
        try {
            answered.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                context.unbindService(connection);
            } catch (RuntimeException ignored) {
            }
        }
        return referrer[0];
    }
}
