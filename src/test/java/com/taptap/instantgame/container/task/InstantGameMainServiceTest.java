/*
 * Drives InstantGameMainService through hand-built binder transactions, laid out as a game
 * process's AIDL proxy would send them. Code 1 reports that a process runs a game, code 3 asks
 * which container activity a game should open in, and code 2 reports that a process has ended.
 * After each call the test checks the slot assignment or the running flag. Every parcel must start
 * with DESCRIPTOR and keep the argument order the service reads, or the call does not reach the
 * service's logic.
 */
package com.taptap.instantgame.container.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.taptap.instantgame.container.InstantGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ControllerDelegates;

/** The main-process service the game processes report to, over its binder. */
@RunWith(RobolectricTestRunner.class)
public class InstantGameMainServiceTest {
    /**
     * Interface token written first in every transaction; it must match the descriptor the
     * service's stub enforces.
     */
    private static final String DESCRIPTOR = "com.taptap.instantgame.container.aidl.IIGServerInterface";

    @Test
    public void aRunningSlotIsReusedForItsGameAndFreedWhenItsProcessEnds() throws Exception {
        InstantGameMainService service = Robolectric.setupService(InstantGameMainService.class);
        IBinder binder = service.onBind(new Intent());

        // The second slot's process reports that it runs g2.
        Bundle active = new Bundle();
        active.putString("processName", ":instant_game1");
        active.putString("appId", "g2");
        active.putLong("activityCreateTime", 5L);
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeStrongBinder(null);
        // The 1 is the AIDL non-null marker that must come before a parcelable argument; the
        // Bundle's own bytes follow it.
        data.writeInt(1);
        active.writeToParcel(data, 0);
        // After this, ":instant_game1" is recorded as running g2, which is why the running flag
        // turns true.
        binder.transact(1, data, Parcel.obtain(), 0);
        assertTrue(ControllerDelegates.instantGame.isInstantGameRunning());

        // g2 goes back to its running slot; another game takes the free one.
        assertEquals(InstantGameActivity.InstantGameActivity1.class.getName(), activityFor(binder, "g2"));
        assertEquals(InstantGameActivity.class.getName(), activityFor(binder, "g3"));

        Parcel ended = Parcel.obtain();
        ended.writeInterfaceToken(DESCRIPTOR);
        ended.writeStrongBinder(null);
        // The end report carries only the process name; once that slot is freed, no game counts as
        // running.
        ended.writeString(":instant_game1");
        binder.transact(2, ended, Parcel.obtain(), 0);
        assertFalse(ControllerDelegates.instantGame.isInstantGameRunning());
    }

    /**
     * Sends code 3 with the app id and an int, rewinds the reply, and reads the exception header
     * before the class name, because an AIDL reply puts a status ahead of the result;
     * readException throws if the service reported one.
     */
    private static String activityFor(IBinder binder, String appId) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(appId);
        data.writeInt(0);
        binder.transact(3, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        return reply.readString();
    }
}
