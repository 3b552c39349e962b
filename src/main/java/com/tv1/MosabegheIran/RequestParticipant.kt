/*
 * Sends a group invitation for one participant's phone and reports the server's answer on the
 * group edit screen. Invoking it with a participant phone and a slot string posts a JSON body
 * through the shared Volley queue. Both listeners put that slot's button (phoneReq1 to phoneReq4
 * for slot "1" to "4") back to clickable, enabled and out of progress, and nothing here disabled
 * it. The success listener then picks a toast from the answer and calls groupStatus, while the
 * error listener only toasts.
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

class RequestParticipant(private val activity: GroupEdit,private val groupStatus: FetchGroupStatus): (String, String)->Unit{

    override fun invoke(participant: String, sotoon: String) {

        // Own phone is read from VolleySingleton at call time, not when this object is built.
        val phone=VolleySingleton.phoneeNumberr
        val url = "https://api.example/users/Request"
        val jsonObject = JSONObject()
        // v2 is activity.hashkon over "park", own phone, "a" and the participant joined in that
        // order; the same two phones also go as v3 and v4, and the slot as v5.
        jsonObject.put("v2", activity.hashkon("park"+phone+"a"+participant))
        jsonObject.put("v3", phone)
        jsonObject.put("v4",participant)
        jsonObject.put("v5", sotoon)

        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.POST, url, jsonObject,
            Response.Listener { response ->
                if(sotoon=="1"){
                    activity.findViewById<Button>(R.id.phoneReq1).isClickable=true
                    activity.findViewById<Button>(R.id.phoneReq1).isEnabled=true
                    activity.findViewById<Button>(R.id.phoneReq1).hideProgress("ثبت درخواست")
                }
                if(sotoon=="2"){
                    activity.findViewById<Button>(R.id.phoneReq2).isClickable=true
                    activity.findViewById<Button>(R.id.phoneReq2).isEnabled=true
                    activity.findViewById<Button>(R.id.phoneReq2).hideProgress("ثبت درخواست")
                }
                if(sotoon=="3"){
                    activity.findViewById<Button>(R.id.phoneReq3).isClickable=true
                    activity.findViewById<Button>(R.id.phoneReq3).isEnabled=true
                    activity.findViewById<Button>(R.id.phoneReq3).hideProgress("ثبت درخواست")
                }
                if(sotoon=="4"){
                    activity.findViewById<Button>(R.id.phoneReq4).isClickable=true
                    activity.findViewById<Button>(R.id.phoneReq4).isEnabled=true
                    activity.findViewById<Button>(R.id.phoneReq4).hideProgress("ثبت درخواست")
                }

                // getString throws JSONException on a missing key; the server-trouble toast then
                // shows and groupStatus is not called.
                try {
                    val result=response.getString("result").toString()
                    // Success needs both result "added" and Message "requested": a result of
                    // "added" with any other Message falls through the chain to the generic retry
                    // toast. Message is read only when result is "added", so only then can its
                    // absence throw.
                    if(result=="added" && response.getString("Message").toString()=="requested") Toast.makeText(activity.applicationContext, "درخواست با موفقیت ارسال شد.", Toast.LENGTH_LONG).show()
                    else if(result=="is in another group") Toast.makeText(activity.applicationContext, "امکان پذیر نیست! این فرد در گروه دیگری قرار دارد.", Toast.LENGTH_LONG).show()
                    else if(result=="not found in db") Toast.makeText(activity.applicationContext, "امکان پذیر نیست! فردی با این شماره هنوز ثبت نام نکرده است!", Toast.LENGTH_LONG).show()
                    else Toast.makeText(activity.applicationContext, "مشکلی پیش آمده مجددا تلاش کنید.", Toast.LENGTH_LONG).show()

                    // Runs after every parsed answer, success or not, but never from the error
                    // listener.
                    groupStatus.invoke()



                } catch (e: JSONException) {
                    Toast.makeText(activity.applicationContext, "مشکل در ارتباط با سرور", Toast.LENGTH_LONG).show()
                }


            }, Response.ErrorListener { error ->
                if(sotoon=="1"){
                    activity.findViewById<Button>(R.id.phoneReq1).isClickable=true
                    activity.findViewById<Button>(R.id.phoneReq1).isEnabled=true
                    activity.findViewById<Button>(R.id.phoneReq1).hideProgress("ثبت درخواست")
                }
                if(sotoon=="2"){
                    activity.findViewById<Button>(R.id.phoneReq2).isClickable=true
                    activity.findViewById<Button>(R.id.phoneReq2).isEnabled=true
                    activity.findViewById<Button>(R.id.phoneReq2).hideProgress("ثبت درخواست")
                }
                if(sotoon=="3"){
                    activity.findViewById<Button>(R.id.phoneReq3).isClickable=true
                    activity.findViewById<Button>(R.id.phoneReq3).isEnabled=true
                    activity.findViewById<Button>(R.id.phoneReq3).hideProgress("ثبت درخواست")
                }
                if(sotoon=="4"){
                    activity.findViewById<Button>(R.id.phoneReq4).isClickable=true
                    activity.findViewById<Button>(R.id.phoneReq4).isEnabled=true
                    activity.findViewById<Button>(R.id.phoneReq4).hideProgress("ثبت درخواست")
                }
                // Any Volley error, whether a timeout, an HTTP error status or no connection, gets
                // this same no-internet toast.
                Toast.makeText(activity.applicationContext, "عدم دسترسی به اینترنت", Toast.LENGTH_LONG).show()
            })
        // instance!! throws if the singleton was never created; Volley runs the request off the
        // main thread and delivers both listeners back on it.
        VolleySingleton.instance!!.addToRequestQueue(jsonObjectRequest)
    }
}
