/*
 * Serializable, Gson-mapped list entry with a numeric id, a title and a thumb, each null when its
 * key is absent.
 */
package com.pritatra.baotang.network.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Magazine : Serializable {
    @Expose
    @SerializedName("id")
    val id: Int? = null

    @Expose
    @SerializedName("title")
    val title: String? = null

    @Expose
    @SerializedName("thumb")
    val thumb: String? = null
}
