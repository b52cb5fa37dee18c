/*
 * Runs a real-name verification form: a name, an ID number and a photo of each side of an ID card.
 * Tapping a card opens a SelectDialog, whose choice leads to the camera or the Matisse picker once
 * permissions are granted. onActivityResult then chains each result through a crop into uploadPic,
 * which compresses and uploads the side's temp file and stores the returned URL in frontUrl or
 * backUrl. submitAuth sends both URLs and the two text fields to ApiRepository.auth and saves the
 * result to PrefUtils, which initData reads on the next visit to lock the form.
 */
package com.fennolia.parttime.view.module.mine

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity
import com.fennolia.parttime.model.data.PREF_BACK
import com.fennolia.parttime.model.data.PREF_FRONT
import com.fennolia.parttime.model.data.PREF_ID_CARD
import com.fennolia.parttime.model.data.PREF_REAL
import com.fennolia.parttime.model.data.PREF_REAL_NAME
import com.fennolia.parttime.model.data.REQUEST_CODE_CAMERA_BACK
import com.fennolia.parttime.model.data.REQUEST_CODE_CAMERA_FRONT
import com.fennolia.parttime.model.data.REQUEST_CODE_CHOOSE_BACK
import com.fennolia.parttime.model.data.REQUEST_CODE_CHOOSE_FRONT
import com.fennolia.parttime.model.data.REQUEST_CODE_ZOOM_BACK
import com.fennolia.parttime.model.data.REQUEST_CODE_ZOOM_FRONT
import com.fennolia.parttime.model.data.remote.LoginResult
import com.fennolia.parttime.model.source.ApiRepository
import com.fennolia.parttime.util.GlideEngine
import com.fennolia.parttime.util.ImageUtils
import com.fennolia.parttime.util.PhotoUtils
import com.fennolia.parttime.util.PrefUtils
import com.fennolia.parttime.util.Toasts
import com.fennolia.parttime.view.widget.SelectDialog
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

class AuthActivity : BaseActivity() {

    private val mToolbarBack: ImageView by lazy { findViewById<ImageView>(R.id.toolbar_back) }
    private val mToolbarTitle: TextView by lazy { findViewById<TextView>(R.id.toolbar_title) }
    private val mTips: TextView by lazy { findViewById<TextView>(R.id.tips) }
    private val mCardBack: ImageView by lazy { findViewById<ImageView>(R.id.card_back) }
    private val mCardFront: ImageView by lazy { findViewById<ImageView>(R.id.card_front) }
    private val mLabelTrueName: TextView by lazy { findViewById<TextView>(R.id.label_true_name) }
    private val mInputTrueName: EditText by lazy { findViewById<EditText>(R.id.input_true_name) }
    private val mLine1: View by lazy { findViewById<View>(R.id.line1) }
    private val mLabelNumber: TextView by lazy { findViewById<TextView>(R.id.label_number) }
    private val mInputNumber: EditText by lazy { findViewById<EditText>(R.id.input_number) }
    private val mLine2: View by lazy { findViewById<View>(R.id.line2) }
    private val mBtnSubmit: TextView by lazy { findViewById<TextView>(R.id.btn_submit) }
    private val mTipsFront: TextView by lazy { findViewById<TextView>(R.id.tips_front) }
    private val mTipsBack: TextView by lazy { findViewById<TextView>(R.id.tips_back) }
    private val mImageFront: ImageView by lazy { findViewById<ImageView>(R.id.image_front) }
    private val mImageBack: ImageView by lazy { findViewById<ImageView>(R.id.image_back) }

    /**
     * Fixed file names, so each new capture or crop for a side overwrites the last one. The same
     * file is written by the camera, overwritten by the crop, compressed in place, and then
     * uploaded. They lie in the app's private cache folder, which other apps cannot read.
     */
    private val frontTempPath by lazy { cacheDir.absolutePath + File.separator + "card_front.jpg" }
    private val backTempPath by lazy { cacheDir.absolutePath + File.separator + "card_back.jpg" }

    /**
     * Hold the server URLs of the uploaded sides; they become non-empty only when uploadPic
     * succeeds, and submitAuth refuses to send until both are.
     */
    private var frontUrl: String? = ""
    private var backUrl: String? = ""

    override fun setLayoutResourceID(): Int = R.layout.activity_auth

