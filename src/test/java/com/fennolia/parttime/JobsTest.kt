/*
 * Robolectric tests that run the job screens against the stub server: the main pager and its
 * bottom tabs, the home and list tabs, the job detail, the hot list and the web page. Each test
 * launches an activity through the AppTest base and uses waitUntil to let the server's data
 * arrive. It then checks views, the intents read with next(), toasts, or the records the server
 * keeps in collects and joins. The home, list and hot screens are all expected to show the same
 * six jobs, in the order of titles.
 */
package com.fennolia.parttime

import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.WebView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fennolia.parttime.model.api.ApiFactory
import com.fennolia.parttime.view.module.JobDetailActivity
import com.fennolia.parttime.view.module.MainActivity
import com.fennolia.parttime.view.module.extra.WebActivity
import com.fennolia.parttime.view.module.home.ListFragment
import com.fennolia.parttime.view.module.index.HotActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ms.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

class JobsTest : AppTest() {
    /**
     * The six job titles in the order the server's list is expected to come back. The home, list
     * and hot tests compare against it whole, and the search test against a filtered part of it.
     */
    private val titles = listOf("奶茶店店员", "传单派发", "家教老师", "超市理货员", "活动礼仪", "数据录入员")

    @Test
    fun startOpensOnHomeAndTabsFollowThePager() {
        val main = launch(MainActivity::class.java)
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        val tabs = main.findViewById<BottomNavigationView>(R.id.tabs)
        assertEquals(0, pager.currentItem)
        assertEquals(R.id.tab_home, tabs.selectedItemId)
        // The link works both ways: choosing tab_mine moves the pager to page 2, and moving the
        // pager to page 1 selects tab_list. So the tab order is home, list, mine.
        tabs.selectedItemId = R.id.tab_mine
        assertEquals(2, pager.currentItem)
        pager.currentItem = 1
        assertEquals(R.id.tab_list, tabs.selectedItemId)
    }

    @Test
    fun homeShowsJobsAndBannersAndOpensItsShortcuts() {
        val main = launch(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        val banner = main.findViewById<Banner>(R.id.ad_page)
        val pages = (banner.getChildAt(0) as ViewPager)
        // Both loads are awaited together. With the Banner used here, the pager adapter's count is
        // the number of banner items, so this waits for exactly two banners.
        waitUntil { list.adapter!!.itemCount > 0 && pages.adapter!!.count == 2 }
        assertEquals(titles, list.texts(R.id.title))

        // a tap on a banner opens its link
        pages.measure(0, 0)
        pages.layout(0, 0, 1000, 300)
        pages.getChildAt(0).performClick()
        val web = main.next()!!
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals(ApiFactory.baseWeb + "jzjq.html", web.getStringExtra("EXTRA_WEB"))

        main.click(R.id.btn_text_hot)
        val hot = main.next()!!
        assertEquals(HotActivity::class.java.name, hot.component!!.className)
        assertEquals("热招专区", hot.getStringExtra("EXTRA_TITLE"))
        main.findViewById<View>(R.id.special_2).performClick()
        val tips = main.next()!!
        // Here the expected address is written out from the server's web port and the azh path,
        // not taken from ApiFactory.baseWeb.
        assertEquals("http://127.0.0.1:${server.webPort}/azh/jzjq.html", tips.getStringExtra("EXTRA_WEB"))
        assertEquals("兼职技巧", tips.getStringExtra("EXTRA_TITLE"))

        // special_1 needs a login: with none, only the prompt shows and no activity is started.
        main.findViewById<View>(R.id.special_1).performClick()
        assertTrue(loginPrompt())
        assertEquals(null, main.next())
    }

    @Test
    fun listSearchesTheJobsAndShowsEmptyWithNoMatch() {
        val main = launch(MainActivity::class.java)
        // The list page is found among MainActivity's fragments. requireView throws if that
        // fragment has no view yet, so this relies on the pager having created page 1 at launch.
        val page = main.supportFragmentManager.fragments.first { it is ListFragment }.requireView()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        // Waiting for exactly six rows, not just any, keeps a partly filled list from passing.
        waitUntil { list.adapter!!.itemCount == 6 }
        assertEquals(titles, list.texts(R.id.title))

        page.findViewById<View>(R.id.toolbar_right).performClick()
        val search = page.findViewById<SearchView>(R.id.toolbar_search)
        // Submitting the query keeps the titles that contain it, three of the six, in their
        // original order.
        search.setQuery("员", true)
        assertEquals(listOf("奶茶店店员", "超市理货员", "数据录入员"), list.texts(R.id.title))
        // A query with no match shows list_empty and hides the list itself.
        search.setQuery("厨师", true)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.list_empty).visibility)
        assertEquals(View.GONE, list.visibility)

