/*
 * Holds a label paired with a change kind and builds a list of them from a loosely typed value,
 * keeping only map entries whose kind is add or remove.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LabelChange {
    public final String label;
    public final String kind;

    public LabelChange(String label, String kind) {
        this.label = label;
        this.kind = kind;
    }

    /**
     * 安全解析原始 Java List<Map<String,Object>>
     * 过滤 kind 不正确的 entry
     */
    public static ArrayList<LabelChange> parseChanges(Object raw) {
        ArrayList<LabelChange> out = new ArrayList<>();
        // Anything other than a List, null included, yields an empty list rather than an error.
        if (!(raw instanceof List)) return out;
        List<?> list = (List<?>) raw;
        for (Object entry : list) {
            if (!(entry instanceof Map<?, ?>)) continue;
            Map<?, ?> map = (Map<?, ?>) entry;
            Object kindRaw = map.get("kind");
            if (!("add".equals(kindRaw) || "remove".equals(kindRaw))) continue;
            Object labelRaw = map.get("label");
            // A missing or non-string label becomes an empty string, and the entry is still kept.
            String label = labelRaw instanceof String ? (String) labelRaw : "";
            String kind = (String) kindRaw;
            out.add(new LabelChange(label, kind));
        }
        return out;
    }
}
