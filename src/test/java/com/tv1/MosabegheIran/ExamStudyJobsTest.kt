/*
 * Robolectric tests of Tapkon's exam and study tabs, run against ContestServer. tab() gives each
 * scenario a fresh signed-in phone, and nextQuestion() and choose() click only after waiting for
 * the screen to enable the control. Every wait idles the main looper so Volley answers and timers
 * get delivered. The exam is switched on through ContestServer.settings, which outlives a single
 * test, so exam() turns it back off in finally and examClosed() relies on the off state.
 */
package com.tv1.MosabegheIran

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tv1.MosabegheIran.Host.idleUntil
import com.tv1.MosabegheIran.Host.shownFragment
import com.tv1.MosabegheIran.Host.text
import com.tv1.MosabegheIran.Host.toastSays
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ContestServer

@RunWith(RobolectricTestRunner::class)
class ExamStudyJobsTest {
    /**
     * Index 0 to 3 picks one of the four answer views; choices[2] is the third, the right answer
     * to the first question.
     */
    private val choices = intArrayOf(R.id.j1txt, R.id.j2txt, R.id.j3txt, R.id.j4txt)

    // A new phone signs in and opens one of Tapkon's tabs
    private fun tab(tab: Int): View {
        // A new phone per call means no earlier answers count for it, which is why each phone's
        // first right answer scores "1".
        Host.signUp(Host.newPhone())
        val tapkon = Host.signIn()
        tapkon.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = tab
        shadowOf(getMainLooper()).idle()
        return tapkon.shownFragment()!!.requireView()
    }

    private fun View.nextQuestion(question: String) {
        idleUntil("question button") { findViewById<Button>(R.id.nexQa).isEnabled }
        findViewById<Button>(R.id.nexQa).performClick()
        // Also waiting on the first choice being enabled keeps choose() from clicking before the
        // new question is live.
        idleUntil(question) { text(this, R.id.soaltxt) == question && findViewById<View>(R.id.j1txt).isEnabled }
    }

    // Chooses an answer and returns the drawable that marks it, once the new score is shown
    private fun View.choose(choice: Int, score: String): Int {
        findViewById<TextView>(choices[choice]).performClick()
        // The status text is the same for every answer, right or wrong, so the score check right
        // after it is what tells them apart.
        idleUntil("score $score") { text(this, R.id.statuss) == "پاسخ شما ثبت شد." }
        assertEquals(score, text(this, R.id.emtiaz))
        // createdFromResId names the drawable the app set as the chosen view's background, e.g.
        // soalback2 for a right answer and red for a wrong one.
        return shadowOf(findViewById<View>(choices[choice]).background).createdFromResId
    }

    @Test
    fun examClosed() {
        val page = tab(R.id.navigation_azmoon)
        idleUntil("exam status") { text(page, R.id.statuss) == "در حال حاضر آزمون فعالی وجود ندارد." }
        // With the setting at its default no exam runs, so the next-question button must stay
        // disabled.
        assertFalse(page.findViewById<Button>(R.id.nexQa).isEnabled)
    }

