/*
 * Mutable pair of counters, count and elapsedMs, both starting at zero, with value equality and a
 * compact toString such as "StallAcc(n=2, ms=350)".
 */
package app.auth;

public final class StallAccumulator {
    public int count;
    public long elapsedMs;

    public StallAccumulator() {
        this.count = 0;
        this.elapsedMs = 0L;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StallAccumulator)) {
            return false;
        }
        StallAccumulator stallAccumulator = (StallAccumulator) obj;
        return this.count == stallAccumulator.count && this.elapsedMs == stallAccumulator.elapsedMs;
    }

    /**
     * Folds the 64-bit elapsedMs into an int by XOR of its high and low halves, as Long.hashCode
     * does, then adds count*31; since both fields are public and mutable, the hash changes
     * whenever they do.
     */
    public final int hashCode() {
        int result = this.count * 31;
        long elapsed = this.elapsedMs;
        return result + ((int) (elapsed ^ (elapsed >>> 32)));
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("StallAcc(n=");
        sb.append(this.count);
        sb.append(", ms=");
        sb.append(this.elapsedMs);
        sb.append(")");
        return sb.toString();
    }
}
