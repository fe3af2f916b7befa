/* Stand-in for ExoPlayer's ListenerSet.ListenerHolder: a the listener, b the flags seen since the last
 * iteration-finished call, c whether one is due, d released (no more events). */
package n0;

public final class m_2 {
    public final Object a;
    public k0.r_2.Builder b = new k0.r_2.Builder();
    public boolean c;
    public boolean d;

    public m_2(Object listener) {
        a = listener;
    }

    void invoke(int flag, n_2.Event event) {
        if (d) return;
        if (flag != -1) b.a(flag);
        c = true;
        event.invoke(a);
    }

    void finish(l_2 event) {
        if (d || !c) return;
        k0.r_2 flags = b.c();
        b = new k0.r_2.Builder();
        c = false;
        event.e(a, flags);
    }

    void release(l_2 event) {
        d = true;
        if (c) {
            c = false;
            event.e(a, b.c());
        }
    }
}
