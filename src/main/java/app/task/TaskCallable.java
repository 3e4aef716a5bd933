package app.task;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.internal.client.zzay;
import com.google.android.gms.ads.internal.zzt;

import f4.f7_2;
import f4.p0_2;

import java.util.concurrent.Callable;

import x3.fr;
import x3.hg1;
import x3.ig1;
import x3.r31;

public final class TaskCallable implements Callable {
    public final int kind;
    public final Object owner;

    public TaskCallable(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                w owner = (w) this.owner;
                // The empty block only waits until no other thread holds owner.a.
                synchronized (owner.a) {}
                // accountName is always null, so extraParams stays null and only the O(...) probes
                // run.
                final String accountName = null;
                final Bundle extraParams;
                if (!TextUtils.isEmpty(accountName)) {
                    extraParams = new Bundle();
                    extraParams.putString("accountName", accountName);
                } else {
                    extraParams = null;
                }
                int h = 3;
                try {
                    final String packageName = owner.c.t.getPackageName();
                    int j;
                    // Finds the highest API version that supports subscriptions, or 0 if none does.
                    local17:
                    {
                        // Probes from 17 down to 3 and stops at the first call returning 0. The
                        // labelled break skips j = 0.
                        for (j = 17; j >= 3; --j) {

                            if (extraParams == null) {
                                h = owner.c.u.O(j, packageName, "subs");
                            } else {
                                h = owner.c.u.o1(j, packageName, "subs", extraParams);
                            }
                            if (h != 0) {
                                continue;
                            }
                            break local17;
                        }
                        j = 0;
                    }
                    owner.c.getClass();
                    // w is true only when some version from 3 to 17 supports subscriptions.
                    owner.c.w = (j >= 3);
                    if (j < 3) {
                        g4.i.e("BillingClient", "In-app billing API does not support subscription on this device.");
                    }
                    // If no version returns 0, x keeps its earlier value and h holds the result of
                    // the version 3 probe.
                    for (int i = 17; i >= 3; --i) {
                        if (extraParams == null) {
                            h = owner.c.u.O(i, packageName, "inapp");
                        } else {
                            h = owner.c.u.o1(i, packageName, "inapp", extraParams);
                        }
                        if (h == 0) {
                            owner.c.x = i;
                            break;
                        }
                    }
                    // Feature flags follow from x. For example, x = 15 sets B, A, z and y_2, but
                    // not C or D.
                    owner.c.D = (owner.c.x >= 17);
                    owner.c.C = (owner.c.x >= 16);
                    owner.c.B = (owner.c.x >= 15);
                    owner.c.A = (owner.c.x >= 14);
                    owner.c.z = (owner.c.x >= 9);
                    owner.c.y_2 = (owner.c.x >= 6);
                    if (owner.c.x < 3) {
                        g4.i.f("BillingClient", "In-app billing API version 3 is not supported on this device.");
                    }
                    // Connection state depends only on h from the last inapp probe. A nonzero h
                    // drops u.
                    if (h == 0) {
                        owner.c.p = 2;
                    } else {
                        owner.c.p = 0;
                        owner.c.u = null;
                    }
                } catch (Exception ex) {
                    // Any exception during probing resets p to 0 and drops u.
                    g4.i.g("BillingClient", "Exception while checking if billing is supported; try to reconnect", ex);
                    owner.c.p = 0;
                    owner.c.u = null;
                }
                // Reports y.g when h is 0, otherwise y.a.
                owner.a((h == 0 ? y.g : y.a));
                return null;

            case 1:
                hg1 provider = (hg1) this.owner;
                r31 cache = provider.b;
                String s = "";
                synchronized (cache) {
                    // The cached string is used only when fr.V6 is on and cache.f() holds.
                    if (((Boolean) zzay.zzc().a(fr.V6)).booleanValue() && cache.f()) {
                        // Compares n against a() / 1000. For example, a() = 120500 gives 120, so n
                        // = 119 counts as expired.
                        if (cache.n < zzt.zzB().a() / 1000) {
                            // An expired entry resets to "{}", and n = Long.MAX_VALUE keeps it
                            // from expiring again until n is rewritten.
                            cache.l = "{}";
                            cache.n = Long.MAX_VALUE;
                        } else if (!cache.l.equals("{}")) {
                            s = cache.l;
                        }
                    }
                }
                r31 current = provider.b;
                boolean enabled;
                // p is read under a separate lock acquisition, so s and enabled may reflect
                // different moments.
                synchronized (current) {
                    enabled = current.p;
                }
                return new ig1(s, enabled, zzt.zzs().zzl());

            default:
                return new f7_2(((p0_2) this.owner).c);
        }
    }
}
