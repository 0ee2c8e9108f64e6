/*
 * One shared instance holds the latest config, which stays null until the first setLatestConfig
 * call; the field is volatile, so a config set on one thread is seen by readers on other threads.
 */
package games.my.mrgs.internal.config;

/**
 * Keeps the latest remote config; none until one arrives.
 */
public final class MRGSRemoteConfig {

    private static final MRGSRemoteConfig instance = new MRGSRemoteConfig();

    private volatile MRGSConfig latestConfig;

    public static MRGSRemoteConfig getInstance() {
        return instance;
    }

    public MRGSConfig getLatestConfig() {
        return latestConfig;
    }

    public void setLatestConfig(MRGSConfig config) {
        latestConfig = config;
    }
}
