package xd.dradabex.game;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.taptap.lite.game.PackedGameNatives;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.NativeLibActivity;

/**
 * Engine base of the SCE container: holds the engine's command line (handed in by the launching
 * intent's "cmd" extra, or set before the engine thread starts), loads the engine's native
 * libraries and posts JSON events to the game's scripts.
 */
public abstract class CELauncher extends NativeLibActivity {
    public static final String TAG = "CELauncher";

    /** Comma-separated "key=value" items, the form SCEGameLauncher.parseCommandLine reads. */
    private String commandLine = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String cmd = getIntent().getStringExtra("cmd");
        commandLine = cmd != null ? cmd : "";
        super.onCreate(savedInstanceState);
    }

    public String getCommandLine() {
        return commandLine;
    }

    public void setCommandLine(String commandLine) {
        this.commandLine = commandLine != null ? commandLine : "";
    }

    /** The engine's main reads the command line as its arguments when its thread starts. */
    @Override
    protected String[] getArguments() {
        return commandLine.isEmpty() ? new String[0] : commandLine.split(",");
    }

    @Override
    public void loadLibraries() {
        onLoadLibrary(engineLibraries(this));
    }

    /**
     * Urho3D and every "*_shared" library bundled with the app, then the runtime library last, the
     * same set and order SCEUninstallService loads.
     */
    public static List<String> engineLibraries(Context context) {
        ArrayList<String> libraries = new ArrayList<String>(NativeLibActivity.listNativeLibraries(context));
        Pattern pattern = Pattern.compile("^(?:Urho3D|.+_shared)$");
        Iterator<String> it = libraries.iterator();
        while (it.hasNext()) {
            if (!pattern.matcher(it.next()).matches()) {
                it.remove();
            }
        }
        libraries.add("DradaBexRuntime");
        return libraries;
    }

    /**
     * Loads the libraries in order. A library that fails stops the launch: SDLActivity then shows
     * no engine.
     */
    public void onLoadLibrary(List libraries) {
        for (Object name : libraries) {
            Log.v(TAG, "loadLibrary " + name);
            PackedGameNatives.loadLibrary((String) name);
        }
    }

    /** Posts a named JSON event to the game's scripts. */
    public static native void onJsonEvent(String event, String json);
}
