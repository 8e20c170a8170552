package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The container side of the host's ad binding: the mini-game's ad settings per load. */
@RunWith(RobolectricTestRunner.class)
public class GameAdBindingTest {

    /** Answers the two ad-binding calls as the host's bridge would for one bound session. */
    public static class HostAnswers extends ContentProvider {
        static Bundle bind;
        static boolean current;
        static String boundToken;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("gameAdsBind".equals(method)) {
                boundToken = arg;
                return bind;
            }
            if ("gameAdsCurrent".equals(method)) {
                Bundle answer = new Bundle();
                answer.putBoolean("current", current && "t1".equals(arg));
                return answer;
            }
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static IInstantGameInfo game(String id) {
        return new IInstantGameInfo() {
            @Override public String getInstantGameId() { return id; }
            @Override public String getInstantGameName() { return "g"; }
        };
    }

    @Test
    public void readsTheBoundSessionsSettingsAndRefusesOtherGamesOrStaleSessions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.buildContentProvider(HostAnswers.class).create(activity.getPackageName() + ".gamehost");
        HostBridge.updateSessionBinder(activity, "g1", "s1");

        Bundle match = new Bundle();
        match.putString("state", "match");
        match.putString("token", "t1");
        match.putString("executionToken", "e1");
        match.putString("sessionId", "s1");
        match.putBoolean("enabled", true);
        match.putLong("minaId", 7L);
        match.putLong("landscape", 11L);
        match.putLong("portrait", 22L);
        match.putLong("defaultSpaceId", 33L);
        HostAnswers.bind = match;
        HostAnswers.current = true;

        AdData data = (AdData) HostBridge.createGameLauncher(activity, game("g1")).invoke();
        assertEquals("s1", HostAnswers.boundToken);
        assertNull(data.errorCode);
        // Robolectric's default configuration is portrait.
        assertEquals("22", data.adId);
        assertEquals(11L, data.timeWindow.startTime);
        assertEquals(Long.valueOf(33L), data.extraValue);
        assertEquals("e1", data.sessionToken);
        assertEquals(7L, data.minaId);
        assertTrue(data.isValid());
        HostAnswers.current = false;
        assertFalse(data.isValid());

        match.putInt("denialCode", -3);
        assertEquals(Integer.valueOf(-3), ((AdData) HostBridge.createGameLauncher(activity, game("g1")).invoke()).errorCode);

        AdData other = (AdData) HostBridge.createGameLauncher(activity, game("g2")).invoke();
        assertEquals(Integer.valueOf(-6), other.errorCode);
        assertEquals("", other.adId);

        Bundle stale = new Bundle();
        stale.putString("state", "stale");
        HostAnswers.bind = stale;
        assertEquals(Integer.valueOf(-6), ((AdData) HostBridge.createGameLauncher(activity, game("g1")).invoke()).errorCode);
    }
}
