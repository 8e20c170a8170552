// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the express ad's render, show and click callback.
package unnamed;

import android.view.View;

public interface ExpressInteractionListener {
    void onAdClicked(View view, int type);

    void onAdShow(View view, int type);

    void onRenderFail(View view, String msg, int code);

    void onRenderSuccess(View view, float width, float height);
}
