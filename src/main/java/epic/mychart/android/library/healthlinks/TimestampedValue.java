/*
 * Plain holder read through package-private getters. It has no setters, so each field keeps the
 * value its constructor gave it.
 */
package epic.mychart.android.library.healthlinks;

/**
 * Holds a value together with its timestamp and an optional namespace.
 */
final class TimestampedValue
{
    private long timestamp;
    private String value;
    private String namespace = "";

    public TimestampedValue(String value, long timestamp)
    {
        // Delegates with an empty namespace, so with this constructor getNamespace returns an
        // empty string.
        this("", value, timestamp);
    }

    public TimestampedValue(String namespace, String value, long timestamp)
    {
        this.namespace = namespace;
        this.value = value;
        this.timestamp = timestamp;
    }

    String getValue()
    {
        return value;
    }

    long getTimestamp()
    {
        return timestamp;
    }

    String getNamespace()
    {
        return namespace;
    }
}
