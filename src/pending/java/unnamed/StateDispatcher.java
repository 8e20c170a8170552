/*
 * Tracks an active or inactive state and reports changes to registered executors. setActive acts
 * only on a real change; on going inactive it cancels and clears every pending task first, then
 * posts a FetchTask with the new state to each executor entry. Adding and removing observers and
 * fetching data are queued on the host's executor rather than done on the caller's thread.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class StateDispatcher implements StateProvider,ObservableState {
    public final DispatcherHost host;
    public StateDispatcher(DispatcherHost dispatcherHost) {
        this.host=dispatcherHost;
        this.executors=new LinkedHashMap();
        this.state=ActiveState.INACTIVE;
        this.pendingTasks=new ArrayList();
    }

    public final void setActive(final boolean b) {
        final ActiveState inactive=ActiveState.INACTIVE;
        ActiveState active;
        if(b) {
            active=ActiveState.ACTIVE;
        }
        else {
            active=inactive;
        }
        // Repeating the current state is a no-op: no cancellation and no notifications.
        if(this.state!=active) {
            this.state=active;
            // Pending tasks are cancelled with interruption allowed, and the list is cleared so
            // they are not cancelled twice.
            if(active==inactive) {
                final ArrayList pendingTasks=this.pendingTasks;
                final int size=pendingTasks.size();
                for(int i=0;i<size;++i) {
                    ((AdSource)pendingTasks.get(i)).cancel(true);
                }
                pendingTasks.clear();
            }
            for(final Map.Entry entry:(Set<Map.Entry>)this.executors.entrySet()) {
                // A rejected post is logged with the host tag and the loop continues with the
                // remaining executors.
                try {
                    ((Executor)entry.getValue()).execute(new FetchTask(14, entry, active));
                }
                catch(RejectedExecutionException ex) {
                    j04.t(this.host.tag,"Unable to post to the supplied executor.",ex);
                }
            }
        }
    }

    @Override
    public final void addObserver(final Executor executor,final StateObserver observer) {
        // The observer and its executor travel inside the runnable, so registration happens on the
        // host executor.
        this.host.executor.execute(new DispatchRunnable(this,observer,executor,22));
    }

    @Override
    public final AdSource fetchData() {
        return AppContextHolder2.toFuture(new DispatchingCallback(this,29));
    }

    @Override
    public final void removeObserver(final StateObserver observer) {
        this.host.executor.execute(new FetchTask(16,this,observer));
    }

    public final ArrayList pendingTasks;
    /**
     * Each entry's value is the executor that receives state changes; insertion order sets
     * notification order.
     */
    public final LinkedHashMap executors;
    public ActiveState state;
}
