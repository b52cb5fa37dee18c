/*
 * Robolectric tests for the mine tab and the screens it leads to: the login prompt when logged
 * out, identity verification with two card photos, tag choice, collections, points, feedback,
 * settings and the nickname. No camera is used for the photos. Instead, the test writes a JPEG
 * with picture where the camera or the crop would leave it, then hands the screen a result with
 * receiveResult. The companion's choose and picture are also used by UserInfoTest.
 */
package com.fennolia.parttime

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fennolia.parttime.util.PrefUtils
import com.fennolia.parttime.view.module.JobDetailActivity
import com.fennolia.parttime.view.module.MainActivity
import com.fennolia.parttime.view.module.mine.AboutActivity
import com.fennolia.parttime.view.module.mine.AuthActivity
import com.fennolia.parttime.view.module.mine.CollectActivity
import com.fennolia.parttime.view.module.mine.InfoSetActivity
import com.fennolia.parttime.view.module.mine.IntegralActivity
import com.fennolia.parttime.view.module.mine.SettingActivity
import com.fennolia.parttime.view.module.mine.SuggestActivity
import com.fennolia.parttime.view.module.mine.TagActivity
import com.fennolia.parttime.view.module.index.TagSetActivity
import com.fennolia.parttime.view.module.user.LoginActivity
import com.zhy.view.flowlayout.TagFlowLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class MineTest : AppTest() {
    /**
     * Read through a getter, so each use gets the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun mineShowsTheUserAndAsksLoggedOutUsersToLogIn() {
        // Page 2 of the main pager is the mine page. When logged out, item_collect only shows the
        // login prompt.
        val out = launch(MainActivity::class.java)
        out.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        out.click(R.id.item_collect)
        assertTrue(loginPrompt())
        assertNull(out.next())

        // The user logs in before a fresh MainActivity is launched. The mine page then shows the
        // server's nickname, the phone and the unverified state.
        val user = login("13700000001")
        val main = launch(MainActivity::class.java)
        main.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        assertEquals(user.nickName, main.text(R.id.user_name))
        assertEquals("13700000001", main.text(R.id.phone))
        assertEquals("未认证", main.text(R.id.isAuth))
    }

    @Test
    fun verificationUploadsBothPhotosAndSubmits() {
        val user = login("13700000002")
        val auth = launch(AuthActivity::class.java)
        // With nothing filled in, submit stops at the name check first.
        auth.click(R.id.btn_submit)
        assertEquals("姓名不能为空", toast())

        // the front by the camera, once the permissions are granted
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        choose(auth, R.id.card_front, R.id.photo)
        val camera = auth.next()!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera result comes back with no data, so the file must already be at
        // cacheDir/card_front.jpg when the result arrives.
        picture(File(app.cacheDir, "card_front.jpg"))
        shadowOf(auth).receiveResult(camera, Activity.RESULT_OK, null)
        val frontCrop = auth.next()!!
        assertEquals("com.android.camera.action.CROP", frontCrop.action)
        shadowOf(auth).receiveResult(frontCrop, Activity.RESULT_OK, null)
        waitUntil { auth.findViewById<ImageView>(R.id.image_front).drawable != null }

        // the back from the album: the picked picture goes on to the crop
        choose(auth, R.id.card_back, R.id.album)
        val pick = auth.next()!!
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val picked = Uri.fromFile(picture(File(app.cacheDir, "picked.jpg")))
        shadowOf(auth).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        val backCrop = auth.next()!!
        assertEquals(picked, backCrop.data)
        // The back's crop ends with cacheDir/card_back.jpg, so the picture is placed there before
        // the crop's result.
        picture(File(app.cacheDir, "card_back.jpg"))
        shadowOf(auth).receiveResult(backCrop, Activity.RESULT_OK, null)
        waitUntil { auth.findViewById<ImageView>(R.id.image_back).drawable != null }

        // A name and an 18-digit card number let the submit through. The activity finishes once
        // the server has taken both uploads and the form.
        auth.type(R.id.input_true_name, "张三")
        auth.type(R.id.input_number, "110101199001011234")
        auth.click(R.id.btn_submit)
        waitUntil { auth.isFinishing }
        assertTrue(user.isReal)
        assertEquals("张三", user.realName)
        // The front photo is stored on the server as a URL under the upload folder of its web
        // port.
        assertTrue(user.front!!.startsWith("http://127.0.0.1:${server.webPort}/azh/upload/"))
        assertTrue(PrefUtils.getBoolean(app, "PREF_REAL", false))
        // the card pictures stay in the app's private folder, none in shared storage
        assertFalse(File(Environment.getExternalStorageDirectory(), "card_front.jpg").exists())

        // Reopened after verification, the form shows the saved name, cannot be edited and has no
        // submit button.
        val again = launch(AuthActivity::class.java)
        assertEquals("张三", again.text(R.id.input_true_name))
        assertFalse(again.findViewById<View>(R.id.input_true_name).isEnabled)
        assertEquals(View.GONE, again.findViewById<View>(R.id.btn_submit).visibility)
    }

    @Test
    fun cameraWithPermissionsDeniedShowsTheDenial() {
        login("13700000003")
        val auth = launch(AuthActivity::class.java)
        choose(auth, R.id.card_front, R.id.photo)
        val request = shadowOf(auth).lastRequestedPermission
        // Each requested permission is answered with -1, which is
        // PackageManager.PERMISSION_DENIED.
        auth.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
        assertEquals("Permission denied, can't open the album", toast())
        // Robolectric records the permission request as a started intent with this action. No
        // camera intent follows it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", auth.next()!!.action)
        assertNull(auth.next())
    }

    @Test
    fun chosenTagsAreStoredAndShown() {
        val user = login("13700000004")
        val set = launch(TagSetActivity::class.java)
        val flow = set.findViewById<TagFlowLayout>(R.id.tag_flowLayout)
        val selected = set.findViewById<TagFlowLayout>(R.id.selected_tag)
        assertEquals(23, flow.childCount)
        // Measured at exactly 300 px wide with unspecified height, the tags must wrap onto more
        // rows, so the last tag sits lower than the first, and none may reach past the right edge.
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0)
        flow.layout(0, 0, 300, flow.measuredHeight)
        assertTrue(flow.getChildAt(22).top > flow.getChildAt(0).top)
        assertTrue((0 until 23).all { flow.getChildAt(it).right <= 300 })
        // Tags 0, 2, 5 and 7 are chosen, then tag 2 is tapped again and unchosen. That leaves
        // three: 0, 5 and 7.
        listOf(0, 2, 5, 7).forEach { flow.getChildAt(it).performClick() }
        flow.getChildAt(2).performClick()
        assertEquals(View.VISIBLE, selected.visibility)
        assertEquals(3, selected.childCount)
        assertTrue(flow.getChildAt(0).isSelected)
        assertFalse(flow.getChildAt(2).isSelected)

        set.click(R.id.btn_submit)
        waitUntil { set.isFinishing }
        // The tags are stored as a JSON array, so the second tag keeps its comma; a comma-joined
        // string would have split it into two.
        val tags = "[\"技术宅\",\"线下推广,我是认真的\",\"电销\"]"
        assertEquals(tags, user.tag)
        assertEquals(tags, PrefUtils.getString(app, "PREF_TAG", ""))
        // TagActivity reads the stored tags back and shows them in the same order.
        val shown = launch(TagActivity::class.java).findViewById<TagFlowLayout>(R.id.tag_flowLayout)
        assertEquals(listOf("技术宅", "线下推广,我是认真的", "电销"),
            (0 until shown.childCount).map { shown.getChildAt(it).findViewById<TextView>(R.id.tag_name).text.toString() })
    }

    @Test
    fun aCollectedJobIsListedAndOpensByItsWorkId() {
        login("13700000005")
        val detail = launch(JobDetailActivity::class.java, Intent().putExtra("EXTRA_ID", 2L))
        waitUntil { detail.text(R.id.mark) == "收藏" }
        detail.click(R.id.mark)
        waitUntil { detail.text(R.id.mark) == "取消收藏" }

        val collect = launch(CollectActivity::class.java)
        val list = collect.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("传单派发"), list.texts(R.id.title))
        // Tapping the row opens the detail with the job's id, 2, as EXTRA_ID.
        list.getChildAt(0).performClick()
        assertEquals(2L, collect.next()!!.getLongExtra("EXTRA_ID", -1))
    }

    @Test
    fun pointsShowTheServersIntegral() {
        // The integral is set on the server's user object before the screen loads it.
        login("13700000006").integral = 35
        val points = launch(IntegralActivity::class.java)
        waitUntil { points.text(R.id.integral) == "35" }
    }

    @Test
    fun feedbackIsCheckedCountedAndStored() {
        // When logged out, the submit still reaches the server and fails; the screen shows 提交失败
        // and stays open.
        val refused = launch(SuggestActivity::class.java)
        refused.type(R.id.content_input, "未登录")
        refused.click(R.id.btn_submit)
        waitUntil { toast() == "提交失败" }
        assertFalse(refused.isFinishing)

        login("13700000007")
        val suggest = launch(SuggestActivity::class.java)
        // Empty content is refused before anything is sent.
        suggest.click(R.id.btn_submit)
        assertEquals("内容不能为空", toast())
        suggest.type(R.id.content_input, "很好用")
        // The counter shows the text's length against a limit of 180: three characters give 3/180.
        assertEquals("3/180", suggest.text(R.id.text_count))
        suggest.click(R.id.btn_submit)
        waitUntil { suggest.isFinishing }
        assertEquals("提交成功", toast())
        assertTrue(server.suggestions.contains("很好用"))
    }

    @Test
    fun settingsShowTheVersionClearTheCacheAndLogOut() {
        val out = launch(SettingActivity::class.java)
        // When logged out, the exit button is hidden.
        assertEquals("当前版本（1.1.0）", out.text(R.id.current_version))
        assertEquals(View.GONE, out.findViewById<View>(R.id.exit).visibility)
        // Changing the password needs a login, while About opens without one.
        out.click(R.id.change_pwd)
        assertTrue(loginPrompt())
        assertNull(out.next())
        out.click(R.id.about)
        assertEquals(AboutActivity::class.java.name, out.next()!!.component!!.className)

        // A file in the image cache folder under cacheDir. Clearing the cache deletes it, but not
        // at once, hence waitUntil.
        val cached = File(app.cacheDir, "image_manager_disk_cache/picture.0").apply { parentFile!!.mkdirs(); writeText("x") }
        out.click(R.id.clear_cache)
        waitUntil { !cached.exists() }

        login("13700000008")
        val setting = launch(SettingActivity::class.java)
        // Logging out opens LoginActivity and removes every one of these login keys from the
        // parttime preferences.
        setting.click(R.id.exit)
        assertEquals(LoginActivity::class.java.name, setting.next()!!.component!!.className)
        listOf("PREF_ID", "PREF_TOKEN", "PREF_PHONE", "PREF_USER_NAME", "PREF_PASSWORD").forEach {
            assertFalse(app.getSharedPreferences("parttime", 0).contains(it))
        }
    }

    @Test
    fun aNewNicknameIsSavedAndAnEmptyOneRefused() {
        val user = login("13700000009")
        val info = launch(InfoSetActivity::class.java, Intent().putExtra("EXTRA_DATA", user.nickName))
        assertEquals(user.nickName, info.text(R.id.content_input))
        // An empty nickname is refused with a toast. A new one is saved both on the server and in
        // PREF_USER_NAME.
        info.type(R.id.content_input, "")
        info.click(R.id.toolbar_submit)
        assertEquals("昵称不能为空", toast())
        info.type(R.id.content_input, "小明")
        info.click(R.id.toolbar_submit)
        waitUntil { info.isFinishing }
        assertEquals("小明", user.nickName)
        assertEquals("小明", PrefUtils.getString(app, "PREF_USER_NAME", ""))
    }

    companion object {
        /** Taps view, then the SelectDialog's choice. */
        fun AppTest.choose(activity: androidx.fragment.app.FragmentActivity, view: Int, choice: Int) {
            activity.findViewById<View>(view).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
            dialog.requireDialog().findViewById<View>(choice).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }

        /** A picture written to file, as the camera or the crop would. */
        fun picture(file: File): File {
            file.parentFile!!.mkdirs()
            file.outputStream().use { Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            return file
        }
    }
}
