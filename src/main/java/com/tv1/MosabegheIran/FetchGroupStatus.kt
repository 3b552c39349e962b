/*
 * Asks the server for group status by POSTing the phone number from VolleySingleton along with its
 * salted hash. The response listener stores the four slots and redraws them through showTable,
 * while the error listener only shows a toast.
 */
package com.tv1.MosabegheIran

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class FetchGroupStatus(val groupEdit: GroupEdit, val showTable: ShowTable) : Function0<Unit>{
    override fun invoke() {
        val params = JSONObject()
        val phoneeNumberr = VolleySingleton.phoneeNumberr
        params.put("v2", groupEdit.hashkon("<salt-prefix>" + phoneeNumberr + "<salt-suffix>"))
        params.put("v3", phoneeNumberr)
        VolleySingleton.instance!!.addToRequestQueue(
            JsonObjectRequest(
                Request.Method.POST, "https://iranapp.example/users/GroupStatus", params,
                StatusResponseListener(this),
                StatusErrorListener(this)
            )
        )
    }
}
