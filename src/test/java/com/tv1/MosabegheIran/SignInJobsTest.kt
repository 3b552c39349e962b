/*
 * Robolectric tests that drive the app's sign-in screens against the in-memory ContestServer: the
 * update check on start, phone entry, code entry with its lockout and resend, and the welcome
 * screen. Each test starts a screen, acts on its views, then uses the Host helpers to check which
 * activity comes next. State is shared across tests through ContestServer's settings and running
 * state and through VolleySingleton.globalVar, so any test that changes the server restores it in
 * a finally block.
 */
package com.tv1.MosabegheIran

import android.content.Context
import android.content.Intent
import android.os.Looper.getMainLooper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.tv1.MosabegheIran.Host.app
import com.tv1.MosabegheIran.Host.dialog
import com.tv1.MosabegheIran.Host.follow
import com.tv1.MosabegheIran.Host.launch
import com.tv1.MosabegheIran.Host.press
import com.tv1.MosabegheIran.Host.title
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.ContestServer

@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    @Test
    fun updateCheck() {
        launch(SignIn::class.java)

        // With "update" set to "true", the server's notify path answers "1|" plus update.link. The
        // finally block puts back "false" so later tests don't get the dialog.
        ContestServer.settings["update"] = "true"
        try {
            Robolectric.buildActivity(updatee::class.java).setup()
            Host.idleUntil("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
            dialog().press(AlertDialog.BUTTON_POSITIVE)
            val link = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, link.action)
            assertEquals(ContestServer.setting("update.link"), link.dataString)
        } finally {
            ContestServer.settings["update"] = "false"
        }

        // With the server stopped, requests fail, so the app should show the no-internet toast and
        // return to SignIn. The finally block restarts the server; start returns at once if it is
        // already running.
        ContestServer.stop()
        try {
            Robolectric.buildActivity(updatee::class.java).setup()
            follow(SignIn::class.java)
            assertEquals("عدم دسترسی به اینترنت", ShadowToast.getTextOfLatestToast())
        } finally {
            ContestServer.start()
        }
    }

    @Test
    fun signInByPhone() {
        val signIn = launch(SignIn::class.java)
        // The first number has only ten digits and the second starts with 08. Each must bring up
        // the error dialog, re-enable the button within a second and start no activity.
        for (wrong in listOf("0912345678", "08123456789")) {
            signIn.findViewById<EditText>(R.id.NumberText).setText(wrong)
            signIn.findViewById<Button>(R.id.daryaft).performClick()
            assertEquals("شماره موبایل نادرست است", dialog().title())
            dialog().dismiss()
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertTrue(signIn.findViewById<Button>(R.id.daryaft).isEnabled)
            assertNull(shadowOf(app).nextStartedActivity)
        }
        // Seeding "1111" lets the check below tell that the server's four-digit code, made with
        // "%04d", replaced it.
        VolleySingleton.globalVar = "1111"
        signIn.findViewById<EditText>(R.id.NumberText).setText(Host.newPhone())
        signIn.findViewById<Button>(R.id.daryaft).performClick()
        follow(Verifyy::class.java)
        assertTrue(VolleySingleton.globalVar!!.matches(Regex("[0-9]{4}")) && VolleySingleton.globalVar != "1111")
        // The server records every path that reaches it over plain http, so the verify request
        // must have gone over https.
        assertFalse("/users/verify" in ContestServer.cleartext)

        app.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().putString("phoneP", "09123456789").putString("hashP", "A1").commit()
        Host.signIn()
    }

    @Test
    fun codeCheck() {
        val phone = Host.newPhone()
        val verifyy = Host.askCode(phone)
        val code = VolleySingleton.globalVar
        val field = verifyy.findViewById<EditText>(R.id.VerCodeIn)
        val button = verifyy.findViewById<Button>(R.id.VerVoroodBtn)

        // A two-digit entry followed by a click must show the wrong-code message.
        field.setText("12")
        button.performClick()
        assertEquals("کد وارد شده صحیح نیست.", Host.text(verifyy.window.decorView, R.id.wrongg))
        // The wrong value always differs from the real code. After fifteen more wrong entries both
        // controls must still be enabled, while the locked case below disables them after
        // seventeen.
        repeat(15) { field.setText(if (code == "0000") "1111" else "0000") }
        assertTrue(field.isEnabled && button.isEnabled)
        // Only text is set here, with no click, and the next screen is still expected to be
        // welcomee.
        field.setText(code)
        follow(welcomee::class.java)
        val login = app.getSharedPreferences("mypref", Context.MODE_PRIVATE)
        assertEquals(phone, login.getString("phoneP", ""))
        assertEquals(VolleySingleton.makeHash, login.getString("hashP", ""))
        assertEquals("a3f09c51d2e84b67", login.getString("androididP", ""))

        // On a fresh Verifyy with a known code of "1111", the entries alternate between "0000" and
        // "2222", so every one is wrong and the text changes each time.
        val locked = Robolectric.buildActivity(Verifyy::class.java).setup().get()
        VolleySingleton.globalVar = "1111"
        repeat(17) { locked.findViewById<EditText>(R.id.VerCodeIn).setText(if (it % 2 == 0) "0000" else "2222") }
        assertFalse(locked.findViewById<EditText>(R.id.VerCodeIn).isEnabled || locked.findViewById<Button>(R.id.VerVoroodBtn).isEnabled)
        assertEquals("تعداد خطا بیش از حد مجاز شد.", Host.text(locked.window.decorView, R.id.wrongg))

        val resend = locked.findViewById<TextView>(R.id.VerErsal)
        assertFalse(resend.isEnabled)
        // Moving the main looper on by 61 seconds lets the resend countdown end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(resend.isEnabled)
        resend.performClick()
        follow(SignIn::class.java)
    }

    @Test
    fun welcomeOpensProfile() {
        Host.signUp(Host.newPhone()).findViewById<Button>(R.id.verVoroodBtn2).performClick()
        follow(Profilee::class.java)
    }
}
