/* Stand-in for ExoPlayer's FlagSet (the event flags a listener saw in one iteration) and its Builder
 * (a add, c build). */
package k0;

import java.util.BitSet;

public final class r_2 {
    public final BitSet flags;

    r_2(BitSet flags) {
        this.flags = flags;
    }

    public static final class Builder {
        private final BitSet flags = new BitSet();

        public void a(int flag) {
            flags.set(flag);
        }

        public r_2 c() {
            return new r_2((BitSet) flags.clone());
        }
    }
}
