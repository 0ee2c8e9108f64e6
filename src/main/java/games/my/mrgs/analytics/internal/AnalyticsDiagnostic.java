package games.my.mrgs.analytics.internal;

import games.my.mrgs.analytics.MRGSAppsFlyerParams;

/**
 * The analytics module's record in the integration check: its params and what it turned on.
 */
public final class AnalyticsDiagnostic {

    MRGSAppsFlyerParams params;
    boolean enabled;
    boolean forwardPayments;
    boolean forwardMetrics;

    void setParams(MRGSAppsFlyerParams params) {
        this.params = params;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void forwardPaymentsEnabled() {
        forwardPayments = true;
    }

    void forwardMetricsEnabled() {
        forwardMetrics = true;
    }
}
