/*
 * Relays a card scan. It opens CardCameraActivity, passing on the optional set of supported card
 * types from its own extras. It then rebroadcasts the returned card and expiration date strings
 * locally under E_EVLABEX_SCAN_EVENT and closes. The window is flagged secure, so its contents
 * stay out of screenshots and non-secure displays. A permission result under the scanner request
 * code either restarts the scanner or shows a toast and finishes.
 */
package com.evlabex.ecom.card.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.evlabex.ecom.card.R
import com.evlabex.ecom.cardbrand.CardType

import java.io.Serializable

class CardScannerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        startScanner()
    }

    private fun startScanner() {
        val cardCameraActivityIntent = Intent(this, CardCameraActivity::class.java)

        val intent = intent
        val extras = intent.extras

        // The as? cast yields null when the extras or this key are absent, and the camera activity
        // is then launched without the extra.
        val supportedCardTypes = extras?.getSerializable(TAG_SUPPORTED_CARD_TYPES) as? Set<CardType>

        if (supportedCardTypes != null) {
            cardCameraActivityIntent.putExtra(TAG_SUPPORTED_CARD_TYPES, supportedCardTypes as Serializable)
        }
        // The scan result comes back in onActivityResult under this same request code.
        startActivityForResult(cardCameraActivityIntent, FullScreenCardActivity.RESULT_CODE_A_CARD_SCANNER)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            FullScreenCardActivity.RESULT_CODE_A_CARD_SCANNER -> when {
                grantResults[0] == PackageManager.PERMISSION_GRANTED -> startScanner()
                else -> {
                    Toast.makeText(this, R.string.wd_ecom_camera_permission_denied, Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FullScreenCardActivity.RESULT_CODE_A_CARD_SCANNER) {
            if (data != null) {
                val resultIntent = Intent()
                // A null extras bundle gives null through the safe call, and an absent key falls
                // back to the empty string.
                resultIntent.putExtra(CardCameraActivity.TAG_CARD, data.extras?.getString(CardCameraActivity.TAG_CARD, ""))
                resultIntent.putExtra(CardCameraActivity.TAG_EXPIRATION_DATE, data.extras?.getString(CardCameraActivity.TAG_EXPIRATION_DATE, ""))
                resultIntent.action = E_EVLABEX_SCAN_EVENT
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(resultIntent)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
        // Runs for every request code, including when data is null and nothing was broadcast.
        finish()
    }

    companion object {
        const val E_EVLABEX_SCAN_EVENT = "E_EVLABEX_SCAN_EVENT"
        const val TAG_SUPPORTED_CARD_TYPES = "TAG_SUPPORTED_CARD_TYPES"
        const val TAG_LOCALE = "TAG_LOCALE"
    }
}
