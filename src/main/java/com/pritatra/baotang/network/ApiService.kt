/*
 * Declares the server's GET endpoints as Retrofit methods: each sends its arguments as query
 * parameters, always including time, and returns an Observable of a BaseResponse that wraps a
 * list.
 */
package com.pritatra.baotang.network

import com.pritatra.baotang.network.response.BaseResponse
import com.pritatra.baotang.network.response.DetailMagazine
import com.pritatra.baotang.network.response.Language
import com.pritatra.baotang.network.response.Magazine
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    /**
     * With time = "123", the request goes to getLanguageList?time=123, relative to the base URL.
     */
    @GET("getLanguageList")
    fun getLanguageList(@Query("time") time: String): Observable<BaseResponse<List<Language>>>

    @GET("getList")
    fun getList(
        @Query("time") time: String,
        @Query("dantoc") dantoc: String,
        @Query("language") language: String
    ): Observable<BaseResponse<List<Magazine>>>

    /**
     * The Int id is written into the query as decimal text, and the result is still a list.
     */
    @GET("getByid")
    fun getByid(
        @Query("time") time: String,
        @Query("id") id: Int,
        @Query("language") language: String
    ): Observable<BaseResponse<List<DetailMagazine>>>

    @GET("getQrCode")
    fun getQrCode(
        @Query("time") time: String,
        @Query("language") language: String,
        @Query("link") link: String
    ): Observable<BaseResponse<List<DetailMagazine>>>

    /**
     * This path is capitalised unlike most of the others, and Retrofit sends it exactly as
     * written.
     */
    @GET("GetQrGuide")
    fun getQrGuide(
        @Query("time") time: String,
        @Query("language") language: String
    ): Observable<BaseResponse<List<DetailMagazine>>>

    @GET("GetSlideShow")
    fun getSlideShow(
        @Query("time") time: String,
        @Query("dantoc") dantoc: String,
        @Query("language") language: String
    ): Observable<BaseResponse<List<Magazine>>>
}
