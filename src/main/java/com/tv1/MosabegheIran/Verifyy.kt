/*
 * Runs the activation-code screen: the user enters a four-digit code, which is compared with
 * VolleySingleton.globalVar, and a match starts registration. Typing and the button both lead to
 * registerr on a match or wrongNumber on a mismatch, and both share the khata counter, which locks
 * the inputs once it runs out. registerr saves the phone, hash and ID from VolleySingleton to
 * preferences, then posts them to the server and moves on to welcomee or re-enables the inputs. A
 * 60-second countdown keeps the resend link disabled; once enabled, it returns to SignIn.
 */
package com.tv1.MosabegheIran

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import org.json.JSONException
import org.json.JSONObject

class Verifyy : AppCompatActivity() {
    /**
     * Holds the most recently submitted code, from either the text watcher or the button.
     */
    var voroodi: String = ""
    /**
     * Seconds left before resend is allowed; it is only decremented for display, since the timer
     * itself decides when it ends.
     */
    var zaman : Int = 60
    /**
     * Wrong attempts left; it starts at 17 and is never reset, so the 17th mismatch brings it to 0
     * and locks the inputs.
     */
    var khata : Int = 17

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.page1)
        try {
            // supportActionBar can be null; the catch turns that case into a no-op instead of a
            // crash.
            this.supportActionBar!!.hide()
        } catch (e: NullPointerException) {
        }
        title = "تایید کد فعال سازی"




        // Auto-submits on typing; every edit that leaves exactly four characters triggers a check,
        // so changing a digit in a full code counts as another attempt.
        findViewById<EditText>(R.id.VerCodeIn).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
          // Clears the previous error as soon as the user edits the field.
          findViewById<TextView>(R.id.wrongg).text = ""

                // The code is checked automatically once all four digits are entered
                if (findViewById<EditText>(R.id.VerCodeIn).text.length == 4) {
                    voroodi = findViewById<EditText>(R.id.VerCodeIn).text.toString()
                    if (voroodi == VolleySingleton.globalVar) {

                        registerr()

                    } else {

                        wrongNumber()
                    }
                }
            }
        })


        // Unlike the watcher, the button checks the field at any length, so a short code also uses
        // up an attempt.
        findViewById<Button>(R.id.VerVoroodBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Log.d("MyApp", "click on")
                voroodi = findViewById<EditText>(R.id.VerCodeIn).text.toString()
                if (voroodi == VolleySingleton.globalVar) {
                    registerr()
                } else {
                    wrongNumber()
                }

            }

        })



        // Resend starts locked and is unlocked only in onFinish.
        findViewById<TextView>(R.id.VerErsal).isEnabled = false
        findViewById<TextView>(R.id.VerErsal).isClickable = false
        object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The first tick shows 59, then one less each second.
                zaman--
                findViewById<TextView>(R.id.VerErsal).text = "امکان ارسال مجدد کد فعال سازی پس از\n" +zaman.toString() + " ثانیه"
            }
            override fun onFinish() {
                findViewById<TextView>(R.id.VerErsal).isEnabled = true
                findViewById<TextView>(R.id.VerErsal).isClickable = true
                findViewById<TextView>(R.id.VerErsal).text = "ارسال مجدد کد فعال سازی"
            }
        }.start()


        // Resending goes back to SignIn instead of requesting a new code here.
        findViewById<TextView>(R.id.VerErsal)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val intent = Intent(this@Verifyy, SignIn::class.java)
                    startActivity(intent)
                }
            })

    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }

    /**
     * Each call uses one attempt; when khata drops below 1, the field and the button are disabled
     * for the rest of this screen's life.
     */
    fun wrongNumber() {
        khata--
        findViewById<TextView>(R.id.wrongg).text = "کد وارد شده صحیح نیست."
        if (khata < 1) {
            findViewById<Button>(R.id.VerVoroodBtn).isEnabled = false
            findViewById<Button>(R.id.VerVoroodBtn).isClickable = false
            findViewById<EditText>(R.id.VerCodeIn).isEnabled = false
            findViewById<EditText>(R.id.VerCodeIn).isClickable = false
            findViewById<TextView>(R.id.wrongg).text = "تعداد خطا بیش از حد مجاز شد."
        }
    }

    /**
     * Locks the inputs so no second submission can start while the request is in flight; only the
     * failure paths unlock them.
     */
    fun registerr() {
        findViewById<Button>(R.id.VerVoroodBtn).isEnabled = false
        findViewById<Button>(R.id.VerVoroodBtn).isClickable = false
        findViewById<EditText>(R.id.VerCodeIn).isEnabled = false
        findViewById<EditText>(R.id.VerCodeIn).isClickable = false
        findViewById<TextView>(R.id.wrongg).text = "صحیح است. درحال ورود..."
        findViewById<TextView>(R.id.wrongg).setTextColor(Color.parseColor("#ff00ff0c"));

        // Registers the button with the progress library before showProgress draws the spinner on
        // it.
        bindProgressButton(findViewById<Button>(R.id.VerVoroodBtn))
        findViewById<Button>(R.id.VerVoroodBtn).showProgress {
            progressColor = Color.WHITE
        }




        // The values are stored before the request is sent, so they remain saved even if
        // registration fails.
        val sharedpref: SharedPreferences =
            getSharedPreferences("mypref", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedpref.edit()
        editor.putString("phoneP", VolleySingleton.phoneeNumberr)
        editor.putString("hashP", VolleySingleton.makeHash)
        editor.putString("androididP", VolleySingleton.androididd)

        // apply() writes asynchronously, so the request below does not wait for the disk write.
        editor.apply()


        val postData = JSONObject()
        val uniqueID = VolleySingleton.androididd
        val num = VolleySingleton.phoneeNumberr
        val endHash = VolleySingleton.makeHash

        // The body is a JSON object with keys v2 (phone), v3 (device ID) and v4 (hash), all read
        // from VolleySingleton.
        postData.put("v2",num);
        postData.put("v3",uniqueID);
        postData.put("v4",endHash);

        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.POST,
            "http://app.example/users/Register",
            postData,
            object : Response.Listener<JSONObject> {
                // hideProgress removes the spinner and restores the button label; the response is
                // then read through its result field.
                override fun onResponse(response: JSONObject?) {
                    findViewById<Button>(R.id.VerVoroodBtn).hideProgress("ورود")
                    Log.d("MyApp", response!!.toString())
                    try {
                        val result: String = response.getString("result").toString()
                        // Any result other than the exact string Error counts as success, so an
                        // empty result still opens welcomee.
                        if (result != "Error") {
                            // this is the reponse code
                            val intent = Intent(this@Verifyy, welcomee::class.java)
                            startActivity(intent)
                            Toast.makeText(getApplicationContext(),"خوش آمدید!",Toast.LENGTH_LONG).show()

                        } else {
                            Log.d("MyApp", "I am here---------------------------------sucesssssssssssssssssss1")
                           Toast.makeText(getApplicationContext(),"مشکلی پیش آمده",Toast.LENGTH_LONG).show()
                         //this is the failed code
                            findViewById<Button>(R.id.VerVoroodBtn).isEnabled = true
                            findViewById<Button>(R.id.VerVoroodBtn).isClickable = true
                            findViewById<EditText>(R.id.VerCodeIn).isEnabled = true
                            findViewById<EditText>(R.id.VerCodeIn).isClickable = true

                        }
                    } catch (e: JSONException) {
                        // Reached when the response has no result key, and handled like a rejected
                        // registration.
                        Toast.makeText(getApplicationContext(),"مشکل در ارتباط با سرور",Toast.LENGTH_LONG).show()
                        // this is the failed code
                        findViewById<Button>(R.id.VerVoroodBtn).isEnabled = true
                        findViewById<Button>(R.id.VerVoroodBtn).isClickable = true
                        findViewById<EditText>(R.id.VerCodeIn).isEnabled = true
                        findViewById<EditText>(R.id.VerCodeIn).isClickable = true

                    }
                }
            },
            object : Response.ErrorListener {
                // Network and HTTP failures restore the inputs so the same code can be submitted
                // again without losing an attempt.
                override fun onErrorResponse(volleyError: VolleyError?) {
                    findViewById<Button>(R.id.VerVoroodBtn).hideProgress("ورود")
                    findViewById<Button>(R.id.VerVoroodBtn).isEnabled = true
                    findViewById<Button>(R.id.VerVoroodBtn).isClickable = true
                    findViewById<EditText>(R.id.VerCodeIn).isEnabled = true
                    findViewById<EditText>(R.id.VerCodeIn).isClickable = true
                    Toast.makeText(getApplicationContext(),"عدم دسترسی به اینترنت",Toast.LENGTH_LONG).show()
                }

            })

        // The request runs on the shared Volley queue, and its callbacks run later on the main
        // thread.
        VolleySingleton.instance!!.addToRequestQueue(jsonObjectRequest)

    }




    /**
     * Returns the MD5 of the UTF-8 bytes as 32 uppercase hex characters; %02x formats a byte as
     * unsigned, so byte -1 becomes FF.
     */
    private fun hashkon(a: String): String {
        val md = MessageDigest.getInstance("MD5")
        val hashInBytes = md.digest(a.toByteArray(StandardCharsets.UTF_8))

        val sb = StringBuilder()
        for (b in hashInBytes) {
            sb.append(String.format("%02x", b).toUpperCase())
        }
        return sb.toString()
    }
}
