/*
 * Holds one page of parsed friend entries, an optional next-page token and a total count.
 */
package com.zaldetia.sdkbridge.relation

data class RelationFriendList(
  val items: List<RelationFriendListItem>,
  val nextPageToken: String?,
  val total: Int
)
