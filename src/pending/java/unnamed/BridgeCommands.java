package unnamed;

import java.util.List;

public abstract class BridgeCommands {

  /**
   * Entries are exact strings; "#enableOffline" differs in case from the rest.
   */
  public static final List commands = ListUtils.listOf(
      new String[]{"#CREATE", "#LOG", "#GET_TAPTAP_ENV", "#SETDATA", "#DISPOSE", "#enableOffline"});
}
