package app.task;

import android.content.SharedPreferences;
import android.os.RemoteException;

import java.util.concurrent.Callable;

/**
 * Runs one of two queries chosen by kind: kind 0 calls u.v1 on a c_2 with its package name, and
 * any other kind reads a long preference.
 */
public final class ServiceQueryCallable implements Callable {
    public final int kind;
    public final Object target;
    public final String key;
    public final Object fallback;

    public ServiceQueryCallable(Object target, final String key, final Object fallback, int kind) {
        this.kind = kind;
        this.target = target;
        this.key = key;
        this.fallback = fallback;
    }

    @Override
    public final Object call() throws RemoteException {
        switch (kind) {
            case 0:
                final c_2 target = (c_2) this.target;
                final String key = this.key;
                final String fallback = (String) this.fallback;
                return target.u.v1(target.t.getPackageName(), key, fallback);

            default:
                // Auto-unboxing fallback means a null fallback throws NullPointerException before
                // the preference is read.
                return ((SharedPreferences) this.target).getLong(this.key, (Long) this.fallback);
        }
    }
}
