/*
 * Shared Robolectric test base. TestServer starts one StubServer for the whole run and publishes
 * its host and ports as system properties. Before each test, AppTest resets static app state. It
 * also offers helpers that launch screens, type and click by view id, and run the main looper
 * until server answers arrive. Other helpers read toasts, dialogs and list rows, and login logs a
 * new user in through the real login screen.
 */
package com.fennolia.parttime

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fennolia.parttime.view.module.user.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.io.File

/**
 * Starts the stub server once, on free ports, and points the app at it through ApiFactory's setting.
 */
object TestServer {
    val server: StubServer by lazy {
        // Port 0 lets the server pick free ports, which it reports as apiPort and webPort once
        // started.
        StubServer("127.0.0.1", 0, 0, File("stubs/server/data")).also {
            it.start()
            // The properties are set after start, because only then are the chosen ports known.
            System.setProperty("parttime.host", "http://127.0.0.1")
            System.setProperty("parttime.apiPort", it.apiPort.toString())
            System.setProperty("parttime.webPort", it.webPort.toString())
        }
    }
}

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val server get() = TestServer.server

    @Before
    fun startServer() {
        // Reading the lazy property starts the server on the first test.
        server
        // Each test begins logged out.
        App.token = null
        // Glide and FileProvider's roots are kept statically: an earlier test's would keep its folders
        Glide.tearDown()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Runs the main looper until the condition holds: answers of the server arrive there. */
    protected fun waitUntil(condition: () -> Boolean) {
        // There is a 10 s deadline. The condition is checked after each idle pass, and the 10 ms
        // sleep lets background threads post their answers.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(10)
        }
    }

    protected fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get()

    protected fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    protected fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    protected fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * This consumes the started intent, whereas peekNextStartedActivity leaves it in place.
     */
    protected fun Activity.next(): Intent? = shadowOf(this).nextStartedActivity

    protected fun toast(): String? = ShadowToast.getTextOfLatestToast()

    protected fun RecyclerView.texts(id: Int): List<String> {
        // Measuring and laying out makes the RecyclerView create its rows. Only rows that fit in
        // 1000 by 5000 pixels are returned.
        measure(0, 0)
        layout(0, 0, 1000, 5000)
        return (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    /** Whether the last dialog shown is the login prompt, and its title. */
    protected fun loginPrompt(): Boolean {
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        // Both the AppCompat and the framework AlertDialog are accepted.
        val button = when (dialog) {
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            is android.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            else -> null
        }
        return dialog?.isShowing == true && button?.text == "去登录"
    }

    /** A user of the server, logged in through the login screen. */
    protected fun login(mobile: String, password: String = "secret"): StubServer.User {
        // nanoTime gives each user a distinct id.
        val user = StubServer.User(System.nanoTime(), mobile, password)
        server.users.add(user)
        val screen = launch(LoginActivity::class.java)
        screen.type(R.id.input_phone, mobile)
        screen.type(R.id.input_password, password)
        screen.click(R.id.btn_login)
        // peek waits without consuming, so the next line can still take the intent.
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals("com.fennolia.parttime.view.module.MainActivity", screen.next()!!.component!!.className)
        return user
    }
}
