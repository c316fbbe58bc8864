// Stand-in for Google's User Messaging Platform (not served here). Consent is not required (status 1)
// unless a test calls requireConsent: then it is required (2) and its form available until the form
// records it as obtained (3). The status is kept in the app's preferences, as the real SDK keeps it.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences store;

    ConsentInformation(Context context) {
        store = context.getSharedPreferences("consentstandin", Context.MODE_PRIVATE);
    }

    public static void requireConsent(Context context) {
        new ConsentInformation(context).setConsentStatus(2);
    }

    void setConsentStatus(int status) {
        store.edit().putInt("status", status).commit();
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        success.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return store.getInt("status", 1);
    }

    public boolean isConsentFormAvailable() {
        return getConsentStatus() >= 2;
    }
}
