/*
 * Runs a timed quiz screen in a Fragment. When the view is built, a GET to the notify endpoint
 * decides whether the next-question button is enabled. Each press of that button posts a hashed
 * request to the stemth endpoint; an "ok" reply shows the question and four answers and starts a
 * 15-second countdown. Tapping an answer stops the clock, locks the answers and posts the choice
 * to the emth endpoint, whose reply colours the chosen answer and updates score and rank. Local
 * functions share one JSONObject, the zaman/progressValue counters and the timer field, and
 * onDestroyView stops the clock and cancels queued requests.
 */
package com.tv1.MosabegheIran.ui.azmoon

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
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
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject

class Azmoon : Fragment() {
    private var viewModel: goroohViewModel? = null
    /**
     * Assigned in onCreateView before any handler can start it, so it is set by the time
     * onDestroyView cancels it.
     */
    private lateinit var timer: CountDownTimer

    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("SetTextI18n")
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.azmoon, container, false)
        // The button stays off until the notify reply reports a running exam; a failed or
        // malformed reply leaves it off.
        view.findViewById<Button>(R.id.nexQa).setEnabled(false)
        view.findViewById<Button>(R.id.nexQa).setClickable(false)

        // One object is reused by porsesh and answer; put replaces an existing key, so each
        // request carries the latest v2 to v6 values.
        val jsonObj = JSONObject()

        // fixed values mixed into the request hash
        var rand1 = 2
        var rand2 = 1
        // With rand1 = 2 and rand2 = 1 this is 2+15+2-1 = 18, and its decimal text "18" begins
        // every hash input below.
        var adad = rand1+15+2-rand2
        // Read once when the view is built; later changes in VolleySingleton are not seen by this
        // screen.
        val shomareh = VolleySingleton.phoneeNumberr
        var makehashh = ""
        val hash1 = VolleySingleton.makeHash

        // Restores the neutral background on all four answers, clearing the yellow, soalback2 or
        // red marks left by an earlier answer.
        fun resetBtnColor() {
            view.findViewById<TextView>(R.id.j1txt).setBackgroundResource(R.drawable.soalback)
            view.findViewById<TextView>(R.id.j2txt).setBackgroundResource(R.drawable.soalback)
            view.findViewById<TextView>(R.id.j3txt).setBackgroundResource(R.drawable.soalback)
            view.findViewById<TextView>(R.id.j4txt).setBackgroundResource(R.drawable.soalback)
        }

        // Enabled and clickable are set together, so one call fully locks or unlocks the four
        // answers.
        fun resetBtnFun(enabled:Boolean) {
            view.findViewById<TextView>(R.id.j1txt).setEnabled(enabled)
            view.findViewById<TextView>(R.id.j1txt).setClickable(enabled)
            view.findViewById<TextView>(R.id.j2txt).setEnabled(enabled)
            view.findViewById<TextView>(R.id.j2txt).setClickable(enabled)
            view.findViewById<TextView>(R.id.j3txt).setEnabled(enabled)
            view.findViewById<TextView>(R.id.j3txt).setClickable(enabled)
            view.findViewById<TextView>(R.id.j4txt).setEnabled(enabled)
            view.findViewById<TextView>(R.id.j4txt).setClickable(enabled)
        }

        // Used at startup so nothing can be tapped before a question has arrived.
        fun hideQuestion() {
            resetBtnColor()
            resetBtnFun(false)

            view.findViewById<TextView>(R.id.soaltxt).setEnabled(false)
            view.findViewById<TextView>(R.id.soaltxt).setClickable(false)
            view.findViewById<TextView>(R.id.soaltxt).visibility = View.GONE
            view.findViewById<TextView>(R.id.j1txt).visibility = View.GONE
            view.findViewById<TextView>(R.id.j2txt).visibility = View.GONE
            view.findViewById<TextView>(R.id.j3txt).visibility = View.GONE
            view.findViewById<TextView>(R.id.j4txt).visibility = View.GONE
        }


        // zaman counts the seconds left and progressValue is the bar percentage; porsesh and
        // answer both reset them, so they live outside the timer.
        var progressValue = 100
        var zaman = 14.9
        // Fifteen seconds in total, with a tick every 100 ms.
        timer = object : CountDownTimer(15000, 100) {
            override fun onTick(millsUntilFinished: Long) {

                // The time left is counted down here by 0.1 per tick rather than taken from
                // millsUntilFinished.
                zaman -= 0.1
                // Maps 15 seconds onto 0 to 100; for example zaman 14.8 gives 1480 / 15 = 98.67,
                // which rounds to 99.
                progressValue = (((zaman*100)/15).roundToInt())
                view.findViewById<ProgressBar>(R.id.pBar).setProgress(progressValue)

                // Shows whole seconds, so 14.8 shows as 15 and 0.4 shows as 0.
                view.findViewById<TextView>(R.id.timee).setText("${Math.round(zaman)} ثانیه")
            }

            // Time running out locks the answers but sends nothing; the answers stay visible until
            // the next question is requested.
            override fun onFinish() {
                Toast.makeText(activity, "زمان تمام شد", Toast.LENGTH_LONG).show()
                view.findViewById<TextView>(R.id.timee).setText("")

                requireView().findViewById<TextView>(R.id.j1txt).setEnabled(false)
                requireView().findViewById<TextView>(R.id.j1txt).setClickable(false)
                requireView().findViewById<TextView>(R.id.j2txt).setEnabled(false)
                requireView().findViewById<TextView>(R.id.j2txt).setClickable(false)
                requireView().findViewById<TextView>(R.id.j3txt).setEnabled(false)
                requireView().findViewById<TextView>(R.id.j3txt).setClickable(false)
                requireView().findViewById<TextView>(R.id.j4txt).setEnabled(false)
                requireView().findViewById<TextView>(R.id.j4txt).setClickable(false)
            }
        }

        // bind the button's progress indicator and hide the question
        bindProgressButton(view.findViewById<Button>(R.id.nexQa))
        // The spinner stays until the notify request returns; both of its listeners replace it
        // with the button label.
        view.findViewById<Button>(R.id.nexQa).showProgress {
            progressColor = Color.WHITE
        }
        hideQuestion()


        val jsonObj2 = JSONObject()


        // check whether an exam is running, otherwise keep the question button disabled
        val noticeRequest = JsonObjectRequest(
                Request.Method.GET, "http://quiz.example/users/notify", jsonObj2,
                Response.Listener { response ->
                    view.findViewById<Button>(R.id.nexQa).hideProgress("نمایش سوال")
                    try {
                        // Only the exact text "True" enables the button. A missing "azmoon" key
                        // makes getString throw JSONException, which the catch turns into a toast,
                        // and the button stays disabled.
                        if (response.getString("azmoon").toString() == "True") {
                            Toast.makeText(activity, "آزمون برقرار است.", Toast.LENGTH_LONG).show()
                            view.findViewById<TextView>(R.id.statuss).setText("آزمون برقرار است.")
                            view.findViewById<Button>(R.id.nexQa).setEnabled(true)
                            view.findViewById<Button>(R.id.nexQa).setClickable(true)
                        } else {
                            view.findViewById<Button>(R.id.nexQa).setEnabled(false)
                            view.findViewById<Button>(R.id.nexQa).setClickable(false)
                            Toast.makeText(activity, "آزمون برقرار نیست.", Toast.LENGTH_LONG).show()
                            view.findViewById<TextView>(R.id.statuss).setText("در حال حاضر آزمون فعالی وجود ندارد.")
                        }
                    } catch (err: JSONException) {
                        Log.d("MyApp", response.toString())
                        Toast.makeText(activity, "مشکل در ارتباط با سرور", Toast.LENGTH_LONG).show()
                    }
                }, Response.ErrorListener { error ->
                    view.findViewById<Button>(R.id.nexQa).hideProgress("نمایش سوال")
                    Log.d("MyApp", error.toString())
                    Toast.makeText(activity, "عدم دسترسی به اینترنت", Toast.LENGTH_LONG).show()
                })
        // Each request is queued with this fragment as the second argument, the same value
        // onDestroyView passes to cancelPendingRequests.
        VolleySingleton.instance!!.addToRequestQueue(noticeRequest, this)





        // Requests the next question. The button is locked and shows a spinner until a reply or
        // error arrives, and answers are locked until an "ok" reply.
        fun porsesh(){
            resetBtnColor()
            resetBtnFun(false)
            view.findViewById<Button>(R.id.nexQa).setEnabled(false)
            view.findViewById<Button>(R.id.nexQa).setClickable(false)
            view.findViewById<Button>(R.id.nexQa).showProgress {
                progressColor = Color.WHITE
            }
            // The hash input for a question is "18park" + shomareh + "a" + hash1, sent as v2 along
            // with the parts it was built from.
            makehashh = hashkon(adad.toString() + "park" + shomareh + "a" + hash1)
            jsonObj.put("v2", makehashh)
            jsonObj.put("v3", rand1)
            jsonObj.put("v4", rand2)
            jsonObj.put("v5", shomareh)
            jsonObj.put("v6", hash1)


            val request = JsonObjectRequest(Request.Method.POST, "http://quiz.example/users/stemth", jsonObj,
                    Response.Listener { response ->
                        view.findViewById<Button>(R.id.nexQa).hideProgress("نمایش سوال")
                        view.findViewById<Button>(R.id.nexQa).setClickable(true)
                        view.findViewById<Button>(R.id.nexQa).setEnabled(true)
                        Log.d("MyApp", ">> $response")
                        try {
                            // Emtiaz and RANK are read before result, so a reply missing either
                            // key throws and skips the result handling.
                            view.findViewById<TextView>(R.id.emtiaz).setText(response.getString("Emtiaz").toString())
                            view.findViewById<TextView>(R.id.rotbeh).setText(response.getString("RANK").toString())
                            // The result text chooses the branch: "endOfQuestions" only updates
                            // the status, "added" asks again, "ok" shows the question, and
                            // anything else gives a toast.
                            if (response.getString("result").toString() == "endOfQuestions") {
                                view.findViewById<TextView>(R.id.statuss).setText("شما به تمامی سوالات آزمون خود پاسخ داده اید.")
                                Toast.makeText(activity, "اتمام سوالات", Toast.LENGTH_SHORT).show()

                            } else if (response.getString("result").toString() == "added") {
                                // An "added" reply leads straight to a new request with the same
                                // fields, with no wait between the two.
                                porsesh()
                            }else if(response.getString("result").toString() == "ok") {

                                // Only an "ok" reply makes the question and answers visible again
                                // after hideQuestion or an earlier answer.
                                view.findViewById<TextView>(R.id.soaltxt).setEnabled(true)
                                view.findViewById<TextView>(R.id.soaltxt).visibility = View.VISIBLE
                                view.findViewById<TextView>(R.id.j1txt).visibility = View.VISIBLE
                                view.findViewById<TextView>(R.id.j2txt).visibility = View.VISIBLE
                                view.findViewById<TextView>(R.id.j3txt).visibility = View.VISIBLE
                                view.findViewById<TextView>(R.id.j4txt).visibility = View.VISIBLE

                                resetBtnColor()
                                resetBtnFun(true)

                                view.findViewById<TextView>(R.id.statuss).setText("پاسخ صحیح را انتخاب کنید.")
                                view.findViewById<TextView>(R.id.soaltxt).setText(response.getString("soal").toString())
                                view.findViewById<TextView>(R.id.j1txt).setText(response.getString("javab").toString())
                                view.findViewById<TextView>(R.id.j2txt).setText(response.getString("javab2").toString())
                                view.findViewById<TextView>(R.id.j3txt).setText(response.getString("javab3").toString())
                                view.findViewById<TextView>(R.id.j4txt).setText(response.getString("javab4").toString())

                                resetBtnFun(true)
                                // Bar and zaman are reset before start, so every question begins
                                // at 100 with 14.9 seconds left.
                                view.findViewById<ProgressBar>(R.id.pBar).progress = 100
                                zaman = 14.9
                                timer.start()
                            } else {
                                Toast.makeText(activity, "مشکلی پیش آمده", Toast.LENGTH_SHORT).show()

                            }
                        } catch (err: JSONException) {
                            Toast.makeText(activity, "مشکل در ارتباط با سرور", Toast.LENGTH_LONG).show()
                        }

                    }, Response.ErrorListener { error ->
                Log.d("MyApp", error.toString())
                view.findViewById<Button>(R.id.nexQa).hideProgress("نمایش سوال")
                view.findViewById<Button>(R.id.nexQa).setClickable(true)
                view.findViewById<Button>(R.id.nexQa).setEnabled(true)
                Toast.makeText(activity, "عدم دسترسی به اینترنت", Toast.LENGTH_LONG).show()
            })
            VolleySingleton.instance!!.addToRequestQueue(request, this)
        }

        view.findViewById<Button>(R.id.nexQa).setOnClickListener { _ ->
            porsesh()
        }


        // Sends the chosen answer; entekhab is "0" to "3" for j1txt to j4txt.
        fun answer(entekhab:String){
            view.findViewById<TextView>(R.id.statuss).setText("درحال ارسال پاسخ")
            // Stopping the clock keeps onFinish from firing after an answer has been sent.
            timer.cancel()
            view.findViewById<TextView>(R.id.timee).setText("")
            progressValue = 100
            zaman = 14.9
            view.findViewById<ProgressBar>(R.id.pBar).setProgress(progressValue)

            // Locking the answers at once means a second tap cannot send another answer for the
            // same question.
            resetBtnFun(false)
            Log.d("MyApp","001")
            // Same input as in porsesh with "m" and the choice added; for answer "2" it ends in
            // hash1 + "m2".
            makehashh = hashkon(adad.toString() + "park" + shomareh + "a" + hash1+"m"+entekhab)

            jsonObj.put("v2", makehashh)
            jsonObj.put("v3", rand1)
            jsonObj.put("v4", rand2)
            jsonObj.put("v5", shomareh)
            jsonObj.put("v6", hash1)
            // v7 is the only field not written by porsesh.
            jsonObj.put("v7", entekhab)


            Log.d("MyApp","002")
            Log.d("MyApp","003")
            val request = JsonObjectRequest(Request.Method.POST, "http://quiz.example/users/emth", jsonObj,
                    Response.Listener { response ->
                        Log.d("MyApp", ">> $response")
                        try {
                            // A "No Azmoon" reply only changes the status text; score, rank and
                            // colours stay as they are.
                            if (response.getString("result").toString() == "No Azmoon") {
                                view.findViewById<TextView>(R.id.statuss).setText("زمان آزمون به اتمام رسید.")
                            } else if (response.getString("result").toString() == "OK") {
                                view.findViewById<TextView>(R.id.statuss).setText("پاسخ شما ثبت شد.")
                                // Message must be the text "true" for the soalback2 background;
                                // any other value marks the chosen answer red.
                                if(response.getString("Message").toString()=="true"){
                                    if(entekhab=="0"){
                                        requireView().findViewById<TextView>(R.id.j1txt).setBackgroundResource(R.drawable.soalback2)
                                    }else if(entekhab=="1"){
                                        requireView().findViewById<TextView>(R.id.j2txt).setBackgroundResource(R.drawable.soalback2)
                                    }else if(entekhab=="2"){
                                        requireView().findViewById<TextView>(R.id.j3txt).setBackgroundResource(R.drawable.soalback2)
                                    }else if(entekhab=="3"){
                                        requireView().findViewById<TextView>(R.id.j4txt).setBackgroundResource(R.drawable.soalback2)
                                    }

                                }else{
                                    if(entekhab=="0"){
                                        requireView().findViewById<TextView>(R.id.j1txt).setBackgroundResource(R.drawable.red)
                                    }else if(entekhab=="1"){
                                        requireView().findViewById<TextView>(R.id.j2txt).setBackgroundResource(R.drawable.red)
                                    }else if(entekhab=="2"){
                                        requireView().findViewById<TextView>(R.id.j3txt).setBackgroundResource(R.drawable.red)
                                    }else if(entekhab=="3"){
                                        requireView().findViewById<TextView>(R.id.j4txt).setBackgroundResource(R.drawable.red)
                                    }
                                }
                                // Score and rank are read only on an "OK" reply; a missing key
                                // lands in the catch after the colour has already been set.
                                view.findViewById<TextView>(R.id.emtiaz).setText(response.getString("Emtiaz").toString())
                                view.findViewById<TextView>(R.id.rotbeh).setText(response.getString("RANK").toString())
                            } else {
                                Toast.makeText(activity, "مشکلی پیش آمده", Toast.LENGTH_SHORT).show()

                            }
                        } catch (err: JSONException) {
                            Toast.makeText(activity, "مشکل در ارتباط با سرور", Toast.LENGTH_LONG).show()
                        }

                    }, Response.ErrorListener { error ->
                Log.d("MyApp","003")
                Log.d("MyApp", error.toString())
                view.findViewById<Button>(R.id.nexQa).hideProgress("نمایش سوال")
                view.findViewById<Button>(R.id.nexQa).setClickable(true)
                view.findViewById<Button>(R.id.nexQa).setEnabled(true)
                Toast.makeText(activity, "عدم دسترسی به اینترنت", Toast.LENGTH_LONG).show()
            })
            VolleySingleton.instance!!.addToRequestQueue(request, this)
        }
        // The yellow background shows the tap at once, before the server reply replaces it with
        // soalback2 or red.
        view.findViewById<TextView>(R.id.j1txt).setOnClickListener {
            requireView().findViewById<TextView>(R.id.j1txt).setBackgroundResource(R.drawable.zard)
            answer("0")
        }
        view.findViewById<TextView>(R.id.j2txt).setOnClickListener {
            requireView().findViewById<TextView>(R.id.j2txt).setBackgroundResource(R.drawable.zard)
            answer("1")
        }
        view.findViewById<TextView>(R.id.j3txt).setOnClickListener {
            requireView().findViewById<TextView>(R.id.j3txt).setBackgroundResource(R.drawable.zard)
            answer("2")
        }
        view.findViewById<TextView>(R.id.j4txt).setOnClickListener {
            requireView().findViewById<TextView>(R.id.j4txt).setBackgroundResource(R.drawable.zard)
            answer("3")
        }

        return view
    }

    // The question's clock and the answers on their way end with the view they would write to
    override fun onDestroyView() {
        super.onDestroyView()
        timer.cancel()
        VolleySingleton.instance!!.cancelPendingRequests(this)
    }

    /**
     * Returns the MD5 of the string's UTF-8 bytes as 32 upper-case hex digits.
     */
    fun hashkon(a:String):String{
        val md5: MessageDigest = MessageDigest.getInstance("MD5")
        // BigInteger(1, …) reads the digest as a positive number, and %032x pads it with leading
        // zeros, so a digest that starts with byte 0x0A still begins with "0A" and the result
        // always has 32 characters.
        return String.format("%032x", BigInteger(1, md5.digest(a.toByteArray()))).toUpperCase()
    }

}
