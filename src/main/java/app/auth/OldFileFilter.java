package app.auth;

import java.io.File;

public final class OldFileFilter extends j2.g_2 implements i2.l_2 {
    public final long cutoffMillis;

    public OldFileFilter(long cutoffMillis) {
        super(1);
        this.cutoffMillis = cutoffMillis;
    }

    @Override // i2.l_2
    public final Object b(Object obj) {
        File file = (File) obj;
        v1.a_2.o(file, "it");
        boolean matches = false;
        if (file.isFile()) {
            String name = file.getName();
            v1.a_2.n(name, "getName(...)");
            if (!p2.l_2.j1(name, ".tmp") && file.lastModified() < this.cutoffMillis) {
                matches = true;
            }
        }
        return Boolean.valueOf(matches);
    }
}
