package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app state folds this process's counts with a game process's, and listeners hear the moves. */
@RunWith(RobolectricTestRunner.class)
public class AppStateDispatcherTest {

    @Test
    public void deliversStartBackgroundAndReturnFromAGameProcess() throws Exception {
        AppStateDispatcher dispatcher = new AppStateDispatcher();
        final List<int[]> heard = new ArrayList<int[]>();
        AppStateRegistration handle = dispatcher.register(new AppStateListener() {
            @Override
            public void reportAppState(AppStateEvent state, long dispatchDelayMs) {
                heard.add(new int[] {state.eventType, state.appState, state.sequence});
            }
        });
        dispatcher.dispatch(new AppStateReportTask(dispatcher, 0, 1));
        dispatcher.dispatch(new AppStateReportTask(dispatcher, 1, 1));
        dispatcher.dispatch(new AppStateReportTask(dispatcher, 0, 0));
        // A game process with a started and a resumed activity brings the app back.
        dispatcher.enqueue(new StateChangeTask(dispatcher, 5L, new Binder(), 1, 1));
        flush(dispatcher);
        handle.close();
        dispatcher.dispatch(new AppStateReportTask(dispatcher, 0, 0));
        dispatcher.enqueue(new StateChangeTask(dispatcher, 6L, new Binder(), 0, 0));
        flush(dispatcher);

        assertEquals(3, heard.size());
        assertEquals("1,2,1", join(heard.get(0)));
        assertEquals("2,3,2", join(heard.get(1)));
        assertEquals("3,1,3", join(heard.get(2)));
    }

    private static void flush(AppStateDispatcher dispatcher) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static String join(int[] values) {
        return values[0] + "," + values[1] + "," + values[2];
    }
}
