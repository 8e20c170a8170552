package com.taptap.instantgame.capability.dependency.page;

/**
 * Collection info plus a flag for whether the entry is a level.
 */
public interface IWorkshopGameInfo extends ISourceCollectionInfo {


    boolean isLevel();
}
