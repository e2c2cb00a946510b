/*
 * Gson-mapped detail record of one item; each field is nullable and stays null when its JSON key
 * is absent, and @Expose keeps them when Gson skips unannotated fields.
 */
package com.pritatra.baotang.network.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DetailMagazine {
    @Expose
    @SerializedName("id")
    val id: Int? = null

    @Expose
    @SerializedName("title")
    val title: String? = null

    @Expose
    @SerializedName("thumb")
    val thumb: String? = null

    @Expose
    @SerializedName("content")
    val content: String? = null

    @Expose
    @SerializedName("description")
    val description: String? = null

    @Expose
    @SerializedName("audio")
    val audio: String? = null
}
