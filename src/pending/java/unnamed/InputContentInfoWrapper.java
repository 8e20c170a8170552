/*
 * Adapts an InputContentInfo to the yk1 interface. It either wraps an existing instance passed as
 * an Object or builds a new one from a content URI, a description and a link URI. Each accessor
 * reads straight from the wrapped object.
 */
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper implements yk1 {

  public final InputContentInfo info;

  public InputContentInfoWrapper(Object o) {
    // Any other type fails here with ClassCastException, while null passes the cast and is stored.
    this.info = (InputContentInfo) o;
  }

  public InputContentInfoWrapper(Uri contentUri, ClipDescription description, Uri linkUri) {
    info = new InputContentInfo(contentUri, description, linkUri);
  }

  @Override
  public final Object j() {
    return info;
  }

  @Override
  public final Uri c() {
    return info.getContentUri();
  }

  @Override
  public final ClipDescription getDescription() {
    return info.getDescription();
  }

  @Override
  public final Uri e() {
    return info.getLinkUri();
  }

  @Override
  public final void d() {
    info.requestPermission();
  }
}
