/*
 * Base of every reading type: construction stamps a random activity ID and the current time, and
 * the peripheral constructor also copies the source's ID, connection type and name. RecordType
 * links each server type name to its subclass. A reader wanting a repeatable ID calls
 * setHashedActivityId, which stores the SHA-256 hex of a text. Fields carry @Expose and snake_case
 * keys for Gson.
 */
package com.belnovel.mobile.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnovel.mobile.Peripheral;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * A health reading sent to the server. Each record carries an activity id that stays with it from
 * creation (a random one unless a reader sets its own); that id is the record's identifier in the
 * local queue and in upload work names, and the server echoes it back.
 */
public abstract class Record implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum RecordType {
        /**
         * None and THIRD_PARTY have no subclass, so code building a record from a type must handle
         * a null record class for them.
         */
        @SerializedName("none") None("none", null),
        @SerializedName("third_party") THIRD_PARTY("third_party", null),
        @SerializedName("biometrics") Biometrics("biometrics", com.belnovel.mobile.record.Biometrics.class),
        @SerializedName("diabetes") Diabetes("diabetes", com.belnovel.mobile.record.Diabetes.class),
        @SerializedName("weight") Weight("weight", com.belnovel.mobile.record.Weight.class),
        @SerializedName("routine") Routine("routine", com.belnovel.mobile.record.Routine.class),
        @SerializedName("nutrition") Nutrition("nutrition", com.belnovel.mobile.record.Nutrition.class),
        @SerializedName("fitness") Fitness("fitness", com.belnovel.mobile.record.Fitness.class),
        @SerializedName("sleep") Sleep("sleep", com.belnovel.mobile.record.Sleep.class),
        @SerializedName("intraday") Intraday("intraday", com.belnovel.mobile.record.Intraday.class);

        private final String typeName;
        private final Class<? extends Record> recordClass;

        RecordType(String typeName, Class<? extends Record> recordClass) {
            this.typeName = typeName;
            this.recordClass = recordClass;
        }

        /**
         * The name the server uses for this type, in paths and as the request body's key.
         */
        public String getTypeName() {
            return typeName;
        }

        /**
         * Null for None and THIRD_PARTY, which have no record class of their own.
         */
        public Class<? extends Record> getRecordClass() {
            return recordClass;
        }
    }

    @Expose @SerializedName("record_type")
    private RecordType recordType;
    /**
     * There is no setter here, so a new record leaves this null until one is deserialized.
     */
    @Expose @SerializedName("record_id")
    private String recordID;
    @Expose @SerializedName("activity_id")
    private String activityID;
    @Expose @SerializedName("timestamp")
    private Date timestamp;
    /**
     * Integer so a record made without a peripheral leaves it null rather than 0.
     */
    @Expose @SerializedName("peripheral_id")
    private Integer peripheralID;
    @Expose @SerializedName("connection_type")
    private String connectionType;
    @Expose @SerializedName("source_peripheral")
    private String sourcePeripheral;
    @Expose @SerializedName("original_source")
    private String originalSource;
    /**
     * Starts empty, so getExtra on a new record returns null for any key instead of throwing.
     */
    @Expose @SerializedName("extras")
    private HashMap<String, Object> extras = new HashMap<>();
    @Expose @SerializedName("media")
    private Media[] media;

    /**
     * Every record starts with a fresh UUID and the current time; readers with their own ID or
     * reading time replace them through the setters.
     */
    protected Record(RecordType recordType) {
        this.recordType = recordType;
        this.activityID = UUID.randomUUID().toString();
        this.timestamp = new Date();
    }

    /**
     * A reading taken from a peripheral: the record names the peripheral it came from.
     */
    protected Record(RecordType recordType, Peripheral peripheral) {
        this(recordType);
        this.peripheralID = peripheral.getPeripheralID();
        // A peripheral without a connection type leaves connection_type null, which also makes
        // isSHealthRecord false.
        this.connectionType = peripheral.getConnectionType() != null ? peripheral.getConnectionType().getName() : null;
        this.sourcePeripheral = peripheral.getName();
    }

    /**
     * SHA-256 of the text as lowercase hex, so the same reading always gets the same id.
     */
    public static String getHashedString(String text) throws NoSuchAlgorithmException {
        // Hashing the UTF-8 bytes gives the same ID on every device whatever its default charset;
        // SHA-256 is a digest every Java platform must provide.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // %02x keeps a leading zero and prints a negative byte as unsigned, e.g. 10 gives 0a
            // and -1 gives ff, so the 32 digest bytes always make 64 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public RecordType getRecordType() {
        return recordType;
    }

    /**
     * The identifier is the activity ID itself, so setActivityID or setHashedActivityId changes
     * the record's identity too.
     */
    public String getIdentifier() {
        return activityID;
    }

    public String getRecordID() {
        return recordID;
    }

    public String getActivityID() {
        return activityID;
    }

    public void setActivityID(String activityID) {
        this.activityID = activityID;
    }

    /**
     * Replaces the random ID; the text must hold whatever makes a reading unique, since equal
     * texts give equal IDs.
     */
    public void setHashedActivityId(String text) throws NoSuchAlgorithmException {
        this.activityID = getHashedString(text);
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setSourcePeripheral(String sourcePeripheral) {
        this.sourcePeripheral = sourcePeripheral;
    }

    public void setOriginalSource(String originalSource) {
        this.originalSource = originalSource;
    }

    /**
     * Returns the record's own map, not a copy, so entries the caller adds are sent with the
     * record.
     */
    public HashMap<String, Object> getExtras() {
        return extras;
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public void setMedia(Media[] media) {
        this.media = media;
    }

    public boolean isSHealthRecord() {
        // Calling equals on the constant's name means a null connection type just gives false.
        return Peripheral.ConnectionType.SHEALTH.getName().equals(connectionType);
    }
}
