/*
 * Robolectric tests of the group tab and the GroupEdit screen, using several phones against
 * ContestServer. Phones are signed up before anyone invites them, since the server answers an
 * unknown number with the not-registered result. groupPage() signs a phone in and waits for its
 * status, and groupEdit() opens the edit screen from that page. press() types a phone into a slot,
 * clicks its button and waits for the toast. Slots 0 to 3 index fields and buttons in parallel,
 * and the buttons are the same phoneReq ones that RequestParticipant and UnrequestParticipant
 * restore.
 */
package com.tv1.MosabegheIran

import android.graphics.Color
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.tv1.MosabegheIran.Host.follow
import com.tv1.MosabegheIran.Host.shownFragment
import com.tv1.MosabegheIran.Host.text
import com.tv1.MosabegheIran.Host.toastSays
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.ContestServer

@RunWith(RobolectricTestRunner::class)
class GroupJobsTest {
    private val fields = intArrayOf(R.id.phone1, R.id.phone2, R.id.phone3, R.id.phone4)
    private val buttons = intArrayOf(R.id.phoneReq1, R.id.phoneReq2, R.id.phoneReq3, R.id.phoneReq4)

    // The phone signs in, and its group page shows the server's answer
    private fun groupPage(phone: String): View {
        Host.signUp(phone)
        // Signing in shows the group tab without selecting it, so no tab is picked here.
        val page = Host.signIn().shownFragment()!!.requireView()
        Host.idleUntil("group status") { page.findViewById<View>(R.id.statuss).visibility == View.VISIBLE }
        return page
    }

    private fun groupEdit(page: View, button: String): GroupEdit {
        assertEquals(button, text(page, R.id.groupShow))
        page.findViewById<Button>(R.id.groupShow).performClick()
        return follow(GroupEdit::class.java)
    }

    private fun GroupEdit.press(slot: Int, phone: String?, toast: String) {
        // A null phone leaves the slot's field as it is, for pressing the button of a slot already
        // taken.
        phone?.let { findViewById<EditText>(fields[slot]).setText(it) }
        // Clearing old toasts keeps toastSays from matching an earlier identical one, as when two
        // invites in a row both succeed.
        ShadowToast.reset()
        findViewById<Button>(buttons[slot]).performClick()
        toastSays(toast)
    }

    private fun GroupEdit.slotTaken(slot: Int): Boolean {
        val button = findViewById<Button>(buttons[slot])
        // A slot counts as taken only when all three hold: the button reads "حذف", its text is red
        // and the phone field is locked.
        return button.text == "حذف" && button.currentTextColor == Color.RED && !findViewById<EditText>(fields[slot]).isEnabled
    }

