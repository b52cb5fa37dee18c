/*
 * Robolectric tests of registration, login and password reset against the stub server. SMS codes
 * are read from server.codes, keyed by phone and CodeType as "phone/type". The tests check what
 * lands in the preferences and in the server's users and tokens.
 */
package com.fennolia.parttime

import android.content.Intent
import androidx.viewpager.widget.ViewPager
import com.fennolia.parttime.model.data.CodeType
import com.fennolia.parttime.util.PrefUtils
import com.fennolia.parttime.view.module.MainActivity
import com.fennolia.parttime.view.module.user.LoginActivity
import com.fennolia.parttime.view.module.user.ResetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

class UserTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aNewUserRegistersWithTheSmsCodeAndIsLoggedIn() {
        val login = launch(LoginActivity::class.java)
        login.click(R.id.register)
        // ResetActivity serves registration too. Here it gets the intent the register button
        // started, while the reset test below launches it with an empty Intent.
        val register = launch(ResetActivity::class.java, login.next()!!)
        register.type(R.id.input_phone, "13900000001")
        register.click(R.id.btn_code)
        waitUntil { toast() == "验证码已发送" }
        register.type(R.id.input_code, server.codes["13900000001/${CodeType.REGISTER}"]!!)
        register.type(R.id.input_password, "pass1")
        register.click(R.id.btn_submit)
        waitUntil { register.next()?.component?.className == MainActivity::class.java.name }

        // The new account exists exactly once on the server and its id is saved as PREF_ID. The
        // saved token is App.token, which the server maps to that same user.
        val user = server.users.single { it.mobile == "13900000001" }
        assertEquals(user.id, PrefUtils.getLong(app, "PREF_ID", -1))
        assertEquals(App.token, PrefUtils.getString(app, "PREF_TOKEN", ""))
        assertEquals(user, server.tokens[App.token])
        val main = launch(MainActivity::class.java)
        main.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        assertEquals("13900000001", main.text(R.id.phone))
    }

    @Test
    fun aWrongPasswordShowsTheServersErrorAndStoresNothing() {
        // A user whose password is "right", so the login below fails on the password alone.
        server.users.add(StubServer.User(2, "13900000002", "right"))
        val screen = launch(LoginActivity::class.java)
        screen.type(R.id.input_phone, "13900000002")
        screen.type(R.id.input_password, "wrong")
        screen.click(R.id.btn_login)
        waitUntil { toast() == "手机号或密码错误" }
        // PREF_ID is absent, so the default -1 comes back, and no screen is started.
        assertEquals(-1L, PrefUtils.getLong(app, "PREF_ID", -1))
        assertNull(screen.next())
    }

    @Test
    fun afterAResetTheNewPasswordLogsInAndTheOldOneDoesNot() {
        login("13900000003", "old")
        val reset = launch(ResetActivity::class.java, Intent())
        reset.type(R.id.input_phone, "13900000003")
        reset.click(R.id.btn_code)
        // Waits for the code to be stored on the server rather than for a toast.
        waitUntil { server.codes.containsKey("13900000003/${CodeType.RESET}") }
        // A wrong code is refused by the server, and the screen stays open.
        reset.type(R.id.input_code, "wrong")
        reset.type(R.id.input_password, "new")
        reset.click(R.id.btn_submit)
        waitUntil { toast() == "验证码错误" }
        assertFalse(reset.isFinishing)

        reset.type(R.id.input_code, server.codes["13900000003/${CodeType.RESET}"]!!)
        reset.click(R.id.btn_submit)
        waitUntil { reset.isFinishing }
        // With the right code, the password on the server's user is changed.
        assertEquals("new", server.users.single { it.mobile == "13900000003" }.password)

        val screen = launch(LoginActivity::class.java)
        screen.type(R.id.input_phone, "13900000003")
        screen.type(R.id.input_password, "old")
        // The old password is now refused. The new one logs in, starts a screen and stores a
        // token.
        screen.click(R.id.btn_login)
        waitUntil { toast() == "手机号或密码错误" }
        screen.type(R.id.input_password, "new")
        screen.click(R.id.btn_login)
        waitUntil { screen.next() != null }
        assertNotEquals("", PrefUtils.getString(app, "PREF_TOKEN", ""))
    }
}
