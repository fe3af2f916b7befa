/* Stand-in for kotlin.Result.Failure under the name the code calls: k is the exception. */
package x1;

public final class c_2 {
    public final Throwable k;

    public c_2(Throwable exception) { this.k = exception; }
}
