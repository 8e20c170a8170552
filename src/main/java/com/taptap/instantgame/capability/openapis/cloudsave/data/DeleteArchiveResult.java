/*
 * Holds one uuid string, read through its getter, with no setter or constructor here.
 */
package com.taptap.instantgame.capability.openapis.cloudsave.data;

import unnamed.ApiMarker;

@ApiMarker
public final class DeleteArchiveResult {
    private String uuid;

    public final String getUuid() {
        return this.uuid;
    }
}
