/*
 * Starts the service. It indexes the game's module params by class, creates each module listed in
 * MRGSModules by reflection, inits it and keeps those that report a start. It then hands the first
 * activity that starts to each kept module, once. Modules reach shared parts through this object:
 * the application context, the transfer manager with delegates registered by action, and getModule
 * for another started module.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class MRGServiceImpl extends MRGService {

    private final Application context;
    private final MRGSTransferManager transferManager = new MRGSTransferManager();
    private final List<MRGSLifecycleModule> modules = new ArrayList<>();

    public MRGServiceImpl(Application context, MRGServiceParams params, MRGSModuleParams... moduleParams) {
        this.context = context;
        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> paramsByClass = new HashMap<>();
        for (MRGSModuleParams p : moduleParams) {
            // Keyed by runtime class: an MRGSAppsFlyerParams lands under
            // MRGSAppsFlyerParams.class, the key findParams looks up. With two params of one
            // class, the later one wins.
            paramsByClass.put(p.getClass(), p);
        }
        // Modules are package-private: each is created by its class name. One that does not start is left out.
        for (MRGSModules m : MRGSModules.values()) {
            try {
                // getDeclaredConstructor finds the no-argument constructor even when it is not
                // public; setAccessible lets newInstance call it.
                Constructor<?> constructor = Class.forName(m.className).getDeclaredConstructor();
                constructor.setAccessible(true);
                MRGSLifecycleModule module = (MRGSLifecycleModule) constructor.newInstance();
                // Every module gets an empty JSON params map.
                boolean started = module.init(this, params, paramsByClass, new HashMap<String, JSONObject>());
                MRGSLog.vp(module.getName() + " " + module.getVersionString() + (started ? " started" : " did not start"));
                if (started) {
                    // Kept modules are in MRGSModules order, which getModule and the activity
                    // start follow.
                    modules.add(module);
                }
            } catch (ReflectiveOperationException e) {
                // Only reflective failures are caught, such as a class missing from the build; the
                // loop then goes on to the next module.
                MRGSLog.error(m.moduleName + " cannot be created", e);
            }
        }
        // Registered after the loop, so the module list is complete before any start can be
        // delivered.
        context.registerActivityLifecycleCallbacks(new FirstActivityStart());
    }

    public Context getContext() {
        return context;
    }

    public MRGSTransferManager getTransferManager() {
        return transferManager;
    }

    public void registerTransferManagerDelegate(String action, MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        transferManager.register(action, delegate);
    }

    /** The started module of the given type (e.g. AppsFlyerProvider), or null. */
    public <T> T getModule(Class<T> type) {
        // Returns the first kept module of the type; modules that did not start are never found.
        for (MRGSLifecycleModule module : modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    /** Hands the first activity that starts to every started module. */
    private final class FirstActivityStart implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // Unregistered before the modules are called, so later activity starts reach no
            // module.
            context.unregisterActivityLifecycleCallbacks(this);
            for (MRGSLifecycleModule module : modules) {
                module.onAppStart(activity);
            }
        }

        @Override public void onActivityCreated(Activity activity, Bundle state) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }
}
