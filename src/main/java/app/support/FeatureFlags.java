/*
 * Both switches return the constant true, so every check against them passes in this build.
 */
package app.support;

/**
 * Switches of this build: the per-item test selection and the settings file (settings.xml under the app's data
 * folder) that can set it are both in use.
 */
public class FeatureFlags {

    public static boolean isItemSelectionEnabled() {
        return true;
    }

    public static boolean isSettingsFileEnabled() {
        return true;
    }
}
