package games.my.mrgs.internal;

import android.app.Activity;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

import java.util.Map;

import org.json.JSONObject;

/**
 * A module of the service: created and inited when the service starts, told of the first started activity.
 */
public abstract class MRGSLifecycleModule {

    /** Returns whether the module started. */
    public abstract boolean init(MRGService service, MRGServiceParams servicePrms,
                                 Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> params,
                                 Map<String, JSONObject> jsonParams);

    public abstract String getName();

    public abstract String getVersion();

    public abstract String getBuild();

    public abstract String getVersionString();

    public abstract void onAppStart(Activity activity);
}
