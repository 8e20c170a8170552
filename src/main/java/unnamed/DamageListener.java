package unnamed;

import android.view.View;

/**
 * Told by a GlassContainer when a view below it is invalidated (redrawn).
 */
public interface DamageListener {

    void onDamage(View damaged);
}
