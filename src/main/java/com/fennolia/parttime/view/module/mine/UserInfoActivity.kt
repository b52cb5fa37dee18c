/*
 * Shows the logged-in user's name, phone and avatar from the preferences and lets the avatar be
 * replaced. A tap on the avatar opens SelectDialog, and choose then asks for permissions, picks a
 * fresh avatarPath and starts the camera or the Matisse picker. onActivityResult sends either
 * result to the system crop, which writes into that same avatarPath, and the crop's result starts
 * upload. avatarPath is the state shared by these steps, so choose must set it before any of the
 * three results arrives.
 */
package com.fennolia.parttime.view.module.mine

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity
import com.fennolia.parttime.model.data.EXTRA_DATA
import com.fennolia.parttime.model.data.PREF_AVATARURL
import com.fennolia.parttime.model.data.PREF_PHONE
import com.fennolia.parttime.model.data.PREF_USER_NAME
import com.fennolia.parttime.model.data.REQUEST_CODE_CAMERA
import com.fennolia.parttime.model.data.REQUEST_CODE_CHOOSE
import com.fennolia.parttime.model.source.ApiRepository
import com.fennolia.parttime.util.GlideEngine
import com.fennolia.parttime.util.PhotoUtils
import com.fennolia.parttime.util.PrefUtils
import com.fennolia.parttime.util.Toasts
import com.fennolia.parttime.view.widget.SelectDialog
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import io.reactivex.Observable
import java.io.File

class UserInfoActivity : BaseActivity() {

    private val mToolbarBack: ImageView by lazy { findViewById<ImageView>(R.id.toolbar_back) }
    private val mToolbarTitle: TextView by lazy { findViewById<TextView>(R.id.toolbar_title) }
    private val mUserImage: ImageView by lazy { findViewById<ImageView>(R.id.user_image) }
    private val mUserName: TextView by lazy { findViewById<TextView>(R.id.user_name) }
    private val mPhone: TextView by lazy { findViewById<TextView>(R.id.phone) }

    /**
     * A new file for each avatar, so that no cached picture of an earlier one shows, in the app's
     * private cache folder like AuthActivity's card pictures.
     */
    private var avatarPath = ""

    override fun setLayoutResourceID() = R.layout.activity_user_info

    override fun initView() {
        mToolbarTitle.text = "个人信息"
        mToolbarBack.setOnClickListener { finish() }
        mUserImage.setOnClickListener {
            val dialog = SelectDialog()
            dialog.setOnClickListener(object : SelectDialog.OnClickListener {
                override fun onPhoto() = choose(true)

                override fun onAlbum() = choose(false)

                override fun onCancel() {}
            })
            // The dialog is shown with an empty tag and reports the choice through the listener
            // above.
            dialog.show(supportFragmentManager, "")
        }
        mUserName.setOnClickListener {
            // The current name is passed in EXTRA_DATA and no result is awaited; the name shown
            // afterwards is whatever PREF_USER_NAME holds when onResume runs again.
            startActivity(Intent(this, InfoSetActivity::class.java).putExtra(EXTRA_DATA, mUserName.text.toString()))
        }
    }

    override fun onResume() {
        super.onResume()
        showUser()
    }

    /**
     * The user as the preferences hold it: other screens change it, so it is read on each resume.
     */
    private fun showUser() {
        mUserName.text = PrefUtils.getString(this, PREF_USER_NAME, "")
        mPhone.text = PrefUtils.getString(this, PREF_PHONE, "")
        // The same default picture serves as the placeholder while loading and as the error
        // picture when the load fails. After an upload the stored value is a local file path, not
        // a URL, and circleCrop shows the picture round.
        Glide.with(this)
            .load(PrefUtils.getString(this, PREF_AVATARURL, ""))
            .apply(RequestOptions()
                .error(R.mipmap.ic_default_user)
                .placeholder(R.mipmap.ic_default_user)
                .circleCrop())
            .into(mUserImage)
    }

    private fun choose(camera: Boolean) {
        // The camera needs CAMERA on top of the storage read and write permissions that both
        // sources ask for.
        val permissions = if (camera) arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // ensure turns the single trigger value into one Boolean that is true only when every
        // listed permission is granted.
        addSubscription(Observable.just(true)
            .compose(mRxPermissions?.ensure(*permissions))
            .subscribe({
                if (!it) {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show()
                    return@subscribe
                }
                // The path is set before either source starts, so the crop and upload find it,
                // e.g. cacheDir/avatar_<millis>.jpg.
                avatarPath = cacheDir.absolutePath + File.separator + "avatar_${System.currentTimeMillis()}.jpg"
                if (camera) {
                    // The camera writes the full picture into avatarPath itself; the crop later
                    // overwrites the same file.
                    PhotoUtils.getPhotoFromCamera(this, REQUEST_CODE_CAMERA, avatarPath)
                } else {
                    // The picker hands back content Uris rather than a file, so avatarPath stays
                    // unwritten until the crop.
                    Matisse.from(this)
                        .choose(MimeType.ofImage())
                        .restrictOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(GlideEngine())
                        .forResult(REQUEST_CODE_CHOOSE)
                }
            }, { it.printStackTrace() }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed step at any stage ends the chain, and the stored avatar stays as
        // it was.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // After the camera, the crop reads and writes the same file through its FileProvider
            // Uri, fixed to a 1:1 square.
            REQUEST_CODE_CAMERA -> PhotoUtils.photoZoom(this, PhotoUtils.sharedUri(this, avatarPath), avatarPath, REQUEST_CODE_ZOOM, 1, 1)
            // Only the first picked Uri is cropped into avatarPath; an empty result does nothing.
            REQUEST_CODE_CHOOSE -> Matisse.obtainResult(data).firstOrNull()?.let {
                PhotoUtils.photoZoom(this, it, avatarPath, REQUEST_CODE_ZOOM, 1, 1)
            }
            // The crop has written avatarPath, so upload sends that file.
            REQUEST_CODE_ZOOM -> upload()
        }
    }

    private fun upload() {
        val token = loadToken()
        // Without a token the user is asked to log in again, and no request is made.
        if (token.isNullOrEmpty()) {
            Toasts.showShort("数据错误，请重新登录")
            return
        }
        showLoading(true, "上传中...")
        addSubscription(ApiRepository.get().updateAvatar(token, avatarPath).subscribe({
            showLoading(false)
            // Any answer other than 1 only closes the loading dialog, with no message.
            if (it == 1) {
                Toasts.showShort("修改成功")
                // The answer is 1, not the new URL: the uploaded file itself is shown until the next
                // login stores the server's URL.
                PrefUtils.putString(this, PREF_AVATARURL, avatarPath)
                showUser()
            }
        }, {
            showLoading(false)
            // The error's own message is shown when it has one, otherwise a generic failure text.
            Toasts.showShort(it.message ?: "修改失败")
        }))
    }

    private companion object {
        /**
         * The crop's request code belongs to this screen only. It must differ from
         * REQUEST_CODE_CAMERA and REQUEST_CODE_CHOOSE, or the when in onActivityResult would take
         * the first branch that matches.
         */
        const val REQUEST_CODE_ZOOM = 0b1100111
    }
}
