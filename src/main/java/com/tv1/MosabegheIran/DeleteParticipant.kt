/*
 * Asks the server to remove one participant from the user's group and then refreshes the group
 * view. invoke sends the participant, the row number sotoon, the user's phone number and an
 * edit.hashkon value in one POST. On either a response or an error, it restores that row's
 * phoneReq button. After a parseable response, it shows the success toast only for "remove from
 * group", then calls groupStatus so the screen reloads whichever result came back.
 */
package com.tv1.MosabegheIran

import android.widget.Button
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.github.razir.progressbutton.hideProgress

import org.json.JSONException
import org.json.JSONObject

// Removes a participant from the group; sotoon is the row ("1".."4") whose button shows the progress.
class DeleteParticipant(private val edit: GroupEdit,private val groupStatus: FetchGroupStatus) : Function2<String, String, Unit> {
    override fun invoke(participant: String, sotoon: String) {
        val jsonBody = JSONObject()
        val phoneeNumberr = VolleySingleton.phoneeNumberr

        // Request signature checked by the server
        jsonBody.put("v2", edit.hashkon("SALT_PLACEHOLDER${phoneeNumberr}a${participant}"))
        jsonBody.put("v3", phoneeNumberr)
        jsonBody.put("v4", participant)
        // sotoon is sent exactly as given, but only "1" to "4" are mapped to a button below.
        jsonBody.put("v5", sotoon)

        val url = "http://server.example/users/DeleteParticipate"
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, jsonBody,
            Response.Listener { response ->

                if (sotoon=="1"){
                    edit.findViewById<Button>(R.id.phoneReq1).isClickable = true
                    edit.findViewById<Button>(R.id.phoneReq1).isEnabled = true
                    edit.findViewById<Button>(R.id.phoneReq1).hideProgress("حذف")
                }else if(sotoon=="2"){
                    edit.findViewById<Button>(R.id.phoneReq2).isClickable = true
                    edit.findViewById<Button>(R.id.phoneReq2).isEnabled = true
                    edit.findViewById<Button>(R.id.phoneReq2).hideProgress("حذف")
                }else if(sotoon=="3"){
                    edit.findViewById<Button>(R.id.phoneReq3).isClickable = true
                    edit.findViewById<Button>(R.id.phoneReq3).isEnabled = true
                    edit.findViewById<Button>(R.id.phoneReq3).hideProgress("حذف")
                }else if(sotoon=="4"){
                    edit.findViewById<Button>(R.id.phoneReq4).isClickable = true
                    edit.findViewById<Button>(R.id.phoneReq4).isEnabled = true
                    edit.findViewById<Button>(R.id.phoneReq4).hideProgress("حذف")
                }

                try {
                    var strResp = response.getString("result").toString()
                    // Only this exact string counts as success; any other value, such as "ok",
                    // gets the retry toast.
                    if(strResp=="remove from group"){
                        Toast.makeText(edit.applicationContext, "با موفقیت حذف شد", Toast.LENGTH_LONG).show()
                    }else{
                        Toast.makeText(edit.applicationContext, "مشکلی پیش آمده مجددا تلاش کنید.", Toast.LENGTH_LONG).show()
                    }
                    // Runs after either toast, so the group state reloads even when removal
                    // failed; it is skipped when "result" is missing, because getString throws
                    // before reaching it.
                    groupStatus()
                } catch (e: JSONException) {
                    Toast.makeText(edit.applicationContext, "مشکل در ارتباط با سرور", Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener {
                // This uses the same row-to-button mapping as the response path. The error path
                // never calls groupStatus, so the screen keeps its earlier state.
                if (sotoon=="1"){
                    edit.findViewById<Button>(R.id.phoneReq1).isClickable = true
                    edit.findViewById<Button>(R.id.phoneReq1).isEnabled = true
                    edit.findViewById<Button>(R.id.phoneReq1).hideProgress("حذف")
                }else if(sotoon=="2"){
                    edit.findViewById<Button>(R.id.phoneReq2).isClickable = true
                    edit.findViewById<Button>(R.id.phoneReq2).isEnabled = true
                    edit.findViewById<Button>(R.id.phoneReq2).hideProgress("حذف")
                }else if(sotoon=="3"){
                    edit.findViewById<Button>(R.id.phoneReq3).isClickable = true
                    edit.findViewById<Button>(R.id.phoneReq3).isEnabled = true
                    edit.findViewById<Button>(R.id.phoneReq3).hideProgress("حذف")
                }else if(sotoon=="4"){
                    edit.findViewById<Button>(R.id.phoneReq4).isClickable = true
                    edit.findViewById<Button>(R.id.phoneReq4).isEnabled = true
                    edit.findViewById<Button>(R.id.phoneReq4).hideProgress("حذف")
                }
                Toast.makeText(edit.applicationContext, "عدم دسترسی به اینترنت", Toast.LENGTH_LONG)
                    .show()
            })

        // Throws NullPointerException if VolleySingleton.instance has not been set yet.
        VolleySingleton.instance!!.addToRequestQueue(jsonObjectRequest)
    }
}
