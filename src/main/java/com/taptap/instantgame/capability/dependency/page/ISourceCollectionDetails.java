/*
 * Extends ISourceCollectionInfo with a collection app id string.
 */
package com.taptap.instantgame.capability.dependency.page;

public interface ISourceCollectionDetails extends ISourceCollectionInfo{

    String getCollectionAppId();
}
