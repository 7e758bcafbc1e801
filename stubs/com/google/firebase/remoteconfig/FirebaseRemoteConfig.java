// Stand-in for Firebase Remote Config (the server is not reachable, the artifact is not served).
// Values come from remote_config.properties beside this class on the class path; a Java system
// property of the same name overrides one value.
package com.google.firebase.remoteconfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Properties values = new Properties();

    private FirebaseRemoteConfig() {
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("remote_config.properties")) {
            values.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key) {
        // Only "true" in any case reads as true here, while Firebase also takes values such as 1,
        // yes and on.
        return Boolean.parseBoolean(getString(key));
    }

    /** A missing key reads as "". */
    public String getString(String key) {
        final String value = System.getProperty(key);
        return value != null ? value : values.getProperty(key, "");
    }
}
