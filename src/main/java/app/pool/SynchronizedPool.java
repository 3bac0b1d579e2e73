/*
 * Wraps the object-pool mode of ObjectPool with twelve slots, so that pop and release each run one
 * at a time under a shared lock object.
 */
package app.pool;

public final class SynchronizedPool<T> extends ObjectPool {

    public SynchronizedPool() {
        super(12, 0);
    }

    public final Object lock = new Object();

    @Override
    public final T pop() {
        synchronized (lock) {
            return (T) super.pop();
        }
    }

    @Override
    public final boolean release(Object instance) {
        synchronized (lock) {
            return super.release(instance);
        }
    }

}
