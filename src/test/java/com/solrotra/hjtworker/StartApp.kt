package com.solrotra.hjtworker

import android.Manifest
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.solrotra.hjtworker.guide.GuideActivity
import com.solrotra.hjtworker.login.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.net.URI

/**
 * Starts the app: the backend replacement on the port of BuildConfig.hostUrl, then (as Android does) the
 * App from the manifest and the launcher GuideActivity, with the storage and phone permissions that the login
 * screen asks for granted, as a user grants them at the prompt; follows the screen the splash opens, prints it
 * with its texts and saves a screenshot; then logs in there as the seed user and does the same for the
 * home tab. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = BackendServer.start(URI(BuildConfig.hostUrl).port)
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
            val splash = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
            val screen = TestSupport.follow(splash)
            TestSupport.settle(2000)
            println("Screen reached: " + screen.javaClass.name)
            println("Texts: " + TestSupport.texts(screen).joinToString(" | "))
            println("Screenshot: " + TestSupport.screenshot(screen, "start").absolutePath)
            if (screen is LoginActivity) {
                screen.findViewById<EditText>(R.id.editTextIdCard).setText("450102199001011234")
                screen.findViewById<EditText>(R.id.editTextPasswd).setText("abc12345")
                screen.findViewById<TextView>(R.id.buttonLogin).performClick()
                val home = TestSupport.follow(screen)
                TestSupport.settle(3000)
                println("Screen reached: " + home.javaClass.name)
                println("Texts: " + TestSupport.texts(home).joinToString(" | "))
                println("Screenshot: " + TestSupport.screenshot(home, "home").absolutePath)
            }
        } finally {
            server.stop()
        }
    }
}
