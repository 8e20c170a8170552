/*
 * Keeps one process-wide registry that maps a protocol name to a local path, plus optional
 * per-library rules keyed by an integer id. inject writes the map and, for a non-zero id, a rule;
 * remove deletes entries. The needUpdate flag is raised when inject replaces a protocol that is
 * already mapped, and it stays set until setNeedUpdate clears it.
 */
package com.u3d.webglhost.runtime;

import android.util.SparseArray;

import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class FilePathMapper {
    /**
     * Keyed by library id. inject never stores id 0, so a rule exists only for non-zero ids.
     */
    private final SparseArray<FilePathRule> rules;
    private final Map<String, String> mapping;
    /**
     * Raised only by inject and changed otherwise only by setNeedUpdate. clear() leaves it as it
     * is.
     */
    private boolean needUpdate;


    private FilePathMapper() {
        rules = new SparseArray<>();
        mapping = new HashMap<>();
    }

    public static FilePathMapper getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The instance is built when this holder class is first loaded, so the JVM's class
     * initialization creates it exactly once.
     */
    public static final class InstanceHolder {
        private static final FilePathMapper instance = new FilePathMapper();

        private InstanceHolder() {
        }

        public static FilePathMapper getInstance() {
            return instance;
        }
    }

    public static class FilePathRule {
        private final String protocolName;
        private final String filePath;

        public FilePathRule(String protocolName, String filePath) {
            this.protocolName = protocolName;
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getProtocolName() {
            return protocolName;
        }
    }

    public void clear() {
        rules.clear();
        mapping.clear();
    }

    public FilePathRule get(int libraryId) {
        return rules.get(libraryId);
    }

    /**
     * Returns the live map rather than a copy, so a caller's edits change the mapper's state.
     */
    public Map<String, String> getMapping() {
        return mapping;
    }

    /**
     * For example, inject(0, "a", "/x") only adds the mapping a->/x. A later inject(5, "a", "/y")
     * stores rule 5, sets needUpdate because "a" was already mapped, and overwrites the path with
     * /y.
     */
    public void inject(int libraryId, String protocolName, String localPath) {
        if (libraryId != 0) {
            rules.put(libraryId, new FilePathRule(protocolName, localPath));
        }
        if (mapping.containsKey(protocolName)) {
            needUpdate = true;
        }
        mapping.put(protocolName, localPath);
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    /**
     * With id 0 the protocol is required and only its mapping is dropped, because inject never
     * stored a rule under 0. With a non-zero id only the rule is removed and the protocol mapping
     * stays.
     */
    public void remove(int libraryId, String protocolName) {
        if (libraryId == 0) {
            if (StringUtil.isEmpty(protocolName)) {
                ULog.warn("Host_Runtime", "Invalid argument, required protocol");
                return;
            }
            mapping.remove(protocolName);
        }
        rules.remove(libraryId);
    }

    public boolean ruleExist() {
        return rules.size() > 0;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
