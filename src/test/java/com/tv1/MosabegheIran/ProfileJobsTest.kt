/*
 * Robolectric tests of the Profilee form: saving and reloading it, the order of its checks, and
 * logging out. profilee() reaches the form as a new phone through welcomee, and fill() sets every
 * field, selects both spinners and submits in one go. Errors and the confirmation both arrive as
 * AlertDialogs, read through Host.dialog(), and spinner position 0 stands for no choice made.
 */
package com.tv1.MosabegheIran

import android.content.Context
import android.os.Looper.getMainLooper
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.tv1.MosabegheIran.Host.app
import com.tv1.MosabegheIran.Host.dialog
import com.tv1.MosabegheIran.Host.follow
import com.tv1.MosabegheIran.Host.message
import com.tv1.MosabegheIran.Host.press
import com.tv1.MosabegheIran.Host.title
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    private fun profilee(): Profilee {
        Host.signUp(Host.newPhone()).findViewById<Button>(R.id.verVoroodBtn2).performClick()
        return follow(Profilee::class.java)
    }

    private fun Profilee.fill(name: String, age: String, sex: Int, education: Int, province: Int) {
        findViewById<EditText>(R.id.editText2).setText(name)
        findViewById<EditText>(R.id.editText).setText(age)
        // A sex of 0 skips the radio click and leaves no sex chosen.
        if (sex != 0) findViewById<RadioButton>(sex).performClick()
        findViewById<Spinner>(R.id.spinner).setSelection(education)
        findViewById<Spinner>(R.id.spinner2).setSelection(province)
        // Idles so the spinners' selection callbacks run before the submit reads them.
        shadowOf(getMainLooper()).idle()
        findViewById<Button>(R.id.Sabtemoshakhasat).performClick()
    }

    @Test
    fun profileIsSavedAndComesBack() {
        val form = profilee()
        // With nothing saved, the form opens with the please-enter toast and an empty name field.
        Host.toastSays("لطفا مشخصات خود را به دقت وارد کنید.")
        assertEquals("", Host.text(form.window.decorView, R.id.editText2))
        form.fill("مریم رضایی", "24", R.id.female, 4, 8)
        // Positive on the confirmation saves the profile and moves on to Tapkon.
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        follow(Tapkon::class.java)

        // A new Profilee for the same login reloads what was saved: name, age, the female button
        // and spinner positions 4 and 8.
        val again = Robolectric.buildActivity(Profilee::class.java).setup().get()
        Host.toastSays("مشخصات شما قبلا ثبت شده است.")
        assertEquals("مریم رضایی", Host.text(again.window.decorView, R.id.editText2))
        assertEquals("24", Host.text(again.window.decorView, R.id.editText))
        assertTrue(again.findViewById<RadioButton>(R.id.female).isChecked)
        assertEquals(4, again.findViewById<Spinner>(R.id.spinner).selectedItemPosition)
        assertEquals(8, again.findViewById<Spinner>(R.id.spinner2).selectedItemPosition)
    }

    @Test
    fun eachCheckStopsTheSubmitInOrder() {
        val form = profilee()
        Host.toastSays("لطفا مشخصات خود را به دقت وارد کنید.")
        // Each step fills correctly only the fields checked before the one it breaks, so the
        // messages prove the order: name, age, sex, education, province.
        val steps = listOf(
            "لطفا نام و نام خانوادگی خود را وارد کنید." to { form.fill("", "30", 0, 1, 1) },
            "لطفا سن خود را به درستی وارد کنید." to { form.fill("علی", "", 0, 1, 1) },
            "لطفا جنسیت خود را انتخاب کنید." to { form.fill("علی", "30", 0, 1, 1) },
            "لطفا تحصیلات خود را انتخاب کنید." to { form.fill("علی", "30", R.id.male, 0, 1) },
            "لطفا استان خود را انتخاب کنید." to { form.fill("علی", "30", R.id.male, 1, 0) }
        )
        for ((message, submit) in steps) {
            submit()
            assertEquals(message, dialog().message())
            // Dismissed before the next step, since dialog() reads only the latest dialog.
            dialog().dismiss()
        }
        form.fill("علی", "30", R.id.male, 1, 1)
        assertEquals("از صحت اطلاعات وارد شده اطمینان دارید؟", dialog().title())
        // Negative keeps the form open with a check-again toast; a fresh Profilee still asks for
        // details, so nothing was saved, and no screen was started.
        dialog().press(AlertDialog.BUTTON_NEGATIVE)
        Host.toastSays("مشخصات را به دقت بررسی کنید.")
        Robolectric.buildActivity(Profilee::class.java).setup()
        Host.toastSays("لطفا مشخصات خود را به دقت وارد کنید.")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun logout() {
        val form = profilee()
        val login = app.getSharedPreferences("mypref", Context.MODE_PRIVATE)
        val phone = login.getString("phoneP", "")
        form.findViewById<Button>(R.id.khorooj).performClick()
        // Negative on the logout dialog changes neither the stored phone nor VolleySingleton's
        // phone.
        dialog().press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(phone, login.getString("phoneP", ""))
        assertEquals(phone, VolleySingleton.phoneeNumberr)
        assertNull(shadowOf(app).nextStartedActivity)

        form.findViewById<Button>(R.id.khorooj).performClick()
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        val signIn = follow(SignIn::class.java)
        // Pairs let one assertion show both values; reading with a null default shows that phoneP
        // and hashP are left as empty strings, not removed.
        assertEquals("" to "", login.getString("phoneP", null) to login.getString("hashP", null))
        assertEquals("" to "", VolleySingleton.phoneeNumberr to VolleySingleton.makeHash)
        assertNotNull(signIn.findViewById(R.id.NumberText))

        // No code was asked for since: the code check takes none
        val verifyy = Robolectric.buildActivity(Verifyy::class.java).setup().get()
        verifyy.findViewById<EditText>(R.id.VerCodeIn).setText("1111")
        // The wrong-code text appears on typing alone, with no button pressed, as in
        // Host.signUp().
        assertEquals("کد وارد شده صحیح نیست.", Host.text(verifyy.window.decorView, R.id.wrongg))
    }
}
