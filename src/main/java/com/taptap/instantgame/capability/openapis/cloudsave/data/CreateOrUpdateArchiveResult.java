/*
 * Holds a file id and a uuid as strings, readable through getters; nothing here sets them.
 */
package com.taptap.instantgame.capability.openapis.cloudsave.data;

import unnamed.ApiMarker;

@ApiMarker
public final class CreateOrUpdateArchiveResult {
    private String fileId;
    private String uuid;

    public final String getFileId() {
        return this.fileId;
    }

    public final String getUuid() {
        return this.uuid;
    }
}
