/*
 * Keeps the native ad unit id behind a single static getter.
 */
package app;

/** Fixed values of the app. */
public final class AppConstants {
    private static final String NATIVE_AD_UNIT_ID = "entry_list_native";

    public static String getNativeAdUnitId() {
        return NATIVE_AD_UNIT_ID;
    }
}
