/*
 * Describes one user's profile as JSON keys (the @SerializedName strings) that Gson turns into
 * this type, and makes it Parcelable through @Parcelize so it can be put into a Bundle or Intent.
 */
package com.common.walker

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Gender, status and the member, ads and admin flags are Ints rather than Booleans, and the JSON
 * key is_open_ads fills doubleCoinsModeEnable; id, invitationCode, deviceId and appId are
 * read-only, while the other fields can be changed in place.
 */
@Parcelize
data class UserInfo(
    @SerializedName("id")
    val id: Int,
    @SerializedName("weixin_id")
    var weixinId: String = "",
    @SerializedName("avatar")
    var avatar: String = "",
    @SerializedName("sex")
    var gender: Int = 0,
    @SerializedName("nickname")
    var nickName: String = "",
    @SerializedName("invitation_code")
    val invitationCode: String = "",
    @SerializedName("created_at")
    var createdDate: String = "",
    @SerializedName("updated_at")
    var updatedDate: String = "",
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("last_active_time")
    var lastActiveTime: String = "",
    @SerializedName("device_id")
    val deviceId: String = "",
    @SerializedName("app_id")
    val appId: Int = 1,
    @SerializedName("phone")
    var phone: String = "",
    @SerializedName("is_member")
    var isMember: Int = 0,
    @SerializedName("is_open_ads")
    var doubleCoinsModeEnable: Int = 0,
    @SerializedName("is_admin")
    var isAdmin: Int = 0

) : Parcelable
