package com.tapsdk.tapad.group.ads;

/** Where a notice's bridge call runs; false when the task could not be taken. */
public interface NoticeDispatcher {
    boolean dispatch(Runnable task);
}
