package com.session

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

@Serializable
public class SummaryRecord(
  public val appId: String,
  public val userId: String,
  public val accessToken: String,
  public val refreshToken: String,
) : JsonSerializable {

  // Optional fields; not part of equality, hashing or copies.
  public var email: String? = null

  public var name: String? = null

  public operator fun component1(): String = appId

  public operator fun component2(): String = userId

  public operator fun component3(): String = accessToken

  public operator fun component4(): String = refreshToken

  public fun copy(
    appId: String = this.appId,
    userId: String = this.userId,
    accessToken: String = this.accessToken,
    refreshToken: String = this.refreshToken,
  ): SummaryRecord {
    return SummaryRecord(appId, userId, accessToken, refreshToken)
  }

  override fun toJson(): JsonElement {
    return Json.encodeToJsonElement(SummaryRecord.serializer(), this)
  }

  override fun toString(): String {
    return Json.encodeToString(this)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SummaryRecord) return false

    if (appId != other.appId) return false
    if (userId != other.userId) return false
    if (accessToken != other.accessToken) return false
    if (refreshToken != other.refreshToken) return false
    return true
  }

  override fun hashCode(): Int {
    var result = appId.hashCode()
    result = 31 * result + userId.hashCode()
    result = 31 * result + accessToken.hashCode()
    result = 31 * result + refreshToken.hashCode()
    return result
  }
}
