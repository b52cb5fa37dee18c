/*
 * Declares the backend endpoints as Retrofit POST calls that return RxJava Observables. Most
 * replies are wrapped in BaseResult, which ResultFunc unwraps. sendSms, order, cancelCollect and
 * submitSuggest return PureResult instead. Calls acting for a user pass the token in an
 * accessToken header. Login, register, password update, SMS, banner, job list and job detail calls
 * send no header.
 */
package com.fennolia.parttime.model.api

import com.fennolia.parttime.model.data.remote.BannerData
import com.fennolia.parttime.model.data.remote.BaseResult
import com.fennolia.parttime.model.data.remote.JobDetail
import com.fennolia.parttime.model.data.remote.JobList
import com.fennolia.parttime.model.data.remote.LoginResult
import com.fennolia.parttime.model.data.remote.PureResult
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * updateAvatar, updateInfo and setTag all post to api/user/update, each sending one form field:
 * avatarUrl, nickName or tag. workId is a Long in the collect calls but an Int in order.
 */
interface ApiService {

    /**
     * The mobile and password values are sent as form fields, and the reply data is a LoginResult.
     */
    @FormUrlEncoded
    @POST("api/user/login")
    fun login(
        @Field("mobile") mobile: String,
        @Field("password") password: String
    ): Observable<BaseResult<LoginResult>>

    /**
     * Same reply type as login, with checkCode added as a third form field.
     */
    @FormUrlEncoded
    @POST("api/user/register")
    fun register(
        @Field("mobile") mobile: String,
        @Field("password") password: String,
        @Field("checkCode") checkCode: String
    ): Observable<BaseResult<LoginResult>>

    /**
     * The Kotlin parameter names differ from the wire names: password is sent as newPwd, and
     * checkCode as msg.
     */
    @FormUrlEncoded
    @POST("api/user/updatePwd")
    fun updatePwd(
        @Field("mobile") mobile: String,
        @Field("newPwd") password: String,
        @Field("msg") checkCode: String
    ): Observable<BaseResult<LoginResult>>

    /**
     * The reply is a PureResult rather than a BaseResult, so ResultFunc cannot be used to unwrap
     * it.
     */
    @FormUrlEncoded
    @POST("api/common/sendSms")
    fun sendSms(
        @Field("mobile") mobile: String,
        @Field("type") type: String
    ): Observable<PureResult>

    /**
     * 认证
     */
    @FormUrlEncoded
    @POST("api/user/checkRealName")
    fun auth(
        @Header("accessToken") token: String,
        @Field("realName") realName: String,
        @Field("idNumber") idNumber: String,
        @Field("cardObversePic") cardObversePic: String,
        @Field("cardReversePic") cardReversePic: String
    ): Observable<BaseResult<LoginResult>>

    /**
     * 修改头像
     */
    @FormUrlEncoded
    @POST("api/user/update")
    fun updateAvatar(
        @Header("accessToken") token: String,
        @Field("avatarUrl") url: String
    ): Observable<BaseResult<Int>>

    /**
     * 修改姓名
     */
    @FormUrlEncoded
    @POST("api/user/update")
    fun updateInfo(
        @Header("accessToken") token: String,
        @Field("nickName") name: String
    ): Observable<BaseResult<Int>>

    /**
     * 修改标签
     */
    @FormUrlEncoded
    @POST("api/user/update")
    fun setTag(
        @Header("accessToken") token: String,
        @Field("tag") tag: String
    ): Observable<BaseResult<Int>>

    /**
     * 上传文件
     */
    @Multipart
    @POST("api/file/upload")
    fun uploadFile(@Header("accessToken") token: String, @Part file: MultipartBody.Part?): Observable<BaseResult<String>>

    /**
     * 获取积分
     */
    @POST("api/user/myIntegral")
    fun getIntergral(@Header("accessToken") token: String): Observable<BaseResult<Int>>

    /**
     * 获取banner
     */
    @POST("back/banner/list")
    fun loadBanner(): Observable<BaseResult<List<BannerData>>>

    /**
     * 获取职位
     */
    @POST("api/works/findAll")
    fun loadJobs(): Observable<BaseResult<JobList>>

    /**
     * 收藏职位
     */
    @FormUrlEncoded
    @POST("api/collect/save")
    fun collectJob(
        @Header("accessToken") token: String,
        @Field("workId") id: Long
    ): Observable<BaseResult<Int>>

    /**
     * 读取收藏列表
     */
    @POST("api/collect/list")
    fun loadCollect(@Header("accessToken") token: String): Observable<BaseResult<JobList>>

    /**
     * 获取职位详情
     */
    @FormUrlEncoded
    @POST("api/works/info")
    fun loadJobDetail(@Field("id") id: Long): Observable<BaseResult<JobDetail>>

    /**
     * 获取应聘列表
     */
    @FormUrlEncoded
    @POST("api/join/list")
    fun loadWork(@Header("accessToken") token: String, @Field("status") status: String): Observable<BaseResult<JobList>>

    /**
     * 应聘
     */
    @FormUrlEncoded
    @POST("api/join/save")
    fun order(@Header("accessToken") token: String, @Field("workId") workId: Int): Observable<PureResult>

    /**
     * 取消收藏
     */
    @FormUrlEncoded
    @POST("api/collect/cancelCollect")
    fun cancelCollect(@Header("accessToken") token: String, @Field("workId") id: Long): Observable<PureResult>

    /**
     * The parameter named url is sent as the content form field.
     */
    @FormUrlEncoded
    @POST("api/suggest/submit")
    fun submitSuggest(@Header("accessToken") token: String,@Field("content") url: String): Observable<PureResult>
}