    override fun initView() {
        mToolbarTitle.text = getString(R.string.real_auth)
        mToolbarBack.setOnClickListener { finish() }
        mBtnSubmit.setOnClickListener { submitAuth() }

        // Both card listeners differ only in the request codes, which carry the side through the
        // camera or album, crop and upload stages of onActivityResult.
        mCardFront.setOnClickListener {
            val dialog = SelectDialog()
            dialog.setOnClickListener(object : SelectDialog.OnClickListener {
                override fun onPhoto() {
                    takePhoto(REQUEST_CODE_CAMERA_FRONT)
                }

                override fun onAlbum() {
                    selectFromAlbum(REQUEST_CODE_CHOOSE_FRONT)
                }

                override fun onCancel() {

                }
            })
            dialog.show(supportFragmentManager, "")
        }

        mCardBack.setOnClickListener {
            val dialog = SelectDialog()
            dialog.setOnClickListener(object : SelectDialog.OnClickListener {
                override fun onPhoto() {
                    takePhoto(REQUEST_CODE_CAMERA_BACK)
                }

                override fun onAlbum() {
                    selectFromAlbum(REQUEST_CODE_CHOOSE_BACK)
                }

                override fun onCancel() {

                }
            })
            dialog.show(supportFragmentManager, "")
        }

    }

    override fun initData() {
        super.initData()

        // If the account is already verified, the saved values are shown read-only; disabling the
        // card views stops new picks and hiding submit stops a second request. Otherwise the form
        // stays empty and editable.
        if (PrefUtils.getBoolean(this, PREF_REAL, false)) {
            mInputTrueName.isEnabled = false
            mInputNumber.isEnabled = false
            mCardFront.isEnabled = false
            mCardBack.isEnabled = false

            mInputNumber.setText(PrefUtils.getString(this, PREF_ID_CARD, ""))
            mInputTrueName.setText(PrefUtils.getString(this, PREF_REAL_NAME, ""))

            // The saved picture URLs are shown directly, while frontUrl and backUrl stay empty, so
            // nothing here would pass submitAuth's photo check.
            Glide.with(this).load(PrefUtils.getString(this, PREF_FRONT, "")).skipMemoryCache(true).into(mImageFront)
            Glide.with(this).load(PrefUtils.getString(this, PREF_BACK, "")).skipMemoryCache(true).into(mImageBack)

            mBtnSubmit.visibility = View.GONE
        }

    }

    private fun submitAuth() {
        // Checks run in order and stop at the first failure with a toast: name, ID number, both
        // photos, then the stored token.
        if (mInputTrueName.text.isNullOrEmpty()) {
            Toasts.showShort("姓名不能为空")
            return
        }
        if (mInputNumber.text.isNullOrEmpty()) {
            Toasts.showShort("身份证号不能为空")
            return
        }
        if (frontUrl.isNullOrEmpty() || backUrl.isNullOrEmpty()) {
            Toasts.showShort("请先选择身份证照片")
            return
        }
        val token = loadToken()
        if (token.isNullOrEmpty()) {
            Toasts.showShort("数据错误，请重新登录")
            return
        }

        showLoading(true, "保存中...")

        // The `!!` cannot throw here, because the check above has returned for a null or empty
        // URL.
        val disposable = ApiRepository.get().auth(token, mInputTrueName.text.toString(), mInputNumber.text.toString(), frontUrl!!, backUrl!!)
            .subscribe({
                Toasts.showShort("认证成功")
                // The result is saved before finish, so reopening this screen goes through
                // initData's locked branch.
                saveLoginInfo(it)
                showLoading(false)
                finish()
            }, {
                // On failure the inputs and uploaded URLs are kept, so the user can retry without
                // choosing photos again.
                Toasts.showShort("认证失败")
                showLoading(false)
                it?.printStackTrace()
            })
        addSubscription(disposable)

    }

    /**
     * A null name or ID number is stored as an empty string, while a null picture URL leaves the
     * previously saved value in place.
     */
    private fun saveLoginInfo(result: LoginResult) {
        PrefUtils.putBoolean(this, PREF_REAL, result.isReal)
        PrefUtils.putString(this, PREF_REAL_NAME, result.realName ?: "")
        PrefUtils.putString(this, PREF_ID_CARD, result.idNumber ?: "")
        result.cardObversePic?.let { PrefUtils.putString(this, PREF_FRONT, it) }
        result.cardReversePic?.let { PrefUtils.putString(this, PREF_BACK, it) }
    }

