/*
 * Callbacks for clicks and show events on an ad's view.
 */
package unnamed;

import android.view.View;

public interface AdInteractionListener {
    void onAdClicked(View view, AdInfo ad);

    void onAdCreativeClick(View view, AdInfo ad);

    void onAdShow(AdInfo ad);
}