    @Test
    fun groupPage() {
        val (leader, member, refuser) = List(3) { Host.newPhone() }
        // Member and refuser are registered first, and groupPage() below signs up the leader.
        Host.signUp(member)
        Host.signUp(refuser)
        var page = groupPage(leader)
        assertTrue(text(page, R.id.statuss).startsWith("شما در هیچ گروهی قرار ندارید."))
        val edit = groupEdit(page, "تشکیل گروه")
        edit.press(0, member, "درخواست با موفقیت ارسال شد.")
        edit.press(1, refuser, "درخواست با موفقیت ارسال شد.")

        page = groupPage(refuser)
        // The invitation names the leader's phone, followed by two spaces.
        assertEquals("فردی با شماره $leader  شمارا به گروه خود دعوت کرده است. آیا درخواست او را می پذیرید؟", text(page, R.id.statuss))
        page.findViewById<Button>(R.id.reqN).performClick()
        toastSays("درخواست لغو شد.")

        page = groupPage(leader)
        val states = listOf(R.id.p1sts, R.id.p2sts, R.id.p3sts).map { text(page, it) }
        // Declining puts slot two in the rejected state, while slot one stays pending and the
        // unused slot three reads unknown.
        assertEquals(listOf("نفر اول: در انتظار تایید", "نفر دوم: درخواست عضویت رد شد", "نفر سوم: نا مشخص"), states)
        // Once invites exist, the leader's button reads "مدیریت گروه" instead of "تشکیل گروه".
        groupEdit(page, "مدیریت گروه")

        page = groupPage(member)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.yesorno).visibility)
        page.findViewById<Button>(R.id.reqY).performClick()
        toastSays("عضویت شما پذیرفته شد.")
        // After accepting, the member's page lists the leader in phone0 and the member in phone1.
        Host.idleUntil("members") { text(page, R.id.phone1) == member }
        assertEquals(leader, text(page, R.id.phone0))

        page.findViewById<Button>(R.id.nexQ2).performClick()
        follow(Profilee::class.java)
    }

    @Test
    fun groupManagement() {
        val (leader, member, other) = List(3) { Host.newPhone() }
        // The group page is closed before the server's answer to "تشکیل گروه" comes
        Host.signUp(Host.newPhone())
        // Built directly so the test can destroy it while the answer is on its way.
        val tapkon = Robolectric.buildActivity(Tapkon::class.java).setup()
        val closed = tapkon.get().shownFragment()!!.requireView()
        Host.idleUntil("group status") { closed.findViewById<View>(R.id.statuss).visibility == View.VISIBLE }
        closed.findViewById<Button>(R.id.groupShow).performClick()
        tapkon.destroy()
        Thread.sleep(300)
        shadowOf(getMainLooper()).idle()
        // The late answer must not open GroupEdit from the destroyed screen, so no activity is
        // queued.
        assertNull(shadowOf(Host.app).nextStartedActivity)

        Host.signUp(member)
        // Opening the edit screen through "تشکیل گروه" is enough to put other in a group of its
        // own, as the refusal at slot 2 shows.
        groupEdit(groupPage(other), "تشکیل گروه")
        var edit = groupEdit(groupPage(leader), "تشکیل گروه")

        // Three invite outcomes in turn: an unregistered number, a phone already in a group, and a
        // registered free phone.
        edit.press(1, Host.newPhone(), "امکان پذیر نیست! فردی با این شماره هنوز ثبت نام نکرده است!")
        edit.press(2, other, "امکان پذیر نیست! این فرد در گروه دیگری قرار دارد.")
        edit.press(0, member, "درخواست با موفقیت ارسال شد.")
        // Wait for the slot to show as taken before pressing its button again.
        Host.idleUntil("invited") { edit.slotTaken(0) }
        edit.press(0, null, "با موفقیت حذف شد")
        Host.idleUntil("withdrawn") { !edit.slotTaken(0) }
        // The freed member can be invited again, here into the last slot.
        edit.press(3, member, "درخواست با موفقیت ارسال شد.")

        groupPage(member).findViewById<Button>(R.id.reqY).performClick()
        toastSays("عضویت شما پذیرفته شد.")
        edit = groupEdit(groupPage(leader), "مدیریت گروه")
        Host.idleUntil("member") { edit.slotTaken(3) }
        edit.findViewById<Button>(R.id.hazff).performClick()
        // Asserted without idling, so the refusal comes straight from the click while a member
        // still holds a slot.
        assertEquals("قبل از حذف گروه باید تمامی اعضای گروه را حذف کنید.", ShadowToast.getTextOfLatestToast())
        edit.press(3, null, "با موفقیت حذف شد")
        Host.idleUntil("removed") { !edit.slotTaken(3) }

        edit.findViewById<Button>(R.id.hazff).performClick()
        // Deleting the now empty group returns to Tapkon with the group-deleted toast.
        follow(Tapkon::class.java)
        assertEquals("گروه شما حذف شد.", ShadowToast.getTextOfLatestToast())
        // These are the group endpoints, including the two posted by RequestParticipant and
        // UnrequestParticipant; none may show up in ContestServer.cleartext.
        val mended = setOf("/users/GroupStatus", "/users/CreateGroup", "/users/RequestAnswer", "/users/Request", "/users/RemoveRequest")
        assertEquals(setOf<String>(), ContestServer.cleartext.intersect(mended))
    }
}
