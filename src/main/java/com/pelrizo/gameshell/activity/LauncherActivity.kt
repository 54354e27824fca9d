/*
 * Shows the privacy dialog on first start and goes straight on to the main page once consent is
 * stored.
 */
package com.pelrizo.gameshell.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import com.pelrizo.gameshell.R
import com.pelrizo.gameshell.base.BaseActivity
import com.pelrizo.support.privacy.PrivacyManager

/**
 * The app's first screen: asks once for the privacy agreement, which PrivacyManager keeps, and
 * once it is given opens the main page.
 */
class LauncherActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (PrivacyManager.isAgreed(this)) {
            openMain()
        } else {
            // Not cancelable, so back or an outside tap cannot dismiss it. Agree stores the choice
            // and then opens the main page. Disagree closes the screen without storing anything,
            // so the dialog returns at the next start.
            AlertDialog.Builder(this)
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_message)
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_agree) { _, _ ->
                    PrivacyManager.setAgreed(this, true)
                    openMain()
                }
                .setNegativeButton(R.string.privacy_disagree) { _, _ -> finish() }
                .show()
        }
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing takes the launcher off the back stack, so back from the main page does not
        // return here.
        finish()
    }
}
