package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The cloud-save calls a game can make on TapCloudSave: the method name the game calls, the
 * operation name the cloud-save engine runs, and the label its error messages start with. The order
 * matters: CloudSaveTask validates by ordinal (archive uploads, no files, file downloads).
 */
public enum CloudOperation {
    CREATE_ARCHIVE("createArchive", "创建存档"),
    UPDATE_ARCHIVE("updateArchive", "更新存档"),
    GET_ARCHIVE_LIST("getArchiveList", "获取存档列表"),
    DELETE_ARCHIVE("deleteArchive", "删除存档"),
    GET_ARCHIVE_DATA("getArchiveData", "获取存档数据"),
    GET_ARCHIVE_COVER("getArchiveCover", "获取存档封面");

    public static final List<CloudOperation> ALL = Collections.unmodifiableList(Arrays.asList(values()));

    /** The method name a game calls. */
    public final String name;

    /** The operation name sent to the cloud-save engine; failures read "apiName:fail:...". */
    public final String apiName;

    public final String displayName;

    CloudOperation(String apiName, String displayName) {
        this.name = apiName;
        this.apiName = apiName;
        this.displayName = displayName;
    }
}
