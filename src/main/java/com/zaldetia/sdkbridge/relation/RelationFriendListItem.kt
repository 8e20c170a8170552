/*
 * Holds one parsed friend entry with a required sdkUserId and an optional nickname and avatar.
 */
package com.zaldetia.sdkbridge.relation

data class RelationFriendListItem(
  val sdkUserId: String,
  val nickname: String?,
  val avatar: String?,
  val verified: Boolean
)
