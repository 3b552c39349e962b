/*
 * Shows one study question at a time with its four answers, fetched by POSTing to a quiz server.
 * The next, previous and jump buttons all go through the local show function. It moves soalNumber
 * first and sends a request signed with an MD5 hash of that number and the phone number. It then
 * either displays the reply and records the number in soalShown, or rolls soalNumber back to
 * soalShown. soalTotal starts at 1 and is replaced by the server's count on each good reply, so
 * the button bounds follow the server, and pending requests are tagged with the fragment so they
 * can be cancelled when its view goes away.
 */
package com.tv1.MosabegheIran.ui.motalee

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import com.tv1.MosabegheIran.R
import com.tv1.MosabegheIran.VolleySingleton
import com.tv1.MosabegheIran.ui.gorooh.goroohViewModel

import java.math.BigInteger
import java.security.MessageDigest

import kotlinx.android.synthetic.main.motalee.view.*

import org.json.JSONException
import org.json.JSONObject

class Motalee : Fragment() {

    private lateinit var viewModel: goroohViewModel
    /**
     * Number of the question being requested. It changes before the request goes out, so while a
     * request is pending it can differ from the question on screen.
     */
    var soalNumber:Int=0
    val url = "http://quiz.example/users/study"
    /**
     * One object is reused by every request, and each call of show overwrites the same keys v2 to
     * v6 before sending.
     */
    val jsonobj: JSONObject = JSONObject()
    var rand1=2
    var rand2=1
    /**
     * Computed once from the starting values, 2 + 17 - 1 = 18. It stays 18 even if rand1 or rand2
     * change later.
     */
    var adad=rand1+17-rand2
    /**
     * Starts at 1 so the first check in onCreateView (0 < 1) loads question 1. It is replaced by
     * totalqueue from each ok reply.
     */
    var soalTotal=1
    // The question on screen, which soalNumber goes back to when a request fails
    var soalShown=0
    val shomareh=VolleySingleton.phoneeNumberr
    /**
     * Set to 1 only when the jump button starts a load, so whichever listener answers also
     * restores that button's label and then resets the flag.
     */
    var emall=0
    var makehashh=""



    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.motalee, container, false)

        root.textView10.text = "سوال شماره " + soalNumber + " از " + soalTotal

        // Loads the next ("badi") or previous question from the server
        fun show(tag:String) {

            // Both buttons stay off until a listener turns them back on, so a second click cannot
            // move soalNumber while a request is in flight.
            root.nexQ.isEnabled = false

            root.nexQ.isClickable = false

            root.preQ.isEnabled = false

            root.preQ.isClickable = false


            bindProgressButton(root.nexQ)
            if (tag == "badi") {
                root.nexQ.showProgress {
                    progressColor = Color.WHITE
                }
                soalNumber += 1
            } else {
                root.preQ.showProgress {
                    progressColor = Color.WHITE
                    soalNumber -= 1
                }
            }
            // The hash is taken after soalNumber moves, so it covers the number being asked for.
            // With adad 18 and soalNumber 3, the input is "18park", the phone number, "a" and "3"
            // joined.
            makehashh= hashkon((adad.toString()+"park"+ shomareh +"a"+soalNumber.toString()))
            jsonobj.put("v2",makehashh)
            jsonobj.put("v3",rand1)
            jsonobj.put("v4",rand2)
            jsonobj.put("v5",shomareh)
            jsonobj.put("v6",soalNumber)

            Log.d("MyApp", ">> "+makehashh.toString())
            Log.d("MyApp", ">> "+rand1.toString())
            Log.d("MyApp", ">> "+rand2.toString())
            Log.d("MyApp", ">> "+shomareh.toString())
            Log.d("MyApp", ">> "+soalNumber.toString())



            // Tagging the request with this fragment is what lets onDestroyView cancel it.
            VolleySingleton.instance!!
                    .addToRequestQueue(
                            JsonObjectRequest(
                                    Request.Method.POST, url,jsonobj,
                                    Response.Listener { response ->
                                        if (tag == "badi") {
                                            root.nexQ.hideProgress("سوال بعد")
                                        } else
                                            root.preQ.hideProgress("سوال قبل")
                                        if (emall == 1) {
                                            root.paresh.hideProgress("اعمال")
                                            emall = 0
                                        }

                                        root.nexQ.isClickable = true
                                        root.nexQ.isEnabled = true
                                        root.preQ.isClickable = true
                                        root.preQ.isEnabled = true

                                        Log.d("MyApp", ">> "+response.toString())
                                        try {
                                            // Only a Message of ok updates the screen. Any other
                                            // value rolls soalNumber back and leaves the previous
                                            // question shown.
                                            if (response.getString("Message").toString()=="ok") {
                                                // The copy in VolleySingleton is written only here,
                                                // after a good reply.
                                                VolleySingleton.soalNumberr=soalNumber
                                                root.textView10.text = "سوال شماره " + soalNumber +" از "+ soalTotal
                                                root.textView9.text =
                                                    response.getString("soal").replace("\r\n", "")
                                                root.textView13.text=
                                                        response.getString("javab").replace("\r\n", "")
                                                root.j2.text =
                                                        response.getString("javab2").replace("\r\n", "")
                                                root.j3.text =
                                                        response.getString("javab3").replace("\r\n", "")
                                                root.j4.text =
                                                        response.getString("javab4").replace("\r\n", "")

                                                // Read before the second label update so the counter
                                                // shows the server's total. For example, question 4
                                                // with totalqueue 12 reads as question 4 of 12.
                                                soalTotal =Integer.parseInt(response.getString("totalqueue").replace("\r\n", ""))

                                                root.textView10.text = "سوال شماره " + soalNumber + " از " + soalTotal
                                                soalShown=soalNumber
                                            } else {
                                                soalNumber=soalShown
                                                Toast.makeText(activity,
                                                    "مشکلی پیش آمده",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            }



                                        } catch (e: JSONException) {
                                            // A missing field makes getString throw JSONException,
                                            // and the number is restored the same way as for a
                                            // refused reply.
                                            soalNumber=soalShown
                                            Toast.makeText(activity, "مشکل در ارتباط با سرور", Toast.LENGTH_LONG).show()
                                        }
                                    },
                                    Response.ErrorListener { error ->
                                        Log.d("MyApp",error.toString())
                                        // Network or HTTP failures restore the number first, then
                                        // undo the same button states that the success path does.
                                        soalNumber=soalShown
                                        if (tag == "badi") {
                                            root.nexQ.hideProgress("سوال بعد")

                                        } else
                                            root.preQ.hideProgress("سوال قبل")
                                        if (emall == 1) {
                                            root.paresh.hideProgress("اعمال")
                                            emall = 0
                                        }
                                        root.nexQ.isClickable = true
                                        root.nexQ.isEnabled = true
                                        root.preQ.isClickable = true
                                        root.preQ.isEnabled = true

                                        Toast.makeText(activity, "عدم دسترسی به اینترنت", Toast.LENGTH_LONG)
                                                .show()

                                    }

                            ), this
                    )

        }
        // On first display soalNumber is 0 and soalTotal is 1, so this loads question 1. The qabli
        // branch runs only if the fragment's fields already hold a number at or past the total, as
        // when the view is created again for the same instance.
        if(soalNumber < soalTotal) {
            show("badi")

        } else if(soalNumber>1){
            show("qabli")

        }


        root.nexQ.setOnClickListener {

            // These guards keep the number within 1..soalTotal, since show itself moves it without
            // checking.
            if(soalNumber < soalTotal) {
                show("badi")
            }
        }
        root.preQ.setOnClickListener {

            if(soalNumber>1){
                show("qabli")

            }
        }

        root.paresh.setOnClickListener {
            if (root.pareshNumber.text.toString() != "") {
                // One less than the entered number, since show("badi") increments it
                soalNumber=(root.pareshNumber.text.toString()).toInt() - 1
                // Entering 15 with soalTotal 10 gives 14, which is clamped to 9, so the increment
                // in show loads question 10. Entering 5 gives 4 and loads question 5.
                if(soalNumber>=soalTotal) {
                    soalNumber=soalTotal-1
                    Toast.makeText(activity, "فعلا مجموع سوالات موجود "+soalTotal+" عدد است. ", Toast.LENGTH_SHORT).show()
                }
                root.pareshNumber.clearFocus()
                bindProgressButton(root.nexQ)
                root.paresh.showProgress {
                    progressColor = Color.WHITE
                    // emall is set before show runs so that the reply knows to reset this button.
                    emall = 1
                    show("badi")
                }


            } else
                Toast.makeText(activity, "ابتدا شماره سوال را وارد کنید!", Toast.LENGTH_SHORT).show()
        }
        return root
    }

    // Answers that come after the view is gone have nothing to show on
    override fun onDestroyView() {
        super.onDestroyView()
        // The same fragment instance was the tag on every request, so this drops all of its
        // pending loads.
        VolleySingleton.instance!!.cancelPendingRequests(this)
    }

    // MD5 of the input as 32 uppercase hex digits
    fun hashkon(input: String):String {
        val md=MessageDigest.getInstance("MD5")
        // BigInteger(1, …) reads the digest as a positive number, and toString(16) drops leading
        // zeros, which padStart puts back. A digest starting with byte 0x0A would otherwise give
        // only 31 digits.
        return BigInteger(1,md.digest(input.toByteArray())).toString(16).padStart(32,'0').uppercase()
    }


}
