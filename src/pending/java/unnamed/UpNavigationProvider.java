/*
 * Single-method interface whose implementers supply an Intent through
 * getSupportParentActivityIntent.
 */
package unnamed;

import android.content.Intent;

public interface UpNavigationProvider {
    Intent getSupportParentActivityIntent();
}
