/*
 * Robolectric tests for the user info screen and the list of applied jobs. The avatar is changed
 * through the album and the crop, with pictures written by MineTest's picture. A job applied for
 * on the detail screen must then show under the first status tab of WorkActivity.
 */
package com.fennolia.parttime

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fennolia.parttime.MineTest.Companion.choose
import com.fennolia.parttime.MineTest.Companion.picture
import com.fennolia.parttime.util.PrefUtils
import com.fennolia.parttime.view.module.JobDetailActivity
import com.fennolia.parttime.view.module.MainActivity
import com.fennolia.parttime.view.module.mine.UserInfoActivity
import com.fennolia.parttime.view.module.mine.WorkActivity
import com.fennolia.parttime.view.module.mine.WorkTabFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class UserInfoTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aNewAvatarIsUploadedAndShown() {
        val user = login("13600000001")
        // Only storage is granted, which is all the album path needs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val info = launch(UserInfoActivity::class.java)
        assertEquals(user.nickName, info.text(R.id.user_name))
        assertEquals("13600000001", info.text(R.id.phone))
        // Tapping the name opens the editor with the current nickname as EXTRA_DATA.
        info.click(R.id.user_name)
        assertEquals(user.nickName, info.next()!!.getStringExtra("EXTRA_DATA"))

        choose(info, R.id.user_image, R.id.album)
        val pick = info.next()!!
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture(File(app.cacheDir, "me.jpg")))))
        val crop = info.next()!!
        // The crop says where to write through EXTRA_OUTPUT. The test writes the picture into
        // cacheDir under that Uri's last segment, as the cropper would.
        val output = crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        picture(File(app.cacheDir, output.lastPathSegment!!))
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null)
        // The crop's result uploads the avatar. The server stores a URL under its upload folder,
        // and the saved PREF_AVATARURL ends with the cropped file's name.
        waitUntil { toast() == "修改成功" }
        assertTrue(user.avatarUrl!!.startsWith("http://127.0.0.1:${server.webPort}/azh/upload/"))
        assertTrue(PrefUtils.getString(app, "PREF_AVATARURL", "").endsWith(output.lastPathSegment!!))
        waitUntil { info.findViewById<ImageView>(R.id.user_image).drawable != null }
    }

    @Test
    fun myApplicationsListTheJobAppliedFor() {
        login("13600000002")
        val detail = launch(JobDetailActivity::class.java, Intent().putExtra("EXTRA_ID", 4L))
        waitUntil { detail.text(R.id.job_name) == "超市理货员" }
        // Job 4's apply goes through, then its contact needs QQ, which is not installed; that
        // toast is the sign the apply has finished.
        detail.click(R.id.order)
        waitUntil { toast() == "未安装QQ" }

        val main = launch(MainActivity::class.java)
        main.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        main.click(R.id.item_apply)
        // WorkActivity is launched with the intent that item_apply started.
        val work = launch(WorkActivity::class.java, main.next()!!)
        assertEquals(0, work.findViewById<ViewPager>(R.id.viewpager).currentItem)
        // The tab fragments are sorted by EXTRA_STATUS, so pages[0] has the lowest status and is
        // the tab the pager opens on.
        val pages = work.supportFragmentManager.fragments.filterIsInstance<WorkTabFragment>()
            .sortedBy { it.requireArguments().getInt("EXTRA_STATUS") }.map { it.requireView() }
        val applied = pages[0].findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { applied.adapter!!.itemCount == 1 }
        assertEquals(listOf("超市理货员"), applied.texts(R.id.title))
        // The next status has no jobs and shows its empty view.
        assertEquals(View.VISIBLE, pages[1].findViewById<View>(R.id.list_empty).visibility)
        applied.getChildAt(0).performClick()
        assertEquals(4L, work.next()!!.getLongExtra("EXTRA_ID", -1))
    }
}
