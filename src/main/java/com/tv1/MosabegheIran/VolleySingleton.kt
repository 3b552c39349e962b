package com.tv1.MosabegheIran

import android.app.Application
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * Application subclass; instance stays null until this class's onCreate has run.
 */
class VolleySingleton : Application() {
    private var requestQueue: RequestQueue? = null


    override fun onCreate() {
        super.onCreate()
        setInstance(this)
    }

    // Creates the shared request queue on first use
    fun getRequestQueue(): RequestQueue? {
        if (requestQueue == null) {
            // Uses the application context, so the queue outlives and does not hold any activity.
            requestQueue = Volley.newRequestQueue(applicationContext)
        }
        return requestQueue
    }

    fun <T> addToRequestQueue(request: Request<T>, tag: Any = TAG) {
        // Requests share one tag unless a screen gives its own, so Volley's cancelAll(tag) can drop them together.
        request.tag = tag
        getRequestQueue()?.add(request)
    }

    fun cancelPendingRequests(tag: Any) {
        requestQueue?.cancelAll(tag)
    }

    companion object {
        // The code the server sent for this phone; null until one was asked for, so no input matches it
        var globalVar: String? = null
        var soalNumberr = 0
        var phoneeNumberr = ""
        var makeHash = ""
        var soalTotal = 3
        var androididd = ""

        var profile_name=""
        var profile_nationalcode=""
        var profile_sex=""
        var profile_age=""
        var profile_province=""
        var profile_education=""

        var p1id=""
        var p2id=""
        var p3id=""
        var p4id=""

        var p1status=""
        var p2status=""
        var p3status=""
        var p4status=""

        private fun setInstance(mInstance: VolleySingleton?) {
            VolleySingleton.mInstance = mInstance
        }

        private var mInstance: VolleySingleton? = null
        private val TAG = VolleySingleton::class.java.simpleName

        /**
         * mInstance is written only in onCreate.
         */
        @get:Synchronized
        val instance: VolleySingleton?
            get() = mInstance
    }
}
