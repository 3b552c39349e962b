/*
 * Click handler for row 1 of the group edit screen. It reads the text typed in phone1 and passes
 * it, with row "1", to one of three request objects chosen by the current value of req1. It then
 * disables phoneReq1 and shows a white progress spinner on it. Of those objects, DeleteParticipant
 * re-enables the button and hides the spinner in its Volley callbacks.
 */
package com.tv1.MosabegheIran

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.showProgress

import kotlin.jvm.internal.Ref

// Handles the first row's button according to its current state in req1.
class RequestClickListener (private val edit: GroupEdit,private val req1: Ref.ObjectRef<String>,private val requestParticipant: RequestParticipant,private val unrequestParticipant:  UnrequestParticipant,private val deleteParticipant: DeleteParticipant): View.OnClickListener{
    override fun onClick(view: View?) {
        // req1 is a shared reference read at click time, so its latest value picks the action. Any
        // other value sends no request but still runs the disabling steps below.
        if(req1.element == "Request"){
            requestParticipant(edit.findViewById<EditText>(R.id.phone1).text.toString(),"1")
        }else if(req1.element == "unRequested"){
            unrequestParticipant(edit.findViewById<EditText>(R.id.phone1).text.toString(),"1")
        }else if(req1.element == "delete"){
            deleteParticipant(edit.findViewById<EditText>(R.id.phone1).text.toString(),"1")
        }
        edit.findViewById<Button>(R.id.phoneReq1).isEnabled = false
        edit.findViewById<Button>(R.id.phoneReq1).isClickable = false
        // bindProgressButton ties the button to the activity's lifecycle, which the progressbutton
        // library needs before showProgress is used.
        edit.bindProgressButton(edit.findViewById<Button>(R.id.phoneReq1))
        edit.findViewById<Button>(R.id.phoneReq1).showProgress {
            progressColor = Color.WHITE
        }
    }
}
