/*
 * Consumer that forwards one kind of host event to an androidx.fragment.app.s instance; the kind
 * is fixed at construction. The event is a Configuration, an Integer trim level, a
 * MultiWindowChange or a PictureInPictureChange. Each branch acts only when J() returns true and
 * passes false as the last argument.
 */
package unnamed;

import android.content.res.Configuration;

public final class FragmentCallbackConsumer implements Consumer3 {
    public final int kind;

    public final androidx.fragment.app.s callback;

    public FragmentCallbackConsumer(androidx.fragment.app.s fragmentCallback, int kind) {
        this.kind = kind;
        this.callback = fragmentCallback;
    }

    @Override
    public final void accept(Object eventObject) {
        switch (kind) {
            case 0: {
                // The event object is cast to the type this kind expects, and a mismatched object
                // throws ClassCastException.
                final Configuration configuration = (Configuration) eventObject;
                androidx.fragment.app.s mAdapter = callback;
                if (mAdapter.J()) {
                    mAdapter.h(false, configuration);
                }

                break;
            }

            case 1: {
                final Integer trimLevel = (Integer) eventObject;
                androidx.fragment.app.s mAdapter = callback;
                // 80 is ComponentCallbacks2.TRIM_MEMORY_COMPLETE
                if (mAdapter.J() && trimLevel.intValue() == 80) {
                    // Any other trim level, such as 40, leaves the callback untouched.
                    mAdapter.l(false);
                }

                break;
            }

            case 2: {
                final MultiWindowChange change = (MultiWindowChange) eventObject;
                androidx.fragment.app.s mAdapter = callback;
                if (mAdapter.J()) {
                    mAdapter.m(change.inMultiWindowMode, false);
                }

            }
            break;

            // Any kind other than 0, 1 or 2 is treated as a picture-in-picture change.
            default:
                final PictureInPictureChange change = (PictureInPictureChange) eventObject;
                androidx.fragment.app.s mAdapter = callback;
                if (mAdapter.J()) {
                    mAdapter.r(change.inPictureInPictureMode, false);
                }
                break;
        }
    }
}
