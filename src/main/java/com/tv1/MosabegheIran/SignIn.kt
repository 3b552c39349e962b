/*
 * Shows a phone-number sign-in screen, or skips it when a phone and hash are already stored.
 * onCreate loads the saved values from "mypref" into shared fields on VolleySingleton. If either
 * value is empty, the button checks the number and calls ersal. ersal POSTs the number, the device
 * ANDROID_ID and an MD5 of both plus a fixed suffix, then opens Verifyy on success. The number and
 * hash stay in the shared fields for later screens.
 */
package com.tv1.MosabegheIran

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import com.tv1.MosabegheIran.VolleySingleton.Companion.androididd
import com.tv1.MosabegheIran.VolleySingleton.Companion.globalVar
import com.tv1.MosabegheIran.VolleySingleton.Companion.makeHash
import com.tv1.MosabegheIran.VolleySingleton.Companion.phoneeNumberr
import java.math.BigInteger
import java.security.MessageDigest
import org.json.JSONException
import org.json.JSONObject

class SignIn : AppCompatActivity() {
    val url: String = "https://api.example/users/verify"
    var shomareh: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // supportActionBar is null when the theme has no action bar, so the caught
            // NullPointerException just leaves the screen unchanged.
            this.supportActionBar!!.hide()
        } catch (e: NullPointerException) {
        }

        //چک لاگین بودن
        val sh = getSharedPreferences("mypref", Context.MODE_PRIVATE)
        val phoneP = sh.getString("phoneP", "")
        val hashP = sh.getString("hashP", "")
        phoneeNumberr = "${phoneP}"
        makeHash = "${hashP}"
        Log.d("MyApp", ">> " + phoneeNumberr)

        // Both stored values must be non-empty to skip sign-in; with a missing key, getString
        // returns the "" default and the form is shown.
        if (phoneeNumberr != "" && makeHash != "") {
            val intent = Intent(this, Tapkon::class.java)
            startActivity(intent)
        } else {

            setContentView(R.layout.sign_in)
            title = "ورود"

            findViewById<Button>(R.id.daryaft).setOnClickListener {
                val numberText = findViewById<EditText>(R.id.NumberText)
                shomareh = numberText.text.toString()
                // The shared phone field is set before validation, so it also holds a rejected
                // entry.
                phoneeNumberr = shomareh
                // The number must be at least 11 characters and start with "09": "09121234567"
                // passes, "9121234567" (10) fails on length. The length check runs first, so
                // substring(0, 2) cannot go out of range.
                if (shomareh.length < 11) {
                    showMessage()
                } else {
                    if (shomareh.substring(0, 2) != "09") {
                        showMessage()
                    } else {
                        ersal()
                    }
                }
            }
        }
    }


    fun ersal() {
        // Disabling the button stops repeat taps from queueing duplicate requests; both response
        // listeners enable it again.
        findViewById<Button>(R.id.daryaft).isEnabled = false
        findViewById<Button>(R.id.daryaft).isClickable = false
        bindProgressButton(findViewById<Button>(R.id.daryaft))
        findViewById<Button>(R.id.daryaft).showProgress {
            progressColor = Color.WHITE
        }
        val jsonObject: JSONObject = JSONObject()
        val androidid: String = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        androididd = androidid
        jsonObject.put("v2", shomareh)
        jsonObject.put("v3", androidid)
        jsonObject.put("v4", hashkon(shomareh + androidid + "SALT_PLACEHOLDER"))
        // The same hash that is sent as v4 is kept in makeHash for later use.
        makeHash = hashkon(shomareh + androidid + "SALT_PLACEHOLDER")

        val jsonObjectRequest =
            JsonObjectRequest(Request.Method.POST, url, jsonObject, Response.Listener<JSONObject> { response ->
                findViewById<Button>(R.id.daryaft).hideProgress("دریافت کد فعال سازی")
                findViewById<Button>(R.id.daryaft).isEnabled = true
                findViewById<Button>(R.id.daryaft).isClickable = true
                try {
                    // org.json's getString returns the text "null" for a JSON null, so a null
                    // Message means success. A missing Message or result key throws JSONException,
                    // which the catch below reports.
                    if (response.getString("Message").toString() == "null") {
                        Log.d(
                            "MyApp",
                            "I am here---------------------------------sucesssssssssssssssssss0"
                        )
                        globalVar = response.getString("result").toString()
                        val intent = Intent(this, Verifyy::class.java)
                        startActivity(intent)
                        Log.d("MyApp", globalVar)
                    } else {
                        Log.d(
                            "MyApp",
                            "I am here---------------------------------sucesssssssssssssssssss1"
                        )
                        Toast.makeText(applicationContext, "مشکلی پیش آمده", Toast.LENGTH_LONG).show()
                    }
                } catch (e: JSONException) {
                    Toast.makeText(applicationContext, "مشکل در ارتباط با سرور", Toast.LENGTH_LONG).show()
                    Log.d("MyApp", "I am here---------------------------------err")
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                findViewById<Button>(R.id.daryaft).hideProgress("دریافت کد فعال سازی")
                findViewById<Button>(R.id.daryaft).isEnabled = true
                findViewById<Button>(R.id.daryaft).isClickable = true
                Toast.makeText(applicationContext, "عدم دسترسی به اینترنت", Toast.LENGTH_LONG).show()
                Log.d("MyApp", "I am here--------------------------------error")
            })

        // The request is queued on the shared VolleySingleton; its listeners run later, after
        // ersal returns.
        VolleySingleton.instance!!.addToRequestQueue(jsonObjectRequest)
    }


    fun showMessage() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("شماره موبایل نادرست است")
        builder.setMessage(
            "لطفا شماره موبایل را بصورت درست وارد کنید. " +
                    "\n مثال:(09120000000)"
        )
        // The empty listener only lets the button close the dialog.
        builder.setPositiveButton("باشه", DialogInterface.OnClickListener { dialog, which ->
        })

        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }


    // Uppercase hex MD5 of the input, padded to 32 characters
    private fun hashkon(s: String): String {
        val bytes = s.toByteArray()
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(bytes)
        // BigInteger(1, digest) reads the 16 bytes as a positive number, which drops leading
        // zeros; %032x adds them back, so the result is always 32 hex digits.
        return String.format("%032x", BigInteger(1, digest)).uppercase()
    }

    /**
     * Leaving the body empty makes the back button do nothing on this screen.
     */
    override fun onBackPressed() {

    }
}
