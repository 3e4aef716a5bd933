package app.task;

import android.os.Bundle;

import com.norvato.quicktile.QuickTile$PurchasesListener;

import k4.h5_2;
import k4.i5_2;
import k4.k4_2;
import k4.k6_2;
import k4.o6_2;
import k4.x1_2;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public CallbackRunnable(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    /**
     * Stores the result in owner and the client in arg, which is the reverse of the parameter
     * order.
     */
    public CallbackRunnable(c_2 billingClient, f_2 billingResult) {
        this.kind = 0;
        arg = billingClient;
        owner = billingResult;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                final c_2 client = (c_2) arg;
                final f_2 result = (f_2) this.owner;
                j_2 listener = ((c0_2) client.s.b).a;
                d0_2 manager = client.s;
                // Only a non-null listener is notified, with a null purchase list. Otherwise the
                // result is just logged.
                if (listener != null) {
                    ((QuickTile$PurchasesListener) ((c0_2) manager.b).a).a(result, null);
                    return;
                }
                ((c0_2) manager.b).getClass();
                g4.i.f("BillingClient", "No valid listener is set in BroadcastManager");
                return;
            case 1:
                k4_2 owner = (k4_2) this.owner;
                Bundle bundle = (Bundle) this.arg;
                owner.c();
                owner.d();
                m3.l_2.h(bundle);
                String name = bundle.getString("name");
                m3.l_2.e(name);
                if (!owner.p.c()) {
                    owner.p.a().C.a("Conditional property not cleared since app measurement is disabled");
                    return;
                } else {
                    // Clearing needs only the name. The property carries timestamp 0, a null value
                    // and an empty origin.
                    k6_2 property = new k6_2(0L, null, name, "");
                    k4.t_2 expiredEvent;
                    try {
                        o6_2 eventUtils = owner.p.x();
                        bundle.getString("app_id");
                        // Unlike the set path, the expired event gets an empty origin and
                        // creation_timestamp instead of 0L.
                        expiredEvent = eventUtils.l0(bundle.getString("expired_event_name"), bundle.getBundle("expired_event_params"), "", bundle.getLong("creation_timestamp"), true);
                    } catch (IllegalArgumentException unused) {
                        return;
                    }
                    // No triggered or timed-out events are attached when clearing. Only
                    // expiredEvent is kept.
                    k4.c_2 conditional = new k4.c_2(bundle.getString("app_id"), "", property, bundle.getLong("creation_timestamp"), bundle.getBoolean("active"), bundle.getString("trigger_event_name"), null, bundle.getLong("trigger_timeout"), null, bundle.getLong("time_to_live"), expiredEvent);
                    owner.p.v().h(conditional);
                    return;
                }
            default:
                // Flag a is cleared and the service installed while holding the h5_2 lock, so
                // other holders of that lock see both or neither.
                synchronized ((h5_2) this.owner) {
                    ((h5_2) this.owner).a = false;
                    // The service is installed only when c.i() returns false. Otherwise arg is
                    // ignored, but a is still cleared.
                    if (!((h5_2) this.owner).c.i()) {
                        ((h5_2) this.owner).c.p.a().B.a("Connected to remote service");
                        i5_2 connection = ((h5_2) this.owner).c;
                        x1_2 service = (x1_2) this.arg;
                        connection.c();
                        m3.l_2.h(service);
                        // The service is stored before n() and m() run, so both calls see it.
                        connection.s = service;
                        connection.n();
                        connection.m();
                    }
                }
                break;
        }
    }
}
