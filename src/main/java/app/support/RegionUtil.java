/*
 * Decides from the SIM operator code whether network features may run. The first three digits, the
 * mobile country code, are looked up in a fixed set.
 */
package app.support;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The start-up region check: mobile country codes of the EU/EEA and the UK are restricted.
 */
public final class RegionUtil {
    private static final Set<String> RESTRICTED_MCC = new HashSet<>(Arrays.asList(
            "202", "204", "206", "208", "214", "216", "219", "222", "226", "230", "231", "232",
            "234", "235", "238", "240", "242", "244", "246", "247", "248", "260", "262", "268",
            "270", "272", "274", "278", "280", "284", "293", "295"));

    private RegionUtil() {
    }

    /** True when the SIM's country is known and not restricted; no permission is needed. */
    public static boolean isNetAllowed(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        // No telephony service, no SIM, or a code shorter than three characters counts as not
        // allowed, so an unknown region is blocked.
        if (operator == null || operator.length() < 3) {
            return false;
        }
        // Example: an operator string of "26201" gives "262", which is in the set, so the result
        // is false.
        return !isRestrictedMcc(operator.substring(0, 3));
    }

    public static boolean isRestrictedMcc(String mcc) {
        // Spaces around the code are trimmed before the lookup. null is never restricted.
        return mcc != null && RESTRICTED_MCC.contains(mcc.trim());
    }
}
