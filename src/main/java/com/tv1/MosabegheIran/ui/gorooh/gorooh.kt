/*
 * Shows the user's group membership and lets them create a group, answer an invitation or open the
 * group editor. Each action is a local closure in onCreateView that sends a signed JSON POST
 * through VolleySingleton and redraws the views from the reply. The closures share three mutable
 * locals, and these decide what the main button does on its next tap. groupstatus runs once when
 * the view is built and again after an invitation answer or a created group. Every request is
 * tagged with the fragment, so onDestroyView can cancel whatever is still pending.
 */
package com.tv1.MosabegheIran.ui.gorooh

import android.content.Intent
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
import com.tv1.MosabegheIran.GroupEdit
import com.tv1.MosabegheIran.Profilee
import com.tv1.MosabegheIran.R
import com.tv1.MosabegheIran.VolleySingleton

import java.math.BigInteger
import java.security.MessageDigest

import kotlinx.android.synthetic.main.gorooh.view.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state in fields; everything lives in the view and in closures created per onCreateView
 * call.
 */
class gorooh : Fragment() {

    private lateinit var viewModel: goroohViewModel


    // Upper-case hex MD5 of the given text, used to sign requests
    private fun hashkon(a :String) : String{
        val md = MessageDigest.getInstance("MD5")
        // BigInteger(1, …) reads the 16-byte digest as a positive number, so no minus sign can
        // appear. %032x left-pads with zeros, because a digest whose first byte is below 0x10
        // would otherwise print only 31 or fewer digits. toUpperCase() with no argument follows
        // the device's default locale.
        return String.format("%032x", BigInteger(1, md.digest(a.toByteArray()))).toUpperCase()  //کد md5 شده
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the Fragment adds the returned view to the container
        // itself.
        val root = inflater.inflate(R.layout.gorooh, container, false)

        root.shomareh.setText(VolleySingleton.phoneeNumberr)

        // These locals are captured by every closure and listener below, so their values carry
        // over between taps. groupShowStatus picks the main button's action, sargorooh takes the
        // reply's "creator" field and goroohSotoon takes "statussid". All three stay empty until a
        // status reply sets them, so a tap before then falls through to a status refresh.
        var groupShowStatus=""
        var sargorooh =""
        var goroohSotoon =""


        // The invitation buttons, the group panel and the status text start hidden; only a
        // matching branch of the status reply reveals them.
        root.yesorno.visibility = View.GONE
        root.yesorno.isEnabled =false
        root.yesorno.isClickable =false
        root.groupamar.visibility= View.GONE
        root.statuss.visibility = View.GONE

        var openProfile= {
            var intent = Intent(activity, Profilee::class.java)
            startActivity(intent)
        }

        // Disables the button and shows a spinner before sending, so repeated taps while a request
        // is in flight cannot queue duplicates. v2 is the hash of the phone wrapped between the
        // two fixed parts, and v3 is the phone itself.
        var groupstatus = {

            root.groupShow.isEnabled=false
            root.groupShow.isClickable=false
            bindProgressButton(root.groupShow)
            root.groupShow.showProgress{
                progressColor = Color.WHITE
            }

            var jsonBody = JSONObject()
            var phone =VolleySingleton.phoneeNumberr

            jsonBody.put("v2", hashkon("SALT_PART_1"+phone+"SALT_PART_2"))
            jsonBody.put("v3", phone)

            val postRequest = JsonObjectRequest(Request.Method.POST, "https://iranapp.example/users/GroupStatus",
                jsonBody, Response.Listener { response ->

                    root.groupShow.hideProgress("مشاهده گروه")
                    // The button is re-enabled for every reply, but the "accepted" and "requested"
                    // branches below disable it again.
                    root.groupShow.isClickable=true
                    root.groupShow.isEnabled=true
                    Log.d("MyApp", ">> " + response.toString())

                    try {

                        // getString throws JSONException when a key is missing, so any absent
                        // field jumps to the catch. Views set by earlier lines in the branch then
                        // stay as set. A "result" value matching no branch changes nothing beyond
                        // the button reset above.
                        if (response.getString("result") == "no group" ) {

                            groupShowStatus = "no group"

                            root.groupShow.setText("تشکیل گروه")
                            root.statuss.visibility = View.VISIBLE
                            root.statuss.setText("شما در هیچ گروهی قرار ندارید. یا یک گروه تشکیل دهید و یا منتظر بمانید تا یکی از دوستانتان شما را به گروه خود دعوت کند.")

                        }

                        else  if (response.getString("result") == "accepted" ) {

                            root.groupamar.visibility= View.VISIBLE
                            groupShowStatus = "accepted"

                            root.groupShow.setText("خروج از این گروه")
                            root.statuss.visibility = View.VISIBLE
                            root.statuss.setText("شما یکی از اعضای این گروه هستید و به تمامی سوالات آزمون در بخش مطالعه دسترسی دارید.")

                            sargorooh = response.getString("creator")

                            root.phone0.setText(sargorooh)

                            // Only accepted members get their id shown; for any other status that
                            // phone field keeps whatever text it already had.
                            if (response.getString("p1status") == "accepted" ) {
                                root.phone1.setText(response.getString("p1id"))

                            }

                            if (response.getString("p2status") == "accepted" ) {
                                root.phone2.setText(response.getString("p2id"))

                            }

                            if (response.getString("p3status") == "accepted" ) {
                                root.phone3.setText(response.getString("p3id"))

                            }

                            if (response.getString("p4status") == "accepted" ) {
                                root.phone4.setText(response.getString("p4id"))

                            }

                            // Hiding the button means a plain member never reaches createeGroup or
                            // GroupEdit from this screen.
                            root.groupShow.isClickable=false
                            root.groupShow.isEnabled=false
                            root.groupShow.visibility = View.GONE

                        }

                        else if (response.getString("result") == "creator" ) {
                            root.groupamar.visibility= View.VISIBLE

                            groupShowStatus = "creator"

                            root.groupShow.setText("مدیریت گروه")
                            root.statuss.visibility = View.VISIBLE
                            root.statuss.setText("شما سرگروه هستید می توانید اعضای گروه خود را تغییر دهید.")

                            sargorooh = response.getString("creator")

                            root.phone0.setText(sargorooh)


                            // Ids and statuses for all four slots are written to class-level
                            // fields of VolleySingleton, not to this fragment, so they remain
                            // after the fragment is gone.
                            VolleySingleton.p1id = response.getString("p1id")

                            root.phone1.setText(VolleySingleton.p1id)

                            VolleySingleton.p1status = response.getString("p1status")

                            if(VolleySingleton.p1status==  "requested") {
                                root.p1sts.setText("نفر اول: در انتظار تایید")
                            } else  if(VolleySingleton.p1status== "rejected") {
                                root.phone1.setText("")
                                root.p1sts.setText("نفر اول: درخواست عضویت رد شد")
                            } else  if(VolleySingleton.p1status== "") {
                                root.phone1.setText("")
                                root.p1sts.setText("نفر اول: نا مشخص")
                            }


                            VolleySingleton.p2id = response.getString("p2id")

                            root.phone2.setText(VolleySingleton.p2id)

                            VolleySingleton.p2status = response.getString("p2status")

                            if(VolleySingleton.p2status== "requested") {
                                root.p2sts.setText("نفر دوم: در انتظار تایید")
                            } else  if(VolleySingleton.p2status== "rejected") {
                                root.phone2.setText("")
                                root.p2sts.setText("نفر دوم: درخواست عضویت رد شد")
                            } else  if(VolleySingleton.p2status== "") {
                                root.phone2.setText("")
                                root.p2sts.setText("نفر دوم: نا مشخص")
                            }


                            VolleySingleton.p3id = response.getString("p3id")

                            root.phone3.setText(VolleySingleton.p3id)

                            VolleySingleton.p3status = response.getString("p3status")

                            if(VolleySingleton.p3status== "requested") {
                                root.p3sts.setText("نفر سوم: در انتظار تایید")
                            } else  if(VolleySingleton.p3status== "rejected") {
                                root.phone3.setText("")
                                root.p3sts.setText("نفر سوم: درخواست عضویت رد شد")
                            } else  if(VolleySingleton.p3status== "") {
                                root.phone3.setText("")
                                root.p3sts.setText("نفر سوم: نا مشخص")
                            }


                            VolleySingleton.p4id =  response.getString("p4id")

                            root.phone4.setText(VolleySingleton.p4id)

                            VolleySingleton.p4status = response.getString("p4status")

                            if(VolleySingleton.p4status== "requested") {
                                root.p4sts.setText("نفر چهارم: در انتظار تایید")
                            } else  if(VolleySingleton.p4status== "rejected") {
                                root.phone4.setText("")
                                root.p4sts.setText("نفر چهارم: درخواست عضویت رد شد")
                            } else  if(VolleySingleton.p4status== "") {
                                root.phone4.setText("")
                                root.p4sts.setText("نفر چهارم: نا مشخص")
                            }

                        }

                        else if (response.getString("result") == "requested" ) {
                            // An invitation is pending. sargorooh and goroohSotoon are saved here
                            // because answerRequest sends both back, so it depends on this branch
                            // having run first. The main button stays disabled until the answer
                            // comes back.
                            groupShowStatus = "requested"
                            sargorooh = response.getString("creator")
                            goroohSotoon = response.getString("statussid")
                            root.statuss.visibility = View.VISIBLE
                            root.statuss.setText("فردی با شماره "+sargorooh+"  شمارا به گروه خود دعوت کرده است. آیا درخواست او را می پذیرید؟")

                            root.yesorno.visibility = View.VISIBLE
                            root.groupShow.isEnabled=false
                            root.groupShow.isClickable=false

                        }

                    }

                    catch(e: JSONException){
                        // Reached when a expected key is missing or not convertible to a string.
                        Toast.makeText(activity, "مشکل در ارتباط با سرور", Toast.LENGTH_LONG).show()

                    }


                }, Response.ErrorListener {
                    // Runs for network failures and HTTP error replies alike. It restores the
                    // button label and leaves groupShowStatus as it was, so the next tap repeats
                    // the same action.
                    root.groupShow.hideProgress("مشاهده گروه")
                    root.groupShow.isClickable=true
                    root.groupShow.isEnabled=true
                    Toast.makeText(activity, "عدم دسترسی به اینترنت", Toast.LENGTH_LONG).show()

                })

            VolleySingleton.instance!!.addToRequestQueue(postRequest, this)

        }

        // yesnoo is "1" from the yes button and "2" from the no button. The signature wraps the
        // inviter's number then the user's phone, in that order. The server receives the inviter
        // as v3, the user as v4 and the stored goroohSotoon as v5.
        var answerRequest = {yesnoo:String ->

            var jsonBody = JSONObject()
            var phone =VolleySingleton.phoneeNumberr

            jsonBody.put("v2", hashkon("SALT_PART_1"+sargorooh+"SALT_PART_2"+phone))
            jsonBody.put("v3", sargorooh)
            jsonBody.put("v4", phone)
            jsonBody.put("v5", goroohSotoon)
            jsonBody.put("v6", yesnoo)

            val postRequest = JsonObjectRequest(Request.Method.POST, "https://iranapp.example/users/RequestAnswer",
                jsonBody, Response.Listener { response ->

                    root.reqY.isClickable=true
                    // Both answer buttons are restored on any reply, even though only the tapped
                    // one was disabled and given a spinner.
                    root.reqY.isEnabled=true

                    root.reqN.isClickable=true
                    root.reqN.isEnabled=true
                    root.reqY.hideProgress("بله")
                    root.reqN.hideProgress("خیر")

                    try {

                        // Acceptance needs both "result" and "Message" to match, while rejection
                        // checks "result" only. Any other pair falls to the retry toast and leaves
                        // the invitation buttons visible.
                        if (response.getString("result") == "accept in group" && response.getString("Message") == "accept in profiles") {

                            Toast.makeText(activity, "عضویت شما پذیرفته شد.", Toast.LENGTH_LONG).show()

                            root.yesorno.visibility = View.GONE
                            root.yesorno.isEnabled =false
                            root.yesorno.isClickable =false

                            // Refreshing the status redraws the screen for the new membership, and
                            // it also re-enables the main button that the "requested" branch
                            // disabled.
                            groupstatus()

                        } else if (response.getString("result") ==  "reject in group") {
                            Toast.makeText(activity, "درخواست لغو شد.", Toast.LENGTH_LONG).show()
                            root.yesorno.visibility = View.GONE
                            root.yesorno.isEnabled =false
                            root.yesorno.isClickable =false

                            groupstatus()

                        }
                        else {
                            Toast.makeText(activity, "مشکلی پیش آمده مجددا تلاش کنید.", Toast.LENGTH_LONG).show()

                        }

                    }

                    catch(e: JSONException){

                        Toast.makeText(activity, "مشکل در ارتباط با سرور", Toast.LENGTH_LONG).show()

                    }


                }, Response.ErrorListener {

                    root.reqY.isClickable=true
                    root.reqY.isEnabled=true

                    root.reqN.isClickable=true
                    root.reqN.isEnabled=true
                    root.reqY.hideProgress("بله")
                    root.reqN.hideProgress("خیر")

                    Toast.makeText(activity, "عدم دسترسی به اینترنت", Toast.LENGTH_LONG).show()

                })

            VolleySingleton.instance!!.addToRequestQueue(postRequest, this)

        }


        // Sends the same signed body as groupstatus, this time to the group-creation endpoint; it
        // is only reached while groupShowStatus is "no group".
        var createeGroup = {

            root.groupShow.isEnabled=false
            root.groupShow.isClickable=false
            bindProgressButton(root.groupShow)
            root.groupShow.showProgress{
                progressColor = Color.WHITE
            }

            var jsonBody = JSONObject()
            var phone =VolleySingleton.phoneeNumberr

            jsonBody.put("v2", hashkon("SALT_PART_1"+phone+"SALT_PART_2"))
            jsonBody.put("v3", phone)

            val postRequest = JsonObjectRequest(Request.Method.POST, "https://iranapp.example/users/CreateGroup",
                jsonBody, Response.Listener { response ->

                    root.groupShow.isClickable=true
                    root.groupShow.isEnabled=true

                    // The spinner is removed before groupstatus is called below, and groupstatus
                    // binds and shows a new spinner on the same button.
                    root.groupShow.hideProgress("تشکیل گروه")

                    try {

                        if (response.getString("result") == "Ok" && response.getString("Message") == "Updated") {
                            Toast.makeText(activity, "گروه ساخته شد.", Toast.LENGTH_LONG).show()

                            // groupstatus only queues its request, so GroupEdit is started
                            // straight away without waiting for the refreshed status.
                            groupstatus()

                            var intent = Intent(activity, GroupEdit::class.java)
                            startActivity(intent)

                        }


                        else {
                            Toast.makeText(activity, "مشکلی پیش آمده مجددا تلاش کنید.", Toast.LENGTH_LONG).show()

                        }

                    }

                    catch(e: JSONException){

                        Toast.makeText(activity, "مشکل در ارتباط با سرور", Toast.LENGTH_LONG).show()

                    }


                }, Response.ErrorListener {

                    root.groupShow.isClickable=true
                    root.groupShow.isEnabled=true

                    root.groupShow.hideProgress("تشکیل گروه")

                    Toast.makeText(activity, "عدم دسترسی به اینترنت", Toast.LENGTH_LONG).show()

                })

            VolleySingleton.instance!!.addToRequestQueue(postRequest, this)

        }


        root.reqY.setOnClickListener{

            // Disabling first blocks a second tap from sending another answer before the reply
            // comes. Both buttons get re-enabled in either callback of answerRequest.
            root.reqY.isEnabled=false
            root.reqY.isClickable=false
            bindProgressButton(root.reqY)


            root.reqY.showProgress{
                progressColor = Color.WHITE
            }

            answerRequest("1")
        }


        root.reqN.setOnClickListener{

            root.reqN.isEnabled=false
            root.reqN.isClickable=false
            bindProgressButton(root.reqN)


            root.reqN.showProgress{
                progressColor = Color.WHITE
            }

            answerRequest("2")
        }

        root.nexQ2.setOnClickListener{
            openProfile()
        }


        // The last status reply decides the action: "creator" opens the editor and "no group"
        // creates a group. Everything else sends a new status request, including the empty initial
        // value and any state left after a failed load.
        root.groupShow.setOnClickListener{

            if ( groupShowStatus == "creator") {
                var intent = Intent(activity, GroupEdit::class.java)
                startActivity(intent)

            } else if (groupShowStatus == "no group") {
                createeGroup()
            } else {
                groupstatus()
            }

        }

        // Starts the first status load as soon as the view is built, before it is returned and
        // shown.
        groupstatus()

        return root
    }

    // Answers that come after the view is gone have no screen to show on
    override fun onDestroyView() {
        super.onDestroyView()
        // The tag matches the one passed to every addToRequestQueue call in onCreateView, so all
        // three request kinds are cancelled together.
        VolleySingleton.instance!!.cancelPendingRequests(this)
    }
}
