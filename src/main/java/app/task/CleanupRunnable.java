package app.task;

import app.quicktile.ui.f1_2;

import java.util.ArrayList;

import x3.hw0;
import x3.lw0;
import x3.vc0;
import x3.zf0;

public final class CleanupRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public CleanupRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final w listener = (w) target;
                // Resets to p = 0 with no service before the listener runs, so the listener sees
                // the disconnected state.
                listener.c.p = 0;
                listener.c.u = null;
                final f_2 result = y.i;
                listener.a(result);
                break;
            case 1:
                f1_2 callback = (f1_2) target;
                f_2 result2 = y.i;
                // The callback gets a fresh empty list, never null, together with y.i.
                ArrayList emptyList = new ArrayList<>();
                callback.a(result2, emptyList);
                break;
            case 2:
                vc0 videoView = (vc0) target;
                String[] args = new String[0];
                int i = vc0.I;
                videoView.c("surfaceDestroyed", args);
                break;
            default:
                hw0 owner = ((hw0) target);
                // zzh() runs before the lock on j is taken.
                owner.k.zzh();
                lw0 state = owner.j;
                synchronized (state) {
                    zf0 primary = state.i;
                    // Each slot is destroyed and then nulled, so a repeated run skips slots
                    // already cleared.
                    if (primary != null) {
                        primary.destroy();
                        state.i = null;
                    }
                    zf0 secondary = state.j;
                    if (secondary != null) {
                        secondary.destroy();
                        state.j = null;
                    }
                    zf0 tertiary = state.k;
                    if (tertiary != null) {
                        tertiary.destroy();
                        state.k = null;
                    }
                    // The remaining references and both collections are cleared under the same
                    // lock as the destroys.
                    state.l = null;
                    state.t.clear();
                    state.u.clear();
                    state.b = null;
                    state.c = null;
                    state.d = null;
                    state.e = null;
                    state.h = null;
                    state.m = null;
                    state.n = null;
                    state.o = null;
                    state.q = null;
                    state.r = null;
                    state.s = null;

                }
                break;
        }
    }
}
