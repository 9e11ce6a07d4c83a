/*
 * Declares Retrofit endpoints for login, file upload and streamed download. Several of them carry
 * a @BaseUrl value next to their relative path, and the rest rely on the client's configured base
 * URL. login returns a Call that the caller must execute or enqueue itself. Every other method
 * returns an RxJava Observable, so the Retrofit instance needs an RxJava call adapter. Uploads
 * come in two forms: the @Multipart methods send each MultipartBody.Part as a form part and put
 * map and @Query values in the URL, while the RequestBody methods post one raw body.
 */
package com.solrotra.hjtworker.network

import com.android.framework.network.BaseUrl

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface Api {

    /**
     * 使用默认 baseUrl，并附加自定义请求头
     */
    @Headers("test:zc")
    @POST("fsugar/user/user/appAccountLogin")
    fun login(@Body loginParam: Any): Call<String>


    /**
     * 通过 @BaseUrl 指定域名
     */
    @BaseUrl("http://www.baidu.com/")
    @POST("fsugar/user/user/appAccountLogin")
    fun login3(@Body loginParam: Any): Observable<String>


    /**
     * 测试文件上传
     * 上传文件和参数
     */
    @BaseUrl("http://192.168.239.84:8080/admin/app/")
    @Multipart
    @POST("uploadImage2")
    fun uploadFile(
        @QueryMap stringParam: MutableMap<String, String>,
        @QueryMap doubleParam: MutableMap<String, Double>,
        @Part("part") part: String,
        @Query("huqs") param: String,
        @Part parts: MutableList<MultipartBody.Part>
    ): Observable<String>

    /**
     * 测试文件上传
     * 1.单个文件
     */
    @BaseUrl("http://192.168.239.84:8080/admin/app/")
    @Multipart
    @POST("uploadImage2")
    fun uploadSingleFile(
        @QueryMap stringParam: MutableMap<String, String>,
        @Part file: MultipartBody.Part?
    ): Observable<String>


    /**
     * 测试文件上传
     * 1.多个文件
     */
    @BaseUrl("https://tunnel-two.example/admin/")
    @Multipart
    @POST("app/uploadImage2")
    fun uploadMultipleFile(
        @Part files: MutableList<MultipartBody.Part>
    ): Observable<String>


    /**
     * 测试以 RequestBody 为文件流上传的方式
     */
    @BaseUrl("http://tunnel-one.example/admin/app/")
    @POST("uploadImage2")
    fun uploadFile(@Body requestBody: RequestBody): Observable<String>


    /**
     * 测试带参数以 RequestBody 为文件流上传的方式
     */
    @BaseUrl("http://10.37.231.34:8080/admin/app/")
    @POST("uploadImage2")
    fun uploadFileForParam(@QueryMap param: Map<String, String>?, @Body requestBody: RequestBody): Observable<String>


    /**
     * 以 Streaming 方式下载文件，返回原始 ResponseBody
     */
    @Streaming
    @GET
    fun downloadFile(@Url url: String): Observable<ResponseBody>
}
