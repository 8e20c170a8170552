/*
 * Runs one DNS lookup for a request's host as a named queued task and reports the outcome to the
 * listener of a pending state. The constructor checks the queue and request before naming the task
 * after the host, and sets the shared state to idle. runDnsLookup asks the resolver for the host's
 * addresses, then atomically swaps a pending state for completed. Only the run that wins that swap
 * calls the listener, with host-address pairs on success or with the UnknownHostException on
 * failure. A state that is not pending is left as it was, and no listener is called.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The task is named "<host> dns". The lookup state starts idle and is moved to completed by the
 * lookup.
 */
public final class DnsLookupTask extends QueuedTask2 implements LookupCall {
    public final TaskQueue taskRunner;
    public final HttpClient3 dnsResolver;
    public final DnsRequest request;
    /**
     * Holds the current LookupState and is shared with other threads; this class changes it only
     * through compare-and-set in runDnsLookup.
     */
    public final AtomicReference state;

    public DnsLookupTask(TaskQueue taskRunner, HttpClient3 dnsResolver, DnsRequest request) {
        // The request is checked inside the super call, so a null argument is rejected before
        // request.host is read for the task name; host "example.com" gives the name "example.com
        // dns".
        super(StringConcat.join(new StringBuilder(), checkedRequest(taskRunner, request).host, " dns"), false);
        this.taskRunner = taskRunner;
        this.dnsResolver = dnsResolver;
        this.request = request;
        state = new AtomicReference<>(IdleLookup.INSTANCE);
    }

    /**
     * Returns the request unchanged so the null checks can run as an expression within the
     * super(...) argument list.
     */
    private static DnsRequest checkedRequest(TaskQueue taskRunner, DnsRequest request) {
        NullChecks.checkNotNull(taskRunner, "taskRunner");
        NullChecks.checkNotNull(request, "request");
        return request;
    }

    @Override
    public final long runDnsLookup() {
        CompletedLookup done = CompletedLookup.INSTANCE;
        AtomicReference state = this.state;
        DnsRequest request = this.request;
        PendingLookup failedPending = null;
        try {
            if (false) {
                throw (UnknownHostException) null;
            }
            // An UnknownHostException from the resolver goes to the catch block; any other
            // exception leaves the state untouched and propagates.
            List addresses = dnsResolver.lookup(request.host);
            NullChecks.checkNotNull(state, "<this>");
            Object current;
            LookupState lookupState;
            // Move a pending lookup to the completed state
            do {
                current = state.get();
                lookupState = (LookupState) current;
                NullChecks.checkNotNull(lookupState, "it");
            } while (lookupState instanceof PendingLookup && !CasKind.compareAndSet(state, current, done));
            LookupState previous = (LookupState) current;
            PendingLookup pending;
            if (previous instanceof PendingLookup) {
                pending = (PendingLookup) previous;
            } else {
                pending = null;
            }
            // Pending is null when the state was idle or already completed, and the resolved
            // addresses are then dropped.
            if (pending != null) {
                LookupListener listener = pending.listener();
                if (listener != null) {
                    Iterable iterable = (Iterable) addresses;
                    // Each resolved address is paired with the requested host name, in the
                    // resolver's order.
                    ArrayList resolved = new ArrayList<>(CollectionUtils.sizeOrDefault(iterable));
                    for (InetAddress address : (Iterable<InetAddress>) iterable) {
                        resolved.add(new HostAddress(request.host, address));
                    }
                    listener.onResolved(this, resolved);
                }
            }
        } catch (UnknownHostException e) {
            NullChecks.checkNotNull(state, "<this>");
            Object current;
            LookupState lookupState;
            // The failure path takes the pending state the same way, so a listener gets onFailed
            // only if this run claimed it.
            do {
                current = state.get();
                lookupState = (LookupState) current;
                NullChecks.checkNotNull(lookupState, "it");
            } while (lookupState instanceof PendingLookup && !CasKind.compareAndSet(state, current, done));
            LookupState previous = (LookupState) current;
            if (previous instanceof PendingLookup) {
                failedPending = (PendingLookup) previous;
            }
            if (failedPending != null) {
                LookupListener listener = failedPending.listener();
                if (listener != null) {
                    listener.onFailed(this, e);
                }
            }
        }
        // Always returns -1L, whatever the lookup outcome.
        return -1L;
    }
}
