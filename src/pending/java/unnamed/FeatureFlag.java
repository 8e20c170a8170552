/*
 * Named feature switch, active when its key appears in RegisteredNames. Every instance adds itself
 * to a static registry when constructed.
 */
package unnamed;

import android.os.Build;

import java.util.HashSet;

public abstract class FeatureFlag implements FeatureCheck {
    public static final HashSet registry = new HashSet();
    public final String key;
    public final String name;

    public FeatureFlag(String name, String key) {
        this.key = key;
        this.name = name;
        // Registration happens in the constructor, so every flag built is reachable through
        // registry.
        registry.add(this);
    }

    public boolean isActive() {
        HashSet hashSet = RegisteredNames.registeredNames;
        String key = this.key;
        if (hashSet.contains(key)) {
            return true;
        }
        // Debuggable builds also honour the ":dev" variant of the key
        String type = Build.TYPE;
        // For key "foo", eng and userdebug builds also accept "foo:dev". Other build types accept
        // only "foo".
        return ("eng".equals(type) || "userdebug".equals(type)) && hashSet.contains(key.concat(":dev"));
    }

    public abstract boolean isEnabled();
}
