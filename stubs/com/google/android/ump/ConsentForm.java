/*
 * Stand-in for com.google.android.ump.ConsentForm of the User Messaging Platform (not served).
 * The form is a plain dialog asking whether ads may use the user's data. The answer is written
 * where the platform writes it, the IAB TCF key IABTCF_PurposeConsents of the default shared
 * preferences ("1" allowed, "0" refused), and the status becomes OBTAINED. Closing the dialog in
 * any way reports the dismissal with no error.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        DialogInterface.OnClickListener answer = (dialog, which) -> {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("IABTCF_PurposeConsents", which == DialogInterface.BUTTON_POSITIVE ? "1" : "0")
                    .apply();
            consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        };
        new AlertDialog.Builder(activity)
                .setTitle("Privacy options")
                .setMessage("May ads in this app use data about you to show personalised ads?")
                .setPositiveButton("Allow", answer)
                .setNegativeButton("Do not allow", answer)
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show();
    }
}
