/*
 * Holds a type, name and value triple plus an encrypted flag. Gson serializes it under capitalized
 * keys to send context with an extensibility request.
 */
package com.brivitra.patientengagement.core.extensibility.models;

import com.google.gson.annotations.SerializedName;

/**
 * Model for pertinent info to pass with an extensibility web service request.
 */
public class ExtensibilityContextItem {

    @SerializedName("Type")
    private final String _type;
    @SerializedName("Name")
    private final String _name;
    @SerializedName("Value")
    private final String _value;
    @SerializedName("IsEncrypted")
    private final boolean _isEncrypted;

    public ExtensibilityContextItem(String type, String name, String value, boolean isEncrypted) {
        _type = type;
        _name = name;
        _value = value;
        _isEncrypted = isEncrypted;
    }

    /**
     * Convenience form for the common case; the value is marked as not encrypted.
     */
    public ExtensibilityContextItem(String type, String name, String value) {
        this(type, name, value, false);
    }
}
