package epic.mychart.android.library.utilities;

/**
 * A simple object holder.
 */
public class ObjectHolder {
    /**
     * The value may be null and can be replaced at any time.
     */
    private Object value;

    /**
     * Creates an object holder
     * @param value The object value to hold
     */
    public ObjectHolder(Object value) {
        setValue(value);
    }

    /**
     * Returns the value of the object held.
     */
    public Object getValue() {
        return value;
    }

    /**
     * Sets the value in the object holder.
     */
    public void setValue(Object value) {
        this.value = value;
    }
}
