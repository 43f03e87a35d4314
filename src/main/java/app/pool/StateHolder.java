package app.pool;

/**
 * The recycled state of a pooled object; FactoryPools sets it on acquire and release.
 */
public abstract class StateHolder {

    public static final class Basic extends StateHolder {
        public volatile boolean recycled;
    }
}
