/* Stand-in for the holder TaskDispatcher kind 2 reads: current() = its value at that moment. */
package app.util;

public class ValueHolder {
    public Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    public Object current() {
        return value;
    }
}
