/*
 * Builds object pools that fall back to a factory when empty and flip a recycled flag on objects
 * that expose a state holder. createPool wraps a fixed-size SimplePool with a no-op resetter.
 * acquire clears the flag, and release sets it before the resetter runs and the object goes back
 * into the pool.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

public final class FactoryPools {

    public static <T extends Poolable> Pool<T> createPool(
            int size, Factory<T> factory) {
        // size is the most instances kept at once; SimplePool throws IllegalArgumentException when
        // size is zero or negative.
        SimplePool<T> pool = new SimplePool<>(size);
        @SuppressWarnings("unchecked")
        Resetter<T> resetter = (Resetter<T>) (Resetter<?>) EMPTY_RESETTER;
        return new PoolWrapper<T>(pool, factory, resetter);
    }

    public static final Resetter<Object> EMPTY_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(Object o) {
                    // do nothing
                }
            };

    public interface Factory<T> {
        T newInstance();
    }

    public interface Resetter<T> {
        void reset(T object);
    }

    public interface Poolable {
        StateHolder getStateHolder();
    }

    public static final class PoolWrapper<T> implements Pool<T> {
        public final Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public PoolWrapper(Pool<T> pool, Factory<T> factory,
                    Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            if (result == null) {
                result = factory.newInstance();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Poolable objects must return a StateHolder.Basic here, or the cast throws
            // ClassCastException.
            if (result instanceof Poolable) {
                ((StateHolder.Basic) ((Poolable) result).getStateHolder()).recycled = false;
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((StateHolder.Basic) ((Poolable) instance).getStateHolder()).recycled = true;
            }
            resetter.reset(instance);
            // SimplePool returns false when full, and the instance is then simply not kept; it
            // throws IllegalStateException if the same instance is already pooled.
            return pool.release(instance);
        }
    }
}
