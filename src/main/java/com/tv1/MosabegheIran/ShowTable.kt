/*
 * Redraws the four member rows of the GroupEdit screen from the ids and statuses stored in
 * VolleySingleton. For each row it also records, in the matching ObjectRef, which action the row's
 * button should take next. Every row is first reset to an editable field with a black button. Each
 * status then either locks the field and turns the button red, or leaves the row open for a new
 * request. It touches views, so it must run on the UI thread, which is where Volley delivers
 * response callbacks by default.
 */
package com.tv1.MosabegheIran

import android.graphics.Color
import android.widget.Button
import android.widget.EditText
import kotlin.jvm.internal.Ref

/**
 * The four holders are passed by reference, so writes to element here are seen by anyone else
 * holding the same ObjectRef; req1 pairs with slot 1, and so on through req4 with slot 4.
 */
class ShowTable(
    private val groupEdit: GroupEdit,
    private val req1: Ref.ObjectRef<String>,
    private val req2: Ref.ObjectRef<String>,
    private val req3: Ref.ObjectRef<String>,
    private val req4: Ref.ObjectRef<String>
) : Function0<Unit> {
    override fun invoke() {
        // Set phone numbers into EditText fields
        groupEdit.findViewById<EditText>(R.id.phone1).setText(VolleySingleton.p1id)
        groupEdit.findViewById<EditText>(R.id.phone2).setText(VolleySingleton.p2id)
        groupEdit.findViewById<EditText>(R.id.phone3).setText(VolleySingleton.p3id)
        groupEdit.findViewById<EditText>(R.id.phone4).setText(VolleySingleton.p4id)

        // This reset to black and enabled is needed because the fallback branches below set
        // neither colour nor isEnabled; without it, a row that was accepted on an earlier redraw
        // would stay red and locked after its status changes.
        groupEdit.findViewById<Button>(R.id.phoneReq1).setTextColor(Color.BLACK)
        groupEdit.findViewById<Button>(R.id.phoneReq2).setTextColor(Color.BLACK)
        groupEdit.findViewById<Button>(R.id.phoneReq3).setTextColor(Color.BLACK)
        groupEdit.findViewById<Button>(R.id.phoneReq4).setTextColor(Color.BLACK)


        groupEdit.findViewById<EditText>(R.id.phone1).isClickable = true
        groupEdit.findViewById<EditText>(R.id.phone1).isEnabled = true
        groupEdit.findViewById<EditText>(R.id.phone2).isClickable = true
        groupEdit.findViewById<EditText>(R.id.phone2).isEnabled = true
        groupEdit.findViewById<EditText>(R.id.phone3).isClickable = true
        groupEdit.findViewById<EditText>(R.id.phone3).isEnabled = true
        groupEdit.findViewById<EditText>(R.id.phone4).isClickable = true
        groupEdit.findViewById<EditText>(R.id.phone4).isEnabled = true



        // Handle p1 status
        if (VolleySingleton.p1status == "accepted") {
            // Statuses are compared as exact, case-sensitive strings; anything other than accepted
            // or requested, including an empty status, falls to the open branch.
            groupEdit.findViewById<Button>(R.id.phoneReq1).text = "حذف"
            groupEdit.findViewById<Button>(R.id.phoneReq1).setTextColor(Color.RED)
            groupEdit.findViewById<EditText>(R.id.phone1).isClickable = false
            groupEdit.findViewById<EditText>(R.id.phone1).isEnabled = false
            // An accepted member gets the action delete, while a pending one below gets
            // unRequested; both show the same red label and locked field, so only this stored
            // value tells them apart.
            req1.element = "delete"
        } else if (VolleySingleton.p1status == "requested") {
            groupEdit.findViewById<Button>(R.id.phoneReq1).text = "حذف"
            groupEdit.findViewById<Button>(R.id.phoneReq1).setTextColor(Color.RED)
            groupEdit.findViewById<EditText>(R.id.phone1).isClickable = false
            groupEdit.findViewById<EditText>(R.id.phone1).isEnabled = false
            // Example: a p1status of requested leaves phone1 disabled with a red button and sets
            // req1 to unRequested.
            req1.element = "unRequested"
        } else {
            // This branch sets only isClickable, so the field stays enabled solely because of the
            // reset above, and the button offers a new request.
            groupEdit.findViewById<Button>(R.id.phoneReq1).text = "ثبت درخواست"
            groupEdit.findViewById<EditText>(R.id.phone1).isClickable = true
            req1.element = "Request"
        }

        // Handle p2 status
        if (VolleySingleton.p2status == "accepted") {
            groupEdit.findViewById<Button>(R.id.phoneReq2).text = "حذف"
            groupEdit.findViewById<Button>(R.id.phoneReq2).setTextColor(Color.RED)
            groupEdit.findViewById<EditText>(R.id.phone2).isClickable = false
            groupEdit.findViewById<EditText>(R.id.phone2).isEnabled = false
            // Slots 2 to 4 repeat slot 1's rules exactly, each with its own views and holder, so
            // any change to one branch must be copied to all four.
            req2.element = "delete"
        } else if (VolleySingleton.p2status == "requested") {
            groupEdit.findViewById<Button>(R.id.phoneReq2).text = "حذف"
            groupEdit.findViewById<Button>(R.id.phoneReq2).setTextColor(Color.RED)
            groupEdit.findViewById<EditText>(R.id.phone2).isClickable = false
            groupEdit.findViewById<EditText>(R.id.phone2).isEnabled = false
            req2.element = "unRequested"
        } else {
            groupEdit.findViewById<Button>(R.id.phoneReq2).text = "ثبت درخواست"
            groupEdit.findViewById<EditText>(R.id.phone2).isClickable = true
            req2.element = "Request"
        }

        // Handle p3 status
        if (VolleySingleton.p3status == "accepted") {
            groupEdit.findViewById<Button>(R.id.phoneReq3).text = "حذف"
            groupEdit.findViewById<Button>(R.id.phoneReq3).setTextColor(Color.RED)
            groupEdit.findViewById<EditText>(R.id.phone3).isClickable = false
            groupEdit.findViewById<EditText>(R.id.phone3).isEnabled = false
            req3.element = "delete"
        } else if (VolleySingleton.p3status == "requested") {
            groupEdit.findViewById<Button>(R.id.phoneReq3).text = "حذف"
            groupEdit.findViewById<Button>(R.id.phoneReq3).setTextColor(Color.RED)
            groupEdit.findViewById<EditText>(R.id.phone3).isClickable = false
            groupEdit.findViewById<EditText>(R.id.phone3).isEnabled = false
            req3.element = "unRequested"
        } else {
            groupEdit.findViewById<Button>(R.id.phoneReq3).text = "ثبت درخواست"
            groupEdit.findViewById<EditText>(R.id.phone3).isClickable = true
            req3.element = "Request"
        }

        // Handle p4 status
        if (VolleySingleton.p4status == "accepted") {
            groupEdit.findViewById<Button>(R.id.phoneReq4).text = "حذف"
            groupEdit.findViewById<Button>(R.id.phoneReq4).setTextColor(Color.RED)
            groupEdit.findViewById<EditText>(R.id.phone4).isClickable = false
            groupEdit.findViewById<EditText>(R.id.phone4).isEnabled = false
            req4.element = "delete"
        } else if (VolleySingleton.p4status == "requested") {
            groupEdit.findViewById<Button>(R.id.phoneReq4).text = "حذف"
            groupEdit.findViewById<Button>(R.id.phoneReq4).setTextColor(Color.RED)
            groupEdit.findViewById<EditText>(R.id.phone4).isClickable = false
            groupEdit.findViewById<EditText>(R.id.phone4).isEnabled = false
            req4.element = "unRequested"
        } else {
            groupEdit.findViewById<Button>(R.id.phoneReq4).text = "ثبت درخواست"
            groupEdit.findViewById<EditText>(R.id.phone4).isClickable = true
            // By this point each holder contains one of delete, unRequested or Request, since
            // every branch overwrites its previous value.
            req4.element = "Request"
        }

    }
}