        // Cancelling the search clears the filter: the empty view goes and all six rows come back.
        page.findViewById<View>(R.id.toolbar_cancel).performClick()
        assertEquals(View.GONE, page.findViewById<View>(R.id.list_empty).visibility)
        assertEquals(titles, list.texts(R.id.title))
    }

    @Test
    fun detailShowsTheJobAndCollectsAndApplies() {
        // login returns the server's own user object, so the checks below can match records by
        // identity with ===.
        val user = login("13800000001")
        // EXTRA_ID is passed as a Long; 3 is the id of the job titled 家教老师.
        val detail = launch(JobDetailActivity::class.java, Intent().putExtra("EXTRA_ID", 3L))
        waitUntil { detail.text(R.id.job_name) == "家教老师" }
        assertEquals("80元/时", detail.text(R.id.salary))
        assertEquals("启明家教中心", detail.text(R.id.company_name))
        assertEquals("招聘种类: 长期兼职", detail.text(R.id.recruit_type))
        // the content is handed over as it is, not as a URL-encoded data URL
        assertEquals("<p>辅导初中数学作业。</p>", shadowOf(detail.findViewById<WebView>(R.id.work_content)).lastLoadDataWithBaseURL.data)

        // Each tap on mark toggles the collect on the server. The label flips only after the
        // answer arrives, hence waitUntil, and the record added for this user is removed again by
        // the second tap.
        detail.click(R.id.mark)
        waitUntil { detail.text(R.id.mark) == "取消收藏" }
        assertTrue(server.collects.any { it.user === user && it.workId == 3L })
        detail.click(R.id.mark)
        waitUntil { detail.text(R.id.mark) == "收藏" }
        assertTrue(server.collects.none { it.user === user })

        // Applying records one join for job 3 and shows 报名成功. For this job the app then opens its
        // contact, a web link, with an ACTION_VIEW intent.
        detail.click(R.id.order)
        waitUntil { toast() == "报名成功" }
        assertEquals(listOf(3L), server.joins.filter { it.user === user }.map { it.workId })
        val contact = detail.next()!!
        assertEquals(Intent.ACTION_VIEW, contact.action)
        assertEquals(ApiFactory.baseWeb + "jzjq.html", contact.dataString)
    }

    @Test
    fun aRefusedCancelShowsTheServersError() {
        // The seeded collect on job 5 belongs to another user (id 0). So the screen shows the job
        // as collected, while the server has nothing to cancel for the logged-in user.
        server.collects.add(StubServer.Record(0, StubServer.User(0, "13800000009", "x"), 5))
        login("13800000002")
        val detail = launch(JobDetailActivity::class.java, Intent().putExtra("EXTRA_ID", 5L))
        waitUntil { detail.text(R.id.mark) == "取消收藏" }
        detail.click(R.id.mark)
        // The server's refusal text becomes the toast, and the label must stay as it was.
        waitUntil { toast() == "未收藏" }
        assertEquals("取消收藏", detail.text(R.id.mark))
    }

    @Test
    fun contactCopiesTheAccountAndOpensWeChatOrSaysItIsMissing() {
        val detail = launch(JobDetailActivity::class.java, Intent().putExtra("EXTRA_ID", 2L))
        waitUntil { detail.text(R.id.job_name) == "传单派发" }
        // With the chat app not installed, the account is still copied to the clipboard, a toast
        // says the app is missing and no activity starts.
        detail.click(R.id.consult)
        assertEquals("未安装微信", toast())
        val clipboard = detail.getSystemService(ClipboardManager::class.java)
        assertEquals("hongda_hr", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(null, detail.next())

        // Registering a launcher activity for that package lets the package manager find it, so
        // the next tap starts that app's launcher.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm")
        shadowOf(detail.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.tencent.mm"
                name = "com.tencent.mm.Launcher"
            }
        })
        detail.click(R.id.consult)
        assertEquals("com.tencent.mm", detail.next()!!.component!!.packageName)

        // a link that no installed app opens
        shadowOf(detail.application).checkActivities(true)
        val link = launch(JobDetailActivity::class.java, Intent().putExtra("EXTRA_ID", 6L))
        waitUntil { link.text(R.id.job_name) == "数据录入员" }
        link.click(R.id.consult)
        assertEquals("没有可以打开的应用", toast())
    }

    @Test
    fun applyingWithoutLoginShowsTheLoginPrompt() {
        // Applying while logged out shows the login prompt and sends no join to the server.
        val detail = launch(JobDetailActivity::class.java, Intent().putExtra("EXTRA_ID", 1L))
        waitUntil { detail.text(R.id.job_name) == "奶茶店店员" }
        detail.click(R.id.order)
        assertTrue(loginPrompt())
        assertTrue(server.joins.none { it.workId == 1L })
    }

    @Test
    fun hotShowsItsTitleAndTheJobs() {
        val hot = launch(HotActivity::class.java, Intent().putExtra("EXTRA_TITLE", "简单易做"))
        val list = hot.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount > 0 }
        assertEquals("简单易做", hot.text(R.id.toolbar_title))
        assertEquals(titles, list.texts(R.id.title))
    }

    @Test
    fun webLoadsItsPage() {
        // WebActivity shows EXTRA_TITLE and loads EXTRA_WEB, as given, into its WebView.
        val url = ApiFactory.baseWeb + "cjwt.html"
        val web = launch(WebActivity::class.java, Intent().putExtra("EXTRA_WEB", url).putExtra("EXTRA_TITLE", "常见问题"))
        assertEquals("常见问题", web.text(R.id.toolbar_title))
        assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.web)).lastLoadedUrl)

        // device permissions go to the app's own pages only
        val chrome = shadowOf(web.findViewById<WebView>(R.id.web)).webChromeClient!!
        val own = PagePermission(ApiFactory.baseWeb).also { chrome.onPermissionRequest(it) }
        assertEquals("granted", own.answer)
        val other = PagePermission("https://pages.example.com/").also { chrome.onPermissionRequest(it) }
        assertEquals("denied", other.answer)
    }

    /**
     * A PermissionRequest whose origin is the given page and which asks for video capture. answer
     * records whether grant or deny was called, and stays empty if neither was.
     */
    private class PagePermission(private val page: String) : PermissionRequest() {
        var answer = ""
        override fun getOrigin(): Uri = Uri.parse(page)
        override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
        override fun grant(resources: Array<out String>) { answer = "granted" }
        override fun deny() { answer = "denied" }
    }
}
