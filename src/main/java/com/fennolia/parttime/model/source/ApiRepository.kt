/*
 * Wraps each call on the API service from ApiFactory in an RxJava Observable that subscribes on
 * the io scheduler. Except for uploadImage, each public method also delivers its results on the
 * Android main thread. Most calls pass their response through ResultFunc, whose output is the type
 * the method returns, while suggestSubmit, sendSms and order hand the raw PureResult to the
 * caller. updateAvatar runs uploadImage first and then feeds the string it emits into the avatar
 * update. Callers reach the single instance through the companion's get().
 */
package com.fennolia.parttime.model.source

import android.text.TextUtils

import com.fennolia.parttime.model.api.ApiFactory
import com.fennolia.parttime.model.api.ResultFunc
import com.fennolia.parttime.model.data.remote.BannerData
import com.fennolia.parttime.model.data.remote.JobDetail
import com.fennolia.parttime.model.data.remote.JobList
import com.fennolia.parttime.model.data.remote.LoginResult
import com.fennolia.parttime.model.data.remote.PureResult

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The private constructor leaves the companion's lazy getter as the only way to create an
 * instance.
 */
class ApiRepository private constructor() {
    companion object {
        // Lazily created on first access
        private var instance: ApiRepository? = null
            get() {
                // Creation happens on the first read of the property; since that read happens only
                // inside the synchronized get(), two threads cannot both see null and each build
                // an instance.
                if (field == null) {
                    field = ApiRepository()
                }
                return field
            }

        /**
         * The !! cannot fail, because the getter assigns a new instance before it returns the
         * field.
         */
        @Synchronized
        fun get() = instance!!
    }

    fun auth(token: String, name: String, number: String, frontPath: String, backPath: String): Observable<LoginResult> {
        return ApiFactory.get().apiService.auth(token, name, number, frontPath, backPath)
                .map(ResultFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * No observeOn here, so emissions arrive on an io thread; updateAvatar adds the main-thread
     * switch after chaining this call.
     */
    fun uploadImage(filePath: String,token: String): Observable<String> {
        var file: MultipartBody.Part? = null
        // With an empty path the part stays null and uploadFile is called with no file.
        if (!TextUtils.isEmpty(filePath)) {
            val f = File(filePath)
            val requestBody = RequestBody.create(MediaType.parse("image/*"), f)
            file = MultipartBody.Part.createFormData("file", f.name, requestBody)
        }
        return ApiFactory.get().apiService.uploadFile(token,file)
                .map(ResultFunc())
                .subscribeOn(Schedulers.io())
    }

    fun updateAvatar(token: String, filePath: String): Observable<Int> {
       // flatMap starts the avatar update only after the upload emits its string, and that string
       // becomes the avatar argument; if the upload fails, the update is never called and the
       // error reaches the subscriber.
       return uploadImage(filePath,token).flatMap {
           ApiFactory.get().apiService.updateAvatar(token, it)
                   .map(ResultFunc())
                   .subscribeOn(Schedulers.io())
       }.observeOn(AndroidSchedulers.mainThread())
    }

    fun updateInfo(token: String, name: String): Observable<Int> {
        return ApiFactory.get().apiService.updateInfo(token, name)
                .map(ResultFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadWork(token: String, status: Int): Observable<JobList> {
        // The status is sent as text, so 2 goes out as "2".
        return ApiFactory.get().apiService.loadWork(token, status.toString())
                .map(ResultFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadCollect(token: String): Observable<JobList> {
        return ApiFactory.get().apiService.loadCollect(token)
                .map(ResultFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // collect == true means the job is already collected, so the collection is cancelled
    fun collectJob(token: String, id: Long, collect: Boolean): Observable<Int> {
        // Both branches must yield Observable<Int> so that one scheduling chain can follow.
        val observable = if (collect) {
            // The cancel answer is a PureResult: 1 on retCode "200", else its errorMsg as an error.
            ApiFactory.get().apiService.cancelCollect(token, id).map { if (it.retCode == "200") 1 else throw RuntimeException(it.errorMsg) }
        } else {
            // Unlike the cancel branch, adding a collection relies on ResultFunc to turn the
            // response into an Int or an error.
            ApiFactory.get().apiService.collectJob(token, id).map(ResultFunc())
        }
        // subscribeOn and observeOn are applied once, to whichever branch was chosen.
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Without ResultFunc, the PureResult reaches the caller as is, so the caller must check
     * retCode itself.
     */
    fun suggestSubmit(token: String, content: String): Observable<PureResult> {
        return ApiFactory.get().apiService.submitSuggest(token, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun setTag(token: String, tag: String): Observable<Int> {
        return ApiFactory.get().apiService.setTag(token,tag)
                .map(ResultFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadIntegral(token: String): Observable<Int> {
        return ApiFactory.get().apiService.getIntergral(token)
                .map(ResultFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadJobs(): Observable<JobList> {
        return ApiFactory.get().apiService.loadJobs()
                .map(ResultFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadBanner(): Observable<List<BannerData>> {
        return ApiFactory.get().apiService.loadBanner()
                .map(ResultFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * No token is sent for job details, banners or the job list, unlike the account calls above.
     */
    fun loadJobDetail(id: Long): Observable<JobDetail> {
        return ApiFactory.get().apiService.loadJobDetail(id)
                .map(ResultFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun login(mobile: String, password: String): Observable<LoginResult> {
        return ApiFactory.get().apiService.login(mobile, password)
                .map(ResultFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun register(mobile: String, password: String, checkCode: String): Observable<LoginResult> {
        return ApiFactory.get().apiService.register(mobile, password, checkCode)
                .map(ResultFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Resetting the password identifies the user by mobile number and check code rather than by
     * token.
     */
    fun updatePassword(mobile: String, password: String, checkCode: String): Observable<LoginResult> {
        return ApiFactory.get().apiService.updatePwd(mobile, password, checkCode)
                .map(ResultFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Like suggestSubmit, this returns the raw PureResult with no mapping.
     */
    fun sendSms(mobile: String, type: String): Observable<PureResult> {
        return ApiFactory.get().apiService.sendSms(mobile, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The workId is an Int here, while collectJob and loadJobDetail take a Long id.
     */
    fun order(token: String, workId: Int): Observable<PureResult> {
        return ApiFactory.get().apiService.order(token, workId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
