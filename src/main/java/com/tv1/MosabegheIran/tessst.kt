/*
 * Shows the activity_tessst layout as a plain screen with no behaviour of its own.
 */
package com.tv1.MosabegheIran

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class tessst : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tessst)
    }
}