    @Test
    fun exam() {
        ContestServer.settings["azmoon"] = "true"
        try {
            // The first phone answers both questions before the second phone starts, so the first
            // phone already holds score 2 when the second reaches score 1 and is shown rank "2".
            val leader = tab(R.id.navigation_azmoon)
            leader.nextQuestion("خلیج فارس در کدام سمت ایران است؟")
            leader.choose(2, "1")
            leader.nextQuestion("دریای خزر در کدام سمت ایران است؟")
            leader.choose(0, "2")

            val page = tab(R.id.navigation_azmoon)
            page.nextQuestion("خلیج فارس در کدام سمت ایران است؟")
            assertEquals(listOf("شمال", "شرق", "جنوب", "غرب"), choices.map { text(page, it) })
            // Five seconds of looper time pass while the question is open; the bar must then read
            // between 60 and 70.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
            assertTrue(page.findViewById<ProgressBar>(R.id.pBar).progress in 60..70)
            assertEquals(R.drawable.soalback2, page.choose(2, "1"))
            assertEquals("2", text(page, R.id.rotbeh))

            page.nextQuestion("دریای خزر در کدام سمت ایران است؟")
            // Choice 3 is wrong here: the view turns red and the score stays at "1".
            assertEquals(R.drawable.red, page.choose(3, "1"))

            page.nextQuestion("حافظ در کدام شهر آرمیده است؟")
            // Sixteen looper seconds without an answer lock all four choices and bring the time-up
            // toast.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(16))
            assertTrue(choices.none { page.findViewById<View>(it).isEnabled })
            toastSays("زمان تمام شد")

            page.findViewById<Button>(R.id.nexQa).performClick()
            // All three questions have been shown, so the next press reports that every question
            // was answered.
            idleUntil("end of questions") { text(page, R.id.statuss) == "شما به تمامی سوالات آزمون خود پاسخ داده اید." }

            // The exam screen closes while a question's clock runs, or while an answer is on its way
            for (answered in listOf(false, true)) {
                Host.signUp(Host.newPhone())
                // Built directly rather than through signIn() so the test holds the controller it
                // needs to destroy.
                val tapkon = Robolectric.buildActivity(Tapkon::class.java).setup()
                tapkon.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_azmoon
                shadowOf(getMainLooper()).idle()
                val away = tapkon.get().shownFragment()!!.requireView()
                away.nextQuestion("خلیج فارس در کدام سمت ایران است؟")
                if (answered) away.findViewById<TextView>(choices[0]).performClick()
                tapkon.destroy()
                // Real time for the background request to finish, then sixteen looper seconds for
                // any pending timer or answer to run after the destroy.
                Thread.sleep(300)
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(16))
            }
        } finally {
            ContestServer.settings["azmoon"] = "false"
        }
    }

    @Test
    fun study() {
        val page = tab(R.id.navigation_motalee)
        // Question n is ready once its counter reads n of 3 and the next button is enabled again.
        fun shows(n: Int) = idleUntil("question $n") { text(page, R.id.textView10) == "سوال شماره $n از 3" && page.findViewById<View>(R.id.nexQ).isEnabled }
        fun press(button: Int) = page.findViewById<Button>(button).performClick()
        shows(1)
        assertEquals("پایتخت ایران کدام شهر است؟", text(page, R.id.textView9))
        assertEquals(listOf("تهران", "اصفهان", "شیراز", "تبریز"), listOf(R.id.textView13, R.id.j2, R.id.j3, R.id.j4).map { text(page, it) })
        // Previous on question 1 must not go below it: the next press lands on 2.
        press(R.id.preQ)
        press(R.id.nexQ)
        shows(2)
        press(R.id.preQ)
        shows(1)
        press(R.id.nexQ)
        shows(2)
        press(R.id.nexQ)
        shows(3)
        // Next on the last question keeps question 3.
        press(R.id.nexQ)
        shows(3)
        assertEquals("بزرگترین استان ایران کدام است؟", text(page, R.id.textView9))

        page.findViewById<EditText>(R.id.pareshNumber).setText("2")
        // Jumps to question 2 through the number field.
        press(R.id.paresh)
        shows(2)
        // With the server stopped, a next press must toast no internet and stay put; after the
        // restart the same press moves from 2 to 3.
        ContestServer.stop()
        press(R.id.nexQ)
        toastSays("عدم دسترسی به اینترنت")
        ContestServer.start()
        press(R.id.nexQ)
        shows(3)
        page.findViewById<EditText>(R.id.pareshNumber).setText("9")
        // 9 is above the total of 3, so a toast names the total and question 3 stays.
        press(R.id.paresh)
        toastSays("فعلا مجموع سوالات موجود 3 عدد است. ")
        shows(3)
        page.findViewById<EditText>(R.id.pareshNumber).setText("")
        // An empty field gets its own toast asking for a question number.
        press(R.id.paresh)
        toastSays("ابتدا شماره سوال را وارد کنید!")
    }
}
