package games.my.mrgs;

/**
 * Base of the params the game hands a module; the service gives each module the params by their class.
 */
public abstract class MRGSModuleParams {
}
