package games.my.mrgs.analytics;

import games.my.mrgs.MRGSModuleParams;

/**
 * The analytics module's params: the AppsFlyer dev key, and whether validated purchases and metrics go to
 * AppsFlyer.
 */
public final class MRGSAppsFlyerParams extends MRGSModuleParams {

    private final String devKey;
    private final boolean forwardPayments;
    private final boolean forwardMetrics;

    public MRGSAppsFlyerParams(String devKey, boolean forwardPayments, boolean forwardMetrics) {
        this.devKey = devKey;
        this.forwardPayments = forwardPayments;
        this.forwardMetrics = forwardMetrics;
    }

    public String getDevKey() {
        return devKey;
    }

    public boolean isForwardPayments() {
        return forwardPayments;
    }

    public boolean isForwardMetrics() {
        return forwardMetrics;
    }
}
