/*
 * Shows the welcome layout and waits for its one button, which starts Profilee. The action bar is
 * hidden when one exists, and back presses are ignored, so going back does not leave this screen.
 */
package com.tv1.MosabegheIran

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

class welcomee : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcomee)
        try {
            supportActionBar!!.hide()
        } catch (e: NullPointerException) {
        }
        val btn_right = findViewById<Button>(R.id.verVoroodBtn2)
        btn_right.setOnClickListener {
            val intent = Intent(this@welcomee, Profilee::class.java)
            startActivity(intent)
        }
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }
}
