package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
 * when made is refused, so its show fails as unfilled with the load's error kept; once destroyed
 * (twice, harmlessly) every show fails as destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniGameBannerTest {

    @Test
    public void unfilledShowFailsAndDestroyIsFinal() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.buildContentProvider(GameAdBindingTest.HostAnswers.class).create(activity.getPackageName() + ".gamehost");
        HostBridge.updateSessionBinder(activity, "g1", "s1");
        Bundle match = new Bundle();
        match.putString("state", "match");
        match.putString("token", "t1");
        match.putString("executionToken", "e1");
        match.putString("sessionId", "s1");
        match.putBoolean("enabled", true);
        match.putLong("portrait", 22L);
        GameAdBindingTest.HostAnswers.bind = match;
        GameAdBindingTest.HostAnswers.current = true;
        IInstantGameInfo game = new IInstantGameInfo() {
            @Override public String getInstantGameId() { return "g1"; }
            @Override public String getInstantGameName() { return "g"; }
        };
        FrameLayout container = new FrameLayout(activity);

        IBannerAd banner = new InstantGameAdFactory(activity, game, container)
                .createBannerAd("1001", null, new BannerStyle(0, 0, 320, null));
        List<Integer> failures = new ArrayList<>();
        boolean[] shown = new boolean[1];
        banner.show(() -> { shown[0] = true; return Unit.INSTANCE; },
                (code, code2, message) -> { failures.add((Integer) code); return Unit.INSTANCE; });
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shown[0]);
        // The attempt core refuses the load (its stand-in opens no scope for the session's
        // placement), so nothing fills the banner.
        assertEquals(List.of(-4), failures);
        assertEquals(-5, ((BannerAdImpl) banner).sdkInfo.getFirst());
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
