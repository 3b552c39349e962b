/*
 * Runs the screen that manages a group of up to four member slots, each driven by a phone field
 * and a button. One request-state string per slot is held in a Ref, handed to ShowTable, and read
 * by that slot's click handler. onCreate fetches the group status once and then builds the
 * request, unrequest and delete handlers, each given that fetcher. Each slot button sends the call
 * its state selects, then disables itself and shows a spinner. Deleting the whole group is only
 * allowed once every member id is at most one character long.
 */
package com.tv1.MosabegheIran

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.showProgress
import java.math.BigInteger
import java.security.MessageDigest
import kotlin.jvm.internal.Ref

class GroupEdit : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // supportActionBar is null when the theme has no action bar, so the !! throws and the
        // catch lets the screen continue without one.
        try { this.supportActionBar!!.hide() } catch (e: NullPointerException) {}
        setContentView(R.layout.activity_group_edit)
        title = "مدیریت گروه"
        // Request state of each member slot, shared by reference with the slot handlers
        val s1 = Ref.ObjectRef<String>()
        s1.element = "Request"
        val s2 = Ref.ObjectRef<String>()
        s2.element = "Request"
        val s3 = Ref.ObjectRef<String>()
        s3.element = "Request"
        val s4 = Ref.ObjectRef<String>()
        s4.element = "Request"

        findViewById<TextView>(R.id.sargorooh).text=VolleySingleton.phoneeNumberr

        // ShowTable receives all four slot states, so the states and the table are tied together
        // before any fetch runs.
        val showTable = ShowTable(this,s1,s2,s3, s4)

        val fetchGroupStatus = FetchGroupStatus(this,showTable)
        // The status is fetched once here, before the slot handlers are built on top of it.
        fetchGroupStatus.invoke()

        // Each slot handler is given the same fetcher instance rather than a new one.
        val requestParticipant = RequestParticipant(this,fetchGroupStatus)
        val unrequestParticipant = UnrequestParticipant(this,fetchGroupStatus)
        val deleteParticipant = DeleteParticipant(this,fetchGroupStatus)

        // DeleteGroup is given only the activity, not the fetcher.
        val deleteGroup = DeleteGroup(this)

        // Slot 1 uses the same three handlers as the other slots, wrapped in RequestClickListener.
        findViewById<Button>(R.id.phoneReq1).setOnClickListener(RequestClickListener(this,s1,requestParticipant,unrequestParticipant,deleteParticipant))

        findViewById<Button>(R.id.phoneReq2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {


                // The slot's state picks the call: "Request" goes to requestParticipant,
                // "unRequested" to unrequestParticipant, "delete" to deleteParticipant. Any other
                // value sends nothing, but the button below is still disabled.
                if (s2.element=="Request"){
                    requestParticipant.invoke(findViewById<EditText>(R.id.phone2).text.toString(),"2")

                }



                else if (s2.element=="unRequested"){
                    unrequestParticipant.invoke(findViewById<EditText>(R.id.phone2).text.toString(),"2")


                }
                else if (s2.element=="delete"){

                    deleteParticipant.invoke(findViewById<EditText>(R.id.phone2).text.toString(),"2")

                }

                // The button is disabled before the spinner starts, so a second tap cannot send a
                // duplicate call while the first is pending. Nothing in this file enables it
                // again.
                findViewById<Button>(R.id.phoneReq2).isEnabled=false
                findViewById<Button>(R.id.phoneReq2).isClickable=false
                // The button is bound to the activity before showProgress, as the progress-button
                // library expects.
                this@GroupEdit.bindProgressButton(findViewById<Button>(R.id.phoneReq2))
                findViewById<Button>(R.id.phoneReq2).showProgress { }
            }


        })
        // Same dispatch as slot 2, using phone3 and slot number "3".
        findViewById<Button>(R.id.phoneReq3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                if (s3.element=="Request"){
                    requestParticipant.invoke(findViewById<EditText>(R.id.phone3).text.toString(),"3")

                }



                else if (s3.element=="unRequested"){
                    unrequestParticipant.invoke(findViewById<EditText>(R.id.phone3).text.toString(),"3")


                }
                else if (s3.element=="delete"){

                    deleteParticipant.invoke(findViewById<EditText>(R.id.phone3).text.toString(),"3")

                }
                findViewById<Button>(R.id.phoneReq3).isEnabled=false
                findViewById<Button>(R.id.phoneReq3).isClickable=false
                this@GroupEdit.bindProgressButton(findViewById<Button>(R.id.phoneReq3))
                findViewById<Button>(R.id.phoneReq3).showProgress { }
            }


        })
        // Same dispatch as slot 2, using phone4 and slot number "4".
        findViewById<Button>(R.id.phoneReq4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                if (s4.element=="Request"){
                    requestParticipant.invoke(findViewById<EditText>(R.id.phone4).text.toString(),"4")

                }



                else if (s4.element=="unRequested"){
                    unrequestParticipant.invoke(findViewById<EditText>(R.id.phone4).text.toString(),"4")


                }
                else if (s4.element=="delete"){

                    deleteParticipant.invoke(findViewById<EditText>(R.id.phone4).text.toString(),"4")

                }
                findViewById<Button>(R.id.phoneReq4).isEnabled=false
                findViewById<Button>(R.id.phoneReq4).isClickable=false
                this@GroupEdit.bindProgressButton(findViewById<Button>(R.id.phoneReq4))
                findViewById<Button>(R.id.phoneReq4).showProgress { }

            }


        })

        findViewById<Button>(R.id.hazff).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Log.d("MyApp","s0")
                // A length of 0 or 1 counts as an empty slot. For example, p1id "" and p2id "57"
                // fail the test, so the toast is shown and no delete is sent.
                if ((VolleySingleton.p1id.length<=1) && (VolleySingleton.p2id.length<=1) && (VolleySingleton.p3id.length<=1) && (VolleySingleton.p4id.length<=1)){
                    findViewById<Button>(R.id.hazff).isEnabled=false
                    findViewById<Button>(R.id.hazff).isClickable=false
                    Log.d("MyApp","s2")
                    this@GroupEdit.bindProgressButton(findViewById<Button>(R.id.hazff))
                    findViewById<Button>(R.id.hazff).showProgress { }
                    Log.d("MyApp","s3")
                    deleteGroup.invoke()

                } else {
                    // The message tells the user that all group members must be removed before the
                    // group can be deleted.
                    Toast.makeText(applicationContext,"قبل از حذف گروه باید تمامی اعضای گروه را حذف کنید.",Toast.LENGTH_LONG).show()
                    Log.d("MyApp","s1")

                }

            }


        })

    }
    /**
     * hashkon returns the MD5 of the input's UTF-8 bytes as 32 uppercase hex characters.
     * BigInteger with signum 1 reads the digest as positive, so no minus sign appears.
     * toString(16) drops leading zero digits, which padStart puts back. For example, a digest
     * starting with byte 0x0A gives 31 characters, which are padded to "0A…" before uppercasing.
     */
    fun hashkon (input: String):String{
        val md = MessageDigest.getInstance("MD5")
        return BigInteger(1, md.digest(input.toByteArray())).toString(16).padStart(32, '0').uppercase()

    }}
