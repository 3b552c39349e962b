/*
 * Shows a long toast on any failed status request, whatever the error, and leaves the stored slot
 * data and the table as they were.
 */
package com.tv1.MosabegheIran

import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError

internal class StatusErrorListener(val owner: FetchGroupStatus) : Response.ErrorListener{
    override fun onErrorResponse(error: VolleyError) {
        Toast.makeText(owner.groupEdit.applicationContext, "عدم دسترسی به اینترنت", Toast.LENGTH_LONG)
            .show()
    }

}
