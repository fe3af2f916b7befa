/* Stand-in for kotlin.jvm.internal.Ref.BooleanRef under the name the code calls. */
package j2;

public final class i_2 {
    public boolean k;
}
