package app.task;

import android.os.Process;

import com.norvato.quicktile.QuickTile$QueryListener;

import x3.f00;
import x3.g11;
import x3.gz;
import x3.i51;
import x3.mo0;
import x3.ng0;
import x3.zf0;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object owner) {
        this.kind = kind;
        target = owner;
    }

    /**
     * Wraps a plain command as kind 1, which runs it at default thread priority.
     */
    public DispatchRunnable(Runnable command) {
        kind = 1;
        target = command;
    }

    public final void run() {
        switch (kind) {
            case 0:
                final i callback = (i) target;
                final f_2 error = y.i;
                g4.r_2 ignored = g4.t_2.q;
                g4.b_2 formats = g4.b_2.t;
                ((QuickTile$QueryListener) callback).a(error, formats);
                return;

            case 1:
                // Resets this thread's priority before running the command. The new priority stays
                // on the thread after the command returns.
                Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                ((Runnable) target).run();
                return;

            case 2:
                ((f00) target).zzc();
                return;

            case 3:
                ng0.t0((ng0) target);
                return;

            case 4:
                ((mo0) target).d = false;
                return;

            case 5:
                ((zf0) target).destroy();
                return;

            case 6:
                g11 owner = (g11) target;
                // Posts a new gz onto the owner's executor c instead of running it on this thread.
                owner.c.execute(new gz(2, owner));
                return;

            // Every kind other than 0 to 6 ends up here, so an unexpected kind casts target to
            // i51.
            default:
                i51 handler = (i51) target;
                handler.b();
                return;
        }
    }
}
