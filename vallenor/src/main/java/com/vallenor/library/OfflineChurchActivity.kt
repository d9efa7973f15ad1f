/*
 * Shows a retry screen without loading any church. The retry button starts MainActivity with
 * CLEAR_TOP and NEW_TASK and finishes this screen, so the application starts again from
 * MainActivity instead of returning here.
 */
package com.vallenor.library

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View

/**
 * Shown when the church cannot be loaded; the button starts the application again.
 */
class OfflineChurchActivity : LibAbstractActivity<LibApplication>() {

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.initActivity(savedInstanceState, false)
        setContentView(R.layout.activity_offline_church)
        findViewById<View>(R.id.retry_button).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }
}
