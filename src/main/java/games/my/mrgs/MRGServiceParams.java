package games.my.mrgs;

/**
 * The service's own params: the store platform the game is built for and whether users are anonymized.
 */
public final class MRGServiceParams {

    private final MRGSPlatform platform;
    private final boolean userAnonymization;

    public MRGServiceParams(MRGSPlatform platform, boolean userAnonymization) {
        this.platform = platform;
        this.userAnonymization = userAnonymization;
    }

    public MRGSPlatform getPlatform() {
        return platform;
    }

    public boolean isUserAnonymizationEnabled() {
        return userAnonymization;
    }
}
