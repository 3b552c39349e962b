/*
 * Asks the server on launch whether this build may still be used, and sends the user on based on
 * the answer. onCreate hides the action bar, sets the layout and calls checkUpdate. checkUpdate
 * sends one GET request on a new Volley queue rather than on the shared VolleySingleton queue. The
 * reply's o1 field is split on '|'. A first part of "2" opens SignIn, and anything else passes the
 * second part, a link, to showupdateMessage. Unreadable JSON and network errors both show a toast
 * and still open SignIn, while the update dialog either opens the link or ends the process.
 */
package com.tv1.MosabegheIran

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONException
import org.json.JSONObject
import kotlin.system.exitProcess

class updatee : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // If there is no action bar, the !! throws a NullPointerException, and the empty catch
            // swallows it so the layout still loads.
            supportActionBar!!.hide()
        } catch (e: NullPointerException) {
        }
        setContentView(R.layout.activity_updatee)
        checkUpdate()
    }

    fun checkUpdate() {
        val jsonObject = JSONObject()
        Volley.newRequestQueue(this).add(
            JsonObjectRequest(
                Request.Method.GET,
                "https://api.example/users/notify",
                jsonObject, object : Response.Listener<JSONObject?> {
                    override fun onResponse(response: JSONObject?) {
                        try {
                            // For example, an o1 of "2|x" splits into ["2", "x"] and goes to
                            // SignIn, while "1|link" opens the dialog with "link" as its target.
                            val parts: Array<String> = response!!.getString("o1").split("|").toTypedArray()
                            if (parts[0] == "2") {
                                Log.d("MyApp", "o1==1")
                                val intent = Intent(this@updatee, SignIn::class.java)
                                startActivity(intent)
                            } else {
                                Log.d("MyApp", "o1==2")
                                showupdateMessage(parts[1])
                            }
                        } catch (e: JSONException) {
                            Log.d("MyApp", response.toString())
                            Toast.makeText(
                                applicationContext,
                                "مشکل در ارتباط با سرور", Toast.LENGTH_LONG
                            ).show()
                            // A malformed reply still lets the user go on to sign in, the same as
                            // the network-error path below.
                            val intent = Intent(this@updatee, SignIn::class.java)
                            startActivity(intent)
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError?) {
                        Log.d("MyApp", error.toString())
                        Toast.makeText(
                            applicationContext, "عدم دسترسی به اینترنت",
                            Toast.LENGTH_LONG
                        ).show()
                        val intent = Intent(this@updatee, SignIn::class.java)
                        startActivity(intent)
                    }
                }
            )
        )
    }

    fun showupdateMessage(link: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("به روز رسانی")
        builder.setMessage("برای استفاده از این اپلیکیشن باید نسخه جدید را دانلود و نصب کنید.")
        builder.setPositiveButton("به روز رسانی", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(link)
                startActivity(intent)
            }
        })
        builder.setNegativeButton("خروج", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // Declining the update moves the task to the background, and exitProcess then ends
                // the process instead of going on to SignIn.
                moveTaskToBack(true)
                exitProcess(-1)
            }
        })
        val alertDialog = builder.create()
        alertDialog.show()
    }
}
