/*
 * Generic Gson envelope pairing a nullable integer err with a nullable payload of type T.
 */
package com.pritatra.baotang.network.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class BaseResponse<T> {
    @Expose
    @SerializedName("err")
    val err: Int? = null

    @Expose
    @SerializedName("data")
    var data: T? = null
}
