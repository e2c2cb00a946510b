/*
 * Serializable, Gson-mapped record whose nullable String fields take their values from the JSON
 * keys named in @SerializedName, so snake_case keys fill camelCase properties; being Serializable,
 * instances can travel in Bundles or Intent extras.
 */
package com.pritatra.baotang.network.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Language : Serializable {
    @Expose
    @SerializedName("id")
    val id: String? = null

    @Expose
    @SerializedName("title")
    val title: String? = null

    @Expose
    @SerializedName("thumb")
    val thumb: String? = null

    @Expose
    @SerializedName("thuyet_minh")
    val thuyetMinh: String? = null

    @Expose
    @SerializedName("thuyet_minh_active")
    val thuyetMinhActive: String? = null

    @Expose
    @SerializedName("thuyet_minh_inactive")
    val thuyetMinhInactive: String? = null
}
