/* Stand-in for a successful kotlin.Result of Unit under the name the code calls: INSTANCE is Unit.INSTANCE. */
package result;

public final class Success {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;

    private Success() {}
}
