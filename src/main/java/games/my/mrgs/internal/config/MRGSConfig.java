package games.my.mrgs.internal.config;

/**
 * A remote config as the server sent it.
 */
public final class MRGSConfig {

    private final boolean afAdRevenueReportingEnabled;

    public MRGSConfig(boolean afAdRevenueReportingEnabled) {
        this.afAdRevenueReportingEnabled = afAdRevenueReportingEnabled;
    }

    public boolean isAfAdRevenueReportingEnabled() {
        return afAdRevenueReportingEnabled;
    }
}
