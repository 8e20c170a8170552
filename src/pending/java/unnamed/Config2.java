/*
 * Key-value configuration store with metadata per key, plus static helpers that merge two stores
 * into an options factory. mergeStores seeds a builder with every entry of other, then writes each
 * key of config over it, so config wins on conflicts.
 */
package unnamed;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public interface Config2 {
    /**
     * Most keys take the override's metadata and value as-is. The record key is merged field by
     * field: a null first or second, or a zero count, in the override falls back to the base
     * record. For example, override (null, s, 0) over base (f, t, 3) gives (f, s, 3). With no
     * override record, the base record, possibly null, is inserted with the override's metadata.
     */
    static void mergeKey(RequestOptionsBuilder builder, Config2 base, Config2 override, ConfigKey key) {
        ConfigMetadata metadata;
        Object value;
        if (Objects.equals(key, ImageKeys.RECORD_OPTION)) {
            DataRecord overrideRecord = (DataRecord) override.getOrDefault(key, null);
            DataRecord baseRecord = base != null ? (DataRecord) base.getOrDefault(key, null) : null;
            metadata = override.getMetadata(key);
            if (overrideRecord == null) {
                value = baseRecord;
            } else if (baseRecord != null) {
                HostBridge first = baseRecord.first;
                MiniAppRuntimeHelper second = baseRecord.second;
                int count = baseRecord.count;
                overrideRecord = new DataRecord(overrideRecord.first != null ? overrideRecord.first : first, overrideRecord.second != null ? overrideRecord.second : second, overrideRecord.count != 0 ? overrideRecord.count : count);
                value = overrideRecord;
            } else {
                value = overrideRecord;
            }
        } else {
            metadata = override.getMetadata(key);
            value = override.getValue(key);
        }
        builder.insertOption(key, metadata, value);
    }

    static OptionsFactory mergeStores(Config2 config, Config2 other) {
        // Two null stores yield the shared empty factory and no builder is created.
        if (config == null && other == null) {
            return OptionsFactory.EMPTY;
        }
        RequestOptionsBuilder builder2 = other != null ? RequestOptionsBuilder.from(other) : RequestOptionsBuilder.create();
        if (config != null) {
            Iterator it = config.keySet().iterator();
            while (it.hasNext()) {
                ConfigKey key = (ConfigKey) it.next();
                // Note the argument order: other is the base and config is the override.
                mergeKey(builder2, other, config, key);
            }
        }
        return OptionsFactory.from(builder2);
    }

    Object getOrDefault(ConfigKey configKey, Object defaultValue);

    Object getValue(ConfigKey configKey);

    Set getValues(ConfigKey configKey);

    Object putValue(ConfigKey configKey, ConfigMetadata metadata);

    boolean containsKey(ConfigKey configKey);

    ConfigMetadata getMetadata(ConfigKey configKey);

    void setCallback(CallbackAdapter2 callbackAdapter2);

    Set keySet();
}
