package com.taptap.instantgame.capability.dependency.page

/**
 * Collection name shared by collection details and workshop game info.
 */
interface ISourceCollectionInfo {

    val collectionAppName: String?
}
