/*
 * Builds one CaptureConfig2 from defaults: an empty list copied from an empty set, options from a
 * fresh builder, -1 and false for the next two arguments, an empty list copy, false, extras copied
 * from a newly created bundle, and null.
 */
package unnamed;

import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class DefaultConfigHolder {
    public final CaptureConfig2 config;

    public DefaultConfigHolder() {
        HashSet hashSet = new HashSet();
        RequestOptionsBuilder builder = RequestOptionsBuilder.create();
        ArrayList arrayList = new ArrayList();
        ExtrasBundle extrasBundle = ArrayMapWrapper.create();
        Object defaultOptions = CaptureConfig2.OPTIONS;
        ArrayList arrayList2 = new ArrayList(hashSet);
        OptionsFactory config = OptionsFactory.from(builder);
        ArrayList arrayList3 = new ArrayList(arrayList);
        ExtrasBundle defaultCaptureExtras = ExtrasBundle.EMPTY;
        // Copies each tag key and value into a new ArrayMap, so the config gets its own bundle,
        // separate from extrasBundle.
        Set<String> keys = extrasBundle.tagMap.keySet();
        ArrayMap<String, Object> arraySet = new ArrayMap<>();
        for (String key : keys) {
            arraySet.put(key, extrasBundle.tagMap.get(key));
        }
        ExtrasBundle defaultCaptureExtras2 = new ExtrasBundle(arraySet);
        this.config = new CaptureConfig2(arrayList2, config, -1, false, arrayList3, false, defaultCaptureExtras2, null);
    }
}
