// Stand-in for Google Play services (not served here): there are no Play services to repair, so no
// error dialog is shown.
package com.google.android.gms.common;

import android.app.Activity;

public class GooglePlayServicesUtil {

    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode) {
        return false;
    }
}
