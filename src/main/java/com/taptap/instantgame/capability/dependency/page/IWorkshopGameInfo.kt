package com.taptap.instantgame.capability.dependency.page

/**
 * Collection info plus a flag for whether the entry is a level.
 */
interface IWorkshopGameInfo : ISourceCollectionInfo {


    val isLevel: Boolean
}
