package unnamed;

import android.content.Intent;

/**
 * The activity results a bridge's own services wait for; MainActivity offers each result here
 * before handling its own request codes. No bridge service starts an activity for a result, so
 * every result stays the activity's.
 */
public final class ActivityResults {
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
