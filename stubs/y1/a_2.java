/* Stand-in for kotlin.collections.AbstractCollection under the name the code calls; it is kotlin-stdlib's class. */
package y1;

public abstract class a_2 extends kotlin.collections.AbstractCollection {
}
