package app.config;

/**
 * The app's shared settings and state, as static fields.
 */
public class AppConfig {
    /** Signing keys of SignUtils: POST, GET and header requests. Plain settings. */
    public static String apiKeyPrimary = "local-post-key";
    public static String apiKeySecondary = "local-get-key";
    public static String apiKeyTertiary = "local-header-key";
}
