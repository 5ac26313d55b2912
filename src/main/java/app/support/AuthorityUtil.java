/*
 * Looks up a ContentProvider's authority through the package manager at run time and appends a
 * suffix to it.
 */
package app.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class AuthorityUtil {

    /**
     * The authority the manifest gives the provider class providerName, followed by suffix; the class name itself
     * when the provider is not registered.
     */
    public static String getAuthority(Context context, String providerName, String suffix) {
        try {
            // The ComponentName takes its package from context, so the lookup is within this app's
            // package.
            ComponentName component = new ComponentName(context, providerName);
            return context.getPackageManager().getProviderInfo(component, 0).authority + suffix;
        } catch (PackageManager.NameNotFoundException e) {
            // For example, an unregistered "app.Files" with the suffix ".x" gives "app.Files.x".
            return providerName + suffix;
        }
    }
}
