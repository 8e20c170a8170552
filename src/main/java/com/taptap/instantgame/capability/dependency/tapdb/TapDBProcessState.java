/*
 * Bookkeeping for events sent over a binding that can connect, fail or drop. New events wait in
 * pending; connected moves them all into inFlight and returns them for sending, and
 * completeInFlight removes each one as it finishes. Disconnecting returns what was still in
 * flight. Disconnect and binding failure both set a flag so the next prepareForBinding puts the
 * registrations back at the front of pending.
 */
package com.taptap.instantgame.capability.dependency.tapdb;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TapDBProcessState<T> {
    private final ArrayDeque<T> pending = new ArrayDeque<>();
    /**
     * A set, so an event equal to one already in flight is stored once; insertion order is kept
     * when drained.
     */
    private final LinkedHashSet<T> inFlight = new LinkedHashSet<>();
    private boolean registrationReplayRequired;

    private final List<T> drainInFlight() {
        List drained = CollectionsKt.toList(this.inFlight);
        this.inFlight.clear();
        return drained;
    }

    private final List<T> drainPending() {
        List builder = CollectionsKt.createListBuilder();
        while (!this.pending.isEmpty()) {
            builder.add(this.pending.removeFirst());
        }
        return CollectionsKt.build(builder);
    }

    /**
     * Pending events are handed back and are no longer queued; only the replay flag remains.
     */
    public final List<T> bindingFailed() {
        this.registrationReplayRequired = true;
        return drainPending();
    }

    public final boolean completeInFlight(T event) {
        return this.inFlight.remove(event);
    }

    public final List<T> connected() {
        List<T> drainPending = drainPending();
        this.inFlight.addAll(drainPending);
        return drainPending;
    }

    public final List<T> disconnected() {
        this.registrationReplayRequired = true;
        return drainInFlight();
    }

    public final void enqueue(T event) {
        this.pending.addLast(event);
    }

    public final boolean isIdle() {
        return this.pending.isEmpty() && this.inFlight.isEmpty();
    }

    public final void prepareForBinding(List<? extends T> registrations) {
        Intrinsics.checkNotNullParameter(registrations, "registrations");
        // Registrations are only re-added after a disconnect or binding failure. Example:
        // registrations [r1, r2] and pending [e1] become [r1, r2, e1].
        if (!this.registrationReplayRequired) {
            return;
        }
        // Walk the registrations from last to first so they end up at the front in their original order.
        ListIterator delegate = registrations.listIterator(registrations.size());
        while (true) {
            if (!delegate.hasPrevious()) {
                break;
            }
            this.pending.addFirst((T) delegate.previous());
        }
        this.registrationReplayRequired = false;
    }

    public final void trackInFlight(T registration) {
        this.inFlight.add(registration);
    }
}
