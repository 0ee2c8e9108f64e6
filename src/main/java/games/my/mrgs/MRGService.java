package games.my.mrgs;

import android.app.Application;

import games.my.mrgs.internal.MRGServiceImpl;

/**
 * The service the game starts at start-up; its modules (analytics) plug into it.
 */
public abstract class MRGService {

    /**
     * Creates every module in the build and inits it with params and moduleParams; the first activity
     * that starts then reaches the modules that started.
     */
    public static MRGService start(Application app, MRGServiceParams params, MRGSModuleParams... moduleParams) {
        return new MRGServiceImpl(app, params, moduleParams);
    }
}
