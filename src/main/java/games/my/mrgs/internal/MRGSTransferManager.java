package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each finished upload to the delegate registered for its action.
 */
public final class MRGSTransferManager {

    public interface MRGSTransferManagerDelegate {
        void uploadFinished(String response, MRGSMap params);

        void uploadFailed(MRGSMap error, String url, MRGSMap params);
    }

    private final Map<String, MRGSTransferManagerDelegate> delegates = new HashMap<>();

    void register(String action, MRGSTransferManagerDelegate delegate) {
        delegates.put(action, delegate);
    }

    /** An upload of action has finished: response is the server's text, params the request's params. */
    public void uploadFinished(String action, String response, MRGSMap params) {
        MRGSTransferManagerDelegate delegate = delegates.get(action);
        if (delegate != null) {
            delegate.uploadFinished(response, params);
        }
    }
}
