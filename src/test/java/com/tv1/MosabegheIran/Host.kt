/*
 * Sets up the app state each test needs and waits for asynchronous work by polling the main
 * looper. launch() starts ContestServer, fixes ANDROID_ID, drains queued intents and builds
 * updatee, then follow() builds whichever screen it started. signIn(), askCode() and signUp()
 * chain these steps to reach Tapkon, Verifyy or welcomee. The phone counter, ContestServer and
 * VolleySingleton's fields are shared across tests.
 */
package com.tv1.MosabegheIran

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper.getMainLooper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.ContestServer

// Drives the app as a person would: waits on the main looper for the server's answers and opens each
// screen that the app starts, with the app's own intent.
object Host {
    private var phones = 0
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each call bumps the counter first, so the first number is "09123000001" and none repeats
     * while this object lives.
     */
    fun newPhone() = "0912" + (3000000 + ++phones)

    fun idleUntil(what: String, done: () -> Boolean) {
        // Up to 400 rounds with a 20 ms sleep each, about 8 seconds of real time, so background
        // Volley threads can answer between idles.
        repeat(400) {
            shadowOf(getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        // The failure names what was awaited and the latest toast, to help show where the flow
        // stopped.
        fail("timed out waiting for $what; last toast: " + ShadowToast.getTextOfLatestToast())
    }

    fun <T : Activity> follow(screen: Class<T>): T {
        var intent: Intent? = null
        idleUntil(screen.simpleName) { intent = shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(screen.name, intent!!.component!!.className)
        // Built from the captured intent so its extras reach the new screen.
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    // The app from its launcher screen on, to the screen it goes on to by itself
    fun <T : Activity> launch(screen: Class<T>): T {
        ContestServer.start()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a3f09c51d2e84b67")
        // Drains intents queued by earlier steps, so follow() sees only what updatee starts.
        while (shadowOf(app).nextStartedActivity != null) continue
        Robolectric.buildActivity(updatee::class.java).setup()
        return follow(screen)
    }

    fun signIn(): Tapkon = launch(SignIn::class.java).let { follow(Tapkon::class.java) }

    // Signed out, the phone asks for its code and gets to the code check
    fun askCode(phone: String): Verifyy {
        // With the stored login cleared, SignIn stays on its number form instead of going on to
        // Tapkon as it does in signIn().
        app.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().clear().commit()
        val signIn = launch(SignIn::class.java)
        signIn.findViewById<EditText>(R.id.NumberText).setText(phone)
        signIn.findViewById<Button>(R.id.daryaft).performClick()
        return follow(Verifyy::class.java)
    }

    fun signUp(phone: String): welcomee {
        // No button is pressed: entering the code kept in VolleySingleton.globalVar is enough for
        // Verifyy to open welcomee.
        askCode(phone).findViewById<EditText>(R.id.VerCodeIn).setText(VolleySingleton.globalVar)
        return follow(welcomee::class.java)
    }

    // The fragment that Tapkon's navigation host shows
    fun Tapkon.shownFragment() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment

    fun toastSays(text: String) = idleUntil(text) { ShadowToast.getTextOfLatestToast() == text }

    fun dialog() = (ShadowDialog.getLatestDialog() as AlertDialog).also { assertTrue(it.isShowing) }

    fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun AlertDialog.press(button: Int) {
        getButton(button).performClick()
        // Idles so the work the click posts runs before the caller checks.
        shadowOf(getMainLooper()).idle()
    }

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
}
