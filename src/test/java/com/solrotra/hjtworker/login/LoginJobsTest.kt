package com.solrotra.hjtworker.login

import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.solrotra.hjtworker.MainActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.TestSupport
import com.solrotra.hjtworker.util.LoginUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 3: log in with ID number or phone and password. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestSupport.startBackend()
    }

    @After
    fun tearDown() = server.stop()

    private fun submit(account: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.editTextIdCard).setText(account)
        activity.findViewById<EditText>(R.id.editTextPasswd).setText(password)
        activity.findViewById<TextView>(R.id.buttonLogin).performClick()
        return activity
    }

    @Test
    fun goodPasswordOpensMainWithTokenAndUserSaved() {
        val activity = submit("450102199001011234", "abc12345")
        TestSupport.waitUntil { shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertTrue(LoginUtil.isLogin())
        assertEquals("张三", LoginUtil.getUserInfo()!!.name)
    }

    @Test
    fun wrongPasswordShowsServerMessageAndBadAccountIsRefused() {
        submit("450102199001011234", "wrong999")
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
        assertTrue(!LoginUtil.isLogin())

        submit("1380013", "abc12345")
        assertEquals("账号格式不正确", ShadowToast.getTextOfLatestToast())
    }
}
