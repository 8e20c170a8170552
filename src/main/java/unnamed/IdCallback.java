package unnamed;

import android.os.Binder;

/** The callback binder a vendor OAID service is handed (OaidHelper.registerCallback). */
public class IdCallback extends Binder {
}
