/*
 * Deletes the current user's group on the server when invoked. It builds a JSON body from
 * VolleySingleton.phoneeNumberr and a value from edit.hashkon, then POSTs it through Volley's
 * shared queue. On success or error, it re-enables the hazff button, clears its progress indicator
 * and shows a toast. A "result" of "ok" also opens the Tapkon activity; any other result, or a
 * body without "result", only shows a toast.
 */
package com.tv1.MosabegheIran

import android.content.Intent
import android.util.Log
import android.widget.Button
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.github.razir.progressbutton.hideProgress

import org.json.JSONException
import org.json.JSONObject

class DeleteGroup(private val edit: GroupEdit) : Function0<Unit> {
    override fun invoke()
    {
        Log.d("MyApp", "s4")
        val jsonBody = JSONObject()
        val phoneeNumberr = VolleySingleton.phoneeNumberr
        Log.d("MyApp", "s5")
        // Request signature checked by the server
        jsonBody.put("v2", edit.hashkon("SALT_PLACEHOLDER${phoneeNumberr}a"))
        jsonBody.put("v3", phoneeNumberr)


        val url = "http://server.example/users/DeleteGroup"
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, jsonBody,
            Response.Listener { response ->
                Log.d("MyApp", "s6")
                // The button is restored before the body is parsed, so it comes back even when the
                // response is malformed.
                edit.findViewById<Button>(R.id.hazff).isClickable = true
                edit.findViewById<Button>(R.id.hazff).isEnabled = true
                edit.findViewById<Button>(R.id.hazff).hideProgress("حذف گروه!")
                try {
                    // getString throws JSONException when "result" is absent, and the catch below
                    // handles that.
                    var strResp = response.getString("result").toString()
                    if (strResp == "ok") {
                        val intent = Intent(edit, Tapkon::class.java)
                        edit.startActivity(intent)
                        Toast.makeText(edit.applicationContext, "گروه شما حذف شد.", Toast.LENGTH_LONG)
                            .show()
                    } else {
                        Toast.makeText(edit.applicationContext, "مشکلی پیش آمده مجددا تلاش کنید.", Toast.LENGTH_LONG).show()
                    }

                } catch (e: JSONException) {
                    Toast.makeText(edit.applicationContext, "مشکل در ارتباط با سرور", Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener {
                // Network and HTTP failures restore the button exactly as the response path does,
                // but never start Tapkon.
                edit.findViewById<Button>(R.id.hazff).isClickable = true
                edit.findViewById<Button>(R.id.hazff).isEnabled = true
                edit.findViewById<Button>(R.id.hazff).hideProgress("حذف گروه!")
                Toast.makeText(edit.applicationContext, "عدم دسترسی به اینترنت", Toast.LENGTH_LONG)
                    .show()
            })

        // instance is force-unwrapped, so the singleton must be set up before the first invoke or
        // this throws NullPointerException.
        VolleySingleton.instance!!.addToRequestQueue(jsonObjectRequest)
    }
}
