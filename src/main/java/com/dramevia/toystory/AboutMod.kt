/*
 * Shows the about screen and lets its back button leave it.
 */
package com.dramevia.toystory

import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

class AboutMod : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_mod)
        val back = findViewById<Button>(R.id.back)
        // Calls AppCompatActivity's back handling directly, which leaves this screen.
        back.setOnClickListener { super@AboutMod.onBackPressed() }
    }
}
