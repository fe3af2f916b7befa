/* Stand-in for kotlin.Result.Failure under the name the code calls: error is the exception. */
package result;

public final class Failure {
    public final Throwable error;

    public Failure(Throwable error) { this.error = error; }
}
