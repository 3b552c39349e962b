/*
 * Hosts the main screen after sign-in, with a bottom navigation bar tied to the nav_host_fragment
 * navigation graph. navigation_azmoon and navigation_home are top-level destinations, so neither
 * shows an Up arrow. The action bar is hidden first, even though it is later wired to the nav
 * controller.
 */
package com.tv1.MosabegheIran

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView

class Tapkon : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            this.supportActionBar!!.hide()
        } catch (e: NullPointerException) {
        }
        setContentView(R.layout.activity_tapkon)

        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val navController = findNavController(R.id.nav_host_fragment)
        val appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.navigation_azmoon, R.id.navigation_home
            )
        )
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
    }

    /**
     * The back press is swallowed, so the user cannot leave this screen with the back button,
     * including a return to the sign-in screen.
     */
    override fun onBackPressed() {

    }
}
