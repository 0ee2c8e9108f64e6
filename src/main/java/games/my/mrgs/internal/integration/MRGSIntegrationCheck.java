package games.my.mrgs.internal.integration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects what the modules report of their integration: a diagnostic record per type, and problems.
 */
public final class MRGSIntegrationCheck {

    private static final MRGSIntegrationCheck instance = new MRGSIntegrationCheck();
    private static final Map<Class<?>, Object> diagnostics = new HashMap<>();

    private final List<String> problems = new ArrayList<>();

    public static MRGSIntegrationCheck getInstance() {
        return instance;
    }

    /** The one diagnostic record of this type, made on first use. */
    public static synchronized <T> T getDiagnosticInfo(Class<T> type) {
        try {
            if (!diagnostics.containsKey(type)) {
                diagnostics.put(type, type.getDeclaredConstructor().newInstance());
            }
            return type.cast(diagnostics.get(type));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void addProblems(String tag, String text) {
        problems.add(tag + ": " + text);
    }

    public synchronized List<String> getProblems() {
        return new ArrayList<>(problems);
    }
}
