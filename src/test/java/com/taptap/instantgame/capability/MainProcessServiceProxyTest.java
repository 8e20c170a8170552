package com.taptap.instantgame.capability;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.taptap.lite.game.LiteMainProcessService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LazyValueFactory;
import unnamed.StartupTaskRunner2;

/** A game process's host call, answered by the main process's service over the binder. */
@RunWith(RobolectricTestRunner.class)
public class MainProcessServiceProxyTest {

    @Test
    public void theStartBindsTheMainProcessAndItAnswersOverTheBinder() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName main = new ComponentName(app, LiteMainProcessService.class);
        IBinder server = Robolectric.setupService(LiteMainProcessService.class).onBind(new Intent());
        // Another process's binder: no local interface, so every call goes through the parcels.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return server.transact(code, data, reply, flags);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(main), main, remote);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app,
                "com.taptap.instantgame.capability.statistics.tapdb.TapDBMainProcessService"));

        // The launch's one-time setup (key-value store, statistics, host ports), as a game process's start runs it.
        new StartupTaskRunner2(app, 3).invoke();
        new LazyValueFactory(10).invoke();
        new StartupTaskRunner2(app, 4).invoke();
        // Its bind, as HostPorts.install makes it once a process (an earlier test's start may have made it).
        MainProcessServiceProxy.INSTANCE.bindTapMainService(app, LiteMainProcessService.class.getName());
        shadowOf(Looper.getMainLooper()).idle();

        // Signed out in the main process; its payment stand-in cannot verify, so the real-name check errs.
        assertEquals("false", MainProcessServiceProxy.INSTANCE.getClientLoginState());
        StringBuilder answers = new StringBuilder();
        MainProcessServiceProxy.INSTANCE.realNameAuth(new IRealNameAuthCallback.Stub() {
            @Override public void onPass() { answers.append("pass"); }
            @Override public void onFail() { answers.append("fail"); }
            @Override public void onError() { answers.append("error"); }
        });
        assertEquals("error", answers.toString());
    }
}
