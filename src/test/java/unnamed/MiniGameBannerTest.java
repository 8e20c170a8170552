package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;
import com.taptap.instantgame.capability.ad.protocol.banner.BannerStyle;
import com.taptap.instantgame.capability.ad.protocol.banner.IBannerAd;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A mini-game banner made by the container's ad factory for a bound session: the load it starts
 * when made ends while ad work is revoked, so its show fails as unfilled with the load's error
 * kept; once destroyed
 * (twice, harmlessly) every show fails as destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniGameBannerTest {

    /**
     * Answers the two ad-binding calls as the host's bridge would for one bound session; the host's
     * other commands (its privacy answer) go to its bridge.
     */
    public static class HostAnswers extends ContentProvider {
        static Bundle bind;
        static boolean current;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("gameAdsBind".equals(method)) {
                return bind;
            }
            if ("gameAdsCurrent".equals(method)) {
                Bundle answer = new Bundle();
                answer.putBoolean("current", current && "t1".equals(arg));
                return answer;
            }
            return GameHostBridge.handleCommand(getContext(), method, arg, extras);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void unfilledShowFailsAndDestroyIsFinal() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.buildContentProvider(HostAnswers.class).create(activity.getPackageName() + ".gamehost");
        HostBridge.updateSessionBinder(activity, "g1", "s1");
        Bundle match = new Bundle();
        match.putString("state", "match");
        match.putString("token", "t1");
        match.putString("executionToken", "e1");
        match.putString("sessionId", "s1");
        match.putBoolean("enabled", true);
        match.putLong("portrait", 22L);
        HostAnswers.bind = match;
        HostAnswers.current = true;
        IInstantGameInfo game = new IInstantGameInfo() {
            @Override public String getInstantGameId() { return "g1"; }
            @Override public String getInstantGameName() { return "g"; }
        };
        FrameLayout container = new FrameLayout(activity);
        // The home app revokes ad work while privacy is not accepted.
        NshAdsManager.revokeAttempts();

        IBannerAd banner = new InstantGameAdFactory(activity, game, container)
                .createBannerAd("1001", null, new BannerStyle(0, 0, 320, null));
        List<Integer> failures = new ArrayList<>();
        boolean[] shown = new boolean[1];
        banner.show(() -> { shown[0] = true; return Unit.INSTANCE; },
                (code, code2, message) -> { failures.add((Integer) code); return Unit.INSTANCE; });
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shown[0]);
        // The attempt begins, and the stopped ad module ends it, so nothing fills the banner.
        assertEquals(List.of(-4), failures);
        assertEquals(-2, ((BannerAdImpl) banner).sdkInfo.getFirst());
        assertEquals(0, container.getChildCount());

        banner.destroy();
        banner.destroy();
        failures.clear();
        banner.show(() -> { shown[0] = true; return Unit.INSTANCE; },
                (code, code2, message) -> { failures.add((Integer) code); return Unit.INSTANCE; });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(-6), failures);
        assertFalse(shown[0]);
    }
}
