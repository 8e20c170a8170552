/*
 * A fixed, shared list of bridge command names, each beginning with '#'.
 */
package unnamed;

import java.util.List;
import kotlin.collections.ArraysKt;

public abstract class BridgeCommands {

  public static final List commands = ArraysKt.asList(
      new String[]{"#CREATE", "#LOG", "#GET_TAPTAP_ENV", "#SETDATA", "#DISPOSE", "#enableOffline"});
}
