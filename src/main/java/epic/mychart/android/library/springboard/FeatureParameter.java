/*
 * Immutable holder for one context item of an extensible link request. The three-argument
 * constructor marks the value as not encrypted. Every field is set once in a constructor and only
 * read afterwards.
 */
package epic.mychart.android.library.springboard;

/**
 * A context item sent with an extensible link request: its type, name and value, and whether the
 * value is encrypted.
 */
public class FeatureParameter {
    private final String type;
    private final String name;
    private final String value;
    private final boolean encrypted;

    public FeatureParameter(String type, String name, String value) {
        this(type, name, value, false);
    }

    public FeatureParameter(String type, String name, String value, boolean encrypted) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.encrypted = encrypted;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isEncrypted() {
        return encrypted;
    }
}
