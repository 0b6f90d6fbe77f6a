/*
 * Base for serializable peripheral devices whose ID, type, model, manufacturer, image URL and
 * disabled flag map to capitalized JSON keys through Gson annotations. The connection type has no
 * such annotation, so only a constructor or copy sets it. Instances come from builders registered
 * in PeripheralFactory under a connection-type string, reached through the static lookup here. Two
 * peripherals are equal when their IDs match, whatever their other fields hold.
 */
package com.belnovel.mobile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public abstract class Peripheral implements Serializable {

    private ConnectionType connectionType = null;

    public Peripheral() {
    }

    public Peripheral(ConnectionType type) {
        this.connectionType = type;
    }

    /**
     * Rejects an ID of zero or less, and a null or empty type, before asking the factory. For
     * example ("BT", 0) gives null without any lookup.
     */
    public static Peripheral getPeripheralForConnectionTypeAndId(String connectionType, int peripheralId){
        if (peripheralId > 0 && (connectionType != null && !connectionType.isEmpty())) {
            return PeripheralFactory.getPeripheral(connectionType, peripheralId);
        }

        return null;
    }

    /**
     * A fixed serialVersionUID keeps instances written by Java serialization readable while the
     * class stays compatible.
     */
    private static final long serialVersionUID = 0L;

    @SerializedName("Type")
    @Expose
    private PeripheralType peripheralType;

    /**
     * Each constant holds a short code and a display name for the UI.
     */
    public enum ConnectionType{
        BT("BT", "Bluetooth"),
        SHEALTH("SHEALTH", "Samsung Health"),
        OCR("OCR", "OCR");

        private final String name;

        private final String longName;

        ConnectionType(String name, String longName){
            this.name = name;
            this.longName = longName;
        }

        public String getLongName() {
            return longName;
        }

        public String getName() {
            return name;
        }
    }

    public enum PeripheralType {
        /**
         * An empty JSON "Type" string deserializes to None, whose name is "UNKNOWN".
         */
        @SerializedName("") None("UNKNOWN"),
        @SerializedName("Thermometer") Thermometer("Thermometer"),
        @SerializedName("Blood Pressure Monitor") BloodPressure("Blood Pressure Monitor"),
        @SerializedName("Heart Rate Monitor") HeartRate("Heart Rate Monitor"),
        @SerializedName("Glucose Meter") GlucoseMeter("Glucose Meter"),
        @SerializedName("Weight Scale") WeightScale("Weight Scale"),
        @SerializedName("Pulse Oximeter") PulseOximeter("Pulse Oximeter");

        final String name;

        PeripheralType(String name){
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }


    /**
     * A field-by-field copy that includes the connection type. Reference fields are shared with
     * the other peripheral, not cloned.
     */
    protected void copy(Peripheral other){
        this.peripheralID = other.peripheralID;
        this.peripheralType = other.peripheralType;
        this.model = other.model;
        this.manufacturer = other.manufacturer;
        this.imageUrl = other.imageUrl;
        this.disabled = other.disabled;
        this.connectionType = other.connectionType;
    }

    @SerializedName("ID")
    @Expose
    private int peripheralID;

    @SerializedName("Model")
    @Expose
    private String model;

    @SerializedName("Manufacturer")
    @Expose
    private String manufacturer;

    @SerializedName("PeripheralImageURL")
    @Expose
    private String imageUrl;

    @SerializedName("Disabled")
    @Expose
    private boolean disabled;

    @Override
    public boolean equals(Object obj) {
        // Only the ID is compared, so a subclass with the same ID and a different model still
        // counts as equal.
        return obj instanceof Peripheral && ((Peripheral) obj).peripheralID == this.peripheralID;
    }

    //Public interface methods
    //Getters
    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    /**
     * Joins the two with one space; a null manufacturer or model shows as the text "null".
     */
    public String getName() {
        return manufacturer + " " + model;
    }

    public int getPeripheralID() {
        return peripheralID;
    }

    public String getPeripheralType() {
        return peripheralType.getName();
    }

    public PeripheralType getType() {
        // A missing type reads as None, so callers of getType never receive null.
        return peripheralType == null ? PeripheralType.None : peripheralType;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
