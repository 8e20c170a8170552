package com.u3d.webglhost.customCommand;

import android.os.Bundle;

/**
 * Hears the end of a script run by CustomCommand.runCustomScript; "value" holds its result.
 */
public interface RunScriptListener {
    void onRunScriptEnd(Bundle bundle);
}
