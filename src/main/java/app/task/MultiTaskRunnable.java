package app.task;

import android.content.ComponentName;
import android.os.Bundle;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Future;

import k4.h5_2;
import k4.i5_2;
import k4.k4_2;
import k4.k6_2;
import k4.o6_2;
import k4.r3_2;
import k4.r6_2;

import x3.bi;
import x3.pg0;
import x3.xc0;
import x3.zd0;

/**
 * Runs one of several actions chosen by kind. The two constructors differ only in argument order.
 */
public final class MultiTaskRunnable implements Runnable {
    public final int kind;
    public final Object payload;
    public final Object target;

    public MultiTaskRunnable(int kind, Object payload, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    public MultiTaskRunnable(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    public final void run() {
        switch (kind) {
            case 0:
                // Cancels the task if it is still running when the timeout fires.
                Future future = (Future) payload;
                Runnable runnable = (Runnable) target;
                // Acts only on a pending future, so a timeout that fires after completion or
                // cancellation does nothing.
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    g4.i.f("BillingClient", "Async task is taking too long, cancel it!");
                    // The runnable is optional and runs only after cancel(true) has been
                    // requested.
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                return;

            case 1:
                IOException error = (IOException) payload;
                zd0 source = (zd0) ((bi) target).t;
                xc0 listener = source.B;
                if (listener != null) {
                    // The flag source.w.k picks which listener method receives the error. With no
                    // listener, the error is dropped.
                    if (source.w.k) {
                        listener.d(error);
                        return;
                    } else {
                        listener.g("onLoadError", error);
                        return;
                    }
                } else {
                    return;
                }

            case 2:
                ((pg0) payload).p.c("pubVideoCmd", (Map) target);
                return;

            case 3:
                ((r3_2) target).p.b();
                ((r3_2) target).p.l((r6_2) payload);
                return;

            case 4:
                k4_2 owner = (k4_2) target;
                Bundle bundle = (Bundle) payload;
                owner.c();
                owner.d();
                m3.l_2.h(bundle);
                String name = bundle.getString("name");
                String origin = bundle.getString("origin");
                m3.l_2.e(name);
                m3.l_2.e(origin);
                m3.l_2.h(bundle.get("value"));
                // When p.c() is false, the property is only logged and never stored.
                if (!owner.p.c()) {
                    owner.p.a().C.a("Conditional property not set since app measurement is disabled");
                    return;
                }
                k6_2 property = new k6_2(bundle.getLong("triggered_timestamp"), bundle.get("value"), name, origin);
                k4.t_2 triggeredEvent;
                k4.t_2 timedOutEvent;
                k4.t_2 expiredEvent;
                // All three events are built inside one try. If any l0 call throws
                // IllegalArgumentException, the whole property is dropped without logging.
                try {
                    o6_2 eventUtils = owner.p.x();
                    bundle.getString("app_id");
                    triggeredEvent = eventUtils.l0(bundle.getString("triggered_event_name"), bundle.getBundle("triggered_event_params"), origin, 0L, true);
                    eventUtils = owner.p.x();
                    bundle.getString("app_id");
                    timedOutEvent = eventUtils.l0(bundle.getString("timed_out_event_name"), bundle.getBundle("timed_out_event_params"), origin, 0L, true);
                    eventUtils = owner.p.x();
                    bundle.getString("app_id");
                    expiredEvent = eventUtils.l0(bundle.getString("expired_event_name"), bundle.getBundle("expired_event_params"), origin, 0L, true);
                } catch (IllegalArgumentException unused) {
                    return;
                }
                // The fifth argument is the slot the clear path fills from "active". Here it is
                // always false.
                k4.c_2 conditional = new k4.c_2(bundle.getString("app_id"), origin, property, bundle.getLong("creation_timestamp"), false, bundle.getString("trigger_event_name"), timedOutEvent, bundle.getLong("trigger_timeout"), triggeredEvent, bundle.getLong("time_to_live"), expiredEvent);
                owner.p.v().h(conditional);
                return;

            default:
                // Any kind above 4 lands here.
                i5_2.u(((h5_2) target).c, (ComponentName) payload);
                return;
        }
    }
}
