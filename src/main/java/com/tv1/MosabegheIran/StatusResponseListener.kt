/*
 * Handles a successful group-status reply: when result is creator, it copies the four slot ids and
 * statuses into VolleySingleton and redraws the table through the owner's showTable.
 */
package com.tv1.MosabegheIran

import android.widget.Toast
import com.android.volley.Response
import org.json.JSONException
import org.json.JSONObject

internal class StatusResponseListener(val owner: FetchGroupStatus) : Response.Listener<JSONObject> {

    // Method called when the server responds
    override fun onResponse(response: JSONObject) {
        try {
            // Parsing the JSON response
            val result = response.getString("result").toString()

            // Any other result value is ignored, with no message and no redraw.
            if (result == "creator") {
                VolleySingleton.p1id = response.getString("p1id").toString()
                VolleySingleton.p1status = response.getString("p1status").toString()

                VolleySingleton.p2id = response.getString("p2id").toString()
                VolleySingleton.p2status = response.getString("p2status").toString()

                VolleySingleton.p3id = response.getString("p3id").toString()
                VolleySingleton.p3status = response.getString("p3status").toString()

                VolleySingleton.p4id = response.getString("p4id").toString()
                VolleySingleton.p4status = response.getString("p4status").toString()


                owner.showTable.invoke()
            }

        } catch (e: JSONException) {
            // getString throws when a key is missing, so a reply lacking, say, p3id ends here with
            // slots 1 and 2 already overwritten and the table not redrawn.
            Toast.makeText(
                owner.groupEdit.applicationContext, "مشکل در ارتباط با سرور",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