    fun takePhoto(requestCode: Int) {
        // The RxPermissions transformer turns the single true into the permission outcome, which
        // is true only when every listed permission is granted.
        val disposable = Observable.just(true)
            .compose(this.mRxPermissions
                ?.ensure(Manifest.permission.CAMERA
                    , Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
                ))
            .subscribe({
                if (it) {
                    // Any code other than the front camera code is written to the back temp file,
                    // so the request code alone selects the side.
                    PhotoUtils.getPhotoFromCamera(this, requestCode, if (requestCode == REQUEST_CODE_CAMERA_FRONT) frontTempPath else backTempPath)
                } else {
                    Toast.makeText(this, "Permission denied, can't open the album", Toast.LENGTH_SHORT).show()
                }
            }, { it.printStackTrace() })
        addSubscription(disposable)
    }

    /**
     * The requestCode passed to forResult comes back in onActivityResult, where the choose branch
     * picks up the selection.
     */
    fun selectFromAlbum(requestCode: Int) {
        val disposable = Observable.just(true)
            .compose(this.mRxPermissions
                ?.ensure(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
                ))
            .subscribe({
                if (it) {
                    Matisse.from(this)
                        .choose(MimeType.ofImage())
                        .restrictOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(GlideEngine())
                        .forResult(requestCode)

                } else {
                    Toast.makeText(this, "Permission denied, can't open the album", Toast.LENGTH_SHORT).show()
                }
            }, { it.printStackTrace() })
        addSubscription(disposable)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results are ignored, so the side keeps its previous image and URL.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // A camera capture has already been written to the temp file, so the crop reads
                // that same file through a shared URI and writes back over it.
                REQUEST_CODE_CAMERA_FRONT, REQUEST_CODE_CAMERA_BACK -> if (requestCode == REQUEST_CODE_CAMERA_FRONT) {
                    PhotoUtils.photoZoom(this, PhotoUtils.sharedUri(this, frontTempPath), frontTempPath, REQUEST_CODE_ZOOM_FRONT, 8, 5)
                } else {
                    PhotoUtils.photoZoom(this, PhotoUtils.sharedUri(this, backTempPath), backTempPath, REQUEST_CODE_ZOOM_BACK, 8, 5)
                }
                REQUEST_CODE_CHOOSE_FRONT, REQUEST_CODE_CHOOSE_BACK -> {
                    val pathList = Matisse.obtainResult(data)
                    // An empty selection ends the flow; otherwise only the first chosen image is
                    // used.
                    if (pathList.isNullOrEmpty()) return
                    val uri = pathList[0]
                    // The album image is cropped into the side's temp file, so from here the album
                    // and camera paths continue identically.
                    PhotoUtils.photoZoom(this, uri, if (requestCode == REQUEST_CODE_CHOOSE_FRONT) frontTempPath else backTempPath, if (requestCode == REQUEST_CODE_CHOOSE_FRONT) REQUEST_CODE_ZOOM_FRONT else REQUEST_CODE_ZOOM_BACK, 8, 5)
                }
                // Only a completed crop starts an upload, which always reads the fixed temp file
                // for that side.
                REQUEST_CODE_ZOOM_FRONT, REQUEST_CODE_ZOOM_BACK -> {
                    if (requestCode == REQUEST_CODE_ZOOM_FRONT) {
                        uploadPic(frontTempPath, true)
                    } else {
                        uploadPic(backTempPath, false)
                    }
                }
            }
        }
    }

    /**
     * Starts the upload stage for one side; front selects which URL field and preview receive the
     * result.
     */
    private fun uploadPic(path: String, front: Boolean) {
        val token = loadToken()
        if (token.isNullOrEmpty()) {
            Toasts.showShort("数据错误，请重新登录")
            return
        }
        showLoading(true, "上传中...")
        // Because of subscribeOn, compression runs on an IO thread; it reads and writes the same
        // path, so the compressed file replaces the crop before the path is emitted.
        val disposable = Observable.create<String> {
            ImageUtils.compressFile(1024, 1024, 1900000, path, path)
            it.onNext(path)
        }
            .flatMap { ApiRepository.get().uploadImage(path, token) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (front) {
                    frontUrl = it
                    // Both Glide caches are skipped, so the preview is fetched again from the
                    // returned URL.
                    Glide.with(this).load(it).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mImageFront)
                } else {
                    backUrl = it
                    Glide.with(this).load(it).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mImageBack)
                }
                showLoading(false)
            }, {
                // On failure only the loading dialog is closed, and the side's URL keeps whatever
                // value it had before.
                it.printStackTrace()
                showLoading(false)
            })
        addSubscription(disposable)
    }
}
