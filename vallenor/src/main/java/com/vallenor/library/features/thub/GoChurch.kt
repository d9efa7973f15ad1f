package com.vallenor.library.features.thub

import android.app.Activity
import android.content.Intent
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.model.Church

/**
 * Opens [church] in ChurchActivity, on top of the existing task (used after the user's app data
 * changed the home church).
 */
fun LibAbstractActivity.Companion.goChurch(activity: Activity, church: Church) {
    val intent = Intent(activity, ChurchActivity::class.java)
    intent.putExtra(LibApplication.XTRA_CHURCH_ID, church.id)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    activity.startActivity(intent)
}
