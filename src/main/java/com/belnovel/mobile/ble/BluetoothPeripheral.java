/*
 * Holds one Bluetooth peripheral's connection properties, filled by Gson from a bundled JSON
 * asset, plus a static cache of all enabled peripherals. The cache is filled by loadPeripherals,
 * which runs when the BelnovelMobile instance reports initialization through a listener registered
 * in the static initializer, or lazily on the first lookup that finds the cache null or empty.
 * Each static lookup first checks BLE package access and then filters a copy of that cache.
 * Instance methods give service and characteristic IDs as raw strings or parsed UUIDs, build a
 * case-insensitive pattern for matching advertised device names, and read or write per-peripheral
 * data kept in the Session singleton.
 */
package com.belnovel.mobile.ble;

import android.os.ParcelUuid;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.belnovel.common.GsonUtil;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.Peripheral;
import com.belnovel.mobile.PeripheralFactory;
import com.belnovel.mobile.Session;
import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.auth.PackageAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class BluetoothPeripheral extends Peripheral {

    public BluetoothPeripheral() {
        super(ConnectionType.BT);
    }

    /**
     * Each initialization callback reloads the asset and replaces the whole cache with a new list,
     * so entries are never appended twice.
     */
    private static final BelnovelMobile.BelnovelMobileListener initListener = new BelnovelMobile.BelnovelMobileListener() {
        @Override
        public void onInitialized() {
            BluetoothPeripheral.loadPeripherals();
        }
    };
    /**
     * Null until the first load runs. getSupportedPeripherals reloads whenever this is null or
     * empty, so an asset that fails to open or has no enabled entries is read again on every
     * lookup.
     */
    private static transient List<BluetoothPeripheral> peripherals = null;

    static {
        // Runs once, when the JVM initializes this class, so only initialization events seen after
        // some code first touches BluetoothPeripheral reach the listener.
        BelnovelMobile.getInstance().addListener(initListener);
    }

    /**
     * Retrieve the peripheral that corresponds to a given ID
     * @param peripheralID The id of the peripheral
     * @return A peripheral corresponding to the given ID or null if the ID does not correspond to a peripheral
     */
    public static BluetoothPeripheral getPeripheralForID(int peripheralID) {
        // The access check runs before the cache is touched, so an unlicensed caller never
        // triggers a load.
        if (!PackageAccess.hasAccess(PackageAccess.Feature.BLE)) PackageAccess.throwAccessException(PackageAccess.Feature.BLE);
        // Linear search over a fresh copy of the cache. If two entries share an ID, the first in
        // asset order wins, and null is returned when none match.
        for (BluetoothPeripheral peripheral : BluetoothPeripheral.getSupportedPeripherals()) {
            if (peripheral.getPeripheralID() == peripheralID) {
                return peripheral;
            }
        }
        return null;
    }

    /**
     * Retrieve all peripherals of a given type
     * @param type The type of peripherals to request
     * @return A list of all peripherals of a given type
     */
    public static List<BluetoothPeripheral> getPeripheralsForType(Peripheral.PeripheralType type) {
        if (!PackageAccess.hasAccess(PackageAccess.Feature.BLE)) PackageAccess.throwAccessException(PackageAccess.Feature.BLE);
        // Returns an empty list, never null, when no peripheral has the requested type.
        List<BluetoothPeripheral> perphs = BluetoothPeripheral.getSupportedPeripherals();
        List<BluetoothPeripheral> returnPerphs = new ArrayList<BluetoothPeripheral>();
        for (BluetoothPeripheral peripheral : perphs) {
            if (peripheral.getType() == type) {
                returnPerphs.add(peripheral);
            }
        }
        return returnPerphs;
    }

    /**
     * Retrieve a list of all supported peripherals
     * @return A list of all supported peripherals
     */
    public static List<BluetoothPeripheral> getSupportedPeripherals() {
        if (!PackageAccess.hasAccess(PackageAccess.Feature.BLE)) PackageAccess.throwAccessException(PackageAccess.Feature.BLE);
        // The empty case is included, so a load that stored nothing is retried here.
        if (peripherals == null || peripherals.isEmpty()) {
            loadPeripherals();
        }
        // The list is copied so that callers can add or remove entries without changing the cache.
        // The peripheral objects inside it are the same instances the cache holds.
        return new ArrayList<BluetoothPeripheral>(peripherals);
    }

    /**
     * Load the peripherals from the local repository
     */
    private static void loadPeripherals() {
        try {
            // The cache is reset to an empty list before the asset is opened. If opening or
            // reading fails, lookups therefore see an empty list rather than null, and the next
            // lookup retries.
            peripherals = new ArrayList<>();
            // get the peripherals from the local repository
            InputStream is = BelnovelMobile.getApplicationContext().getAssets().open("json/bluetooth.json");
            JsonReader reader = GsonUtil.getInstance().newJsonReader(new InputStreamReader(is));

            // Gson maps each JSON object to a BluetoothPeripheral, using the @SerializedName keys
            // for the Bluetooth fields below. Fields the JSON omits keep their Java defaults: null
            // for the boxed types, and the initializer shown for pinString.
            BluetoothPeripheral periphs[] = GsonUtil.getInstance().fromJson(reader, BluetoothPeripheral[].class);
            for (BluetoothPeripheral periph : periphs) {
                // Entries flagged as disabled are dropped here, so no lookup in this class can
                // return them.
                if (!periph.isDisabled()) {
                    peripherals.add(periph);
                }
            }

            // Registered again on every load that reaches this line, under the BT connection
            // type's name, so the factory can build Bluetooth peripherals by that key.
            PeripheralFactory.addPeripheralBuilder(ConnectionType.BT.getName(), new BLEPeripheralBuilder());

        } catch (IOException e) {
            // Only IOException is caught and logged. Unchecked exceptions raised during parsing
            // pass out of loadPeripherals to whoever called it.
            BelnovelLog.e(e);
        }
    }

    /* ********************************** Bluetooth-specific properties  ********************************** */

    public enum BluetoothPeripheralOption {
        /**
         * Each constant carries a fixed int code that getValue returns.
         */
        BluetoothPeripheralOptionNone(0),
        BluetoothPeripheralOptionConnectsAfterMeasurement(1);

        private final int option;

        BluetoothPeripheralOption(int option) {
            this.option = option;
        }

        public int getValue() { return option; }
    }

    /**
     * Used as the source of the regular expression in getRegexPattern, not as an exact name.
     */
    @Expose
    @SerializedName("BroadcastingName")
    private String broadcastingName;

    /**
     * This ID and the two below may hold either a 4-character short code or a full UUID string;
     * the UUID getters accept both forms.
     */
    @Expose
    @SerializedName("BroadcastingServiceID")
    private String broadcastingServiceUUID;

    @Expose
    @SerializedName("ReadingServiceID")
    private String readingServiceUUID;

    @Expose
    @SerializedName("CharacteristicID")
    private String characteristicUUID;

    @Expose
    @SerializedName("LibVersion")
    private String version;

    /**
     * Boxed, so it is null when the JSON has no RequiresPairing key.
     */
    @Expose
    @SerializedName("RequiresPairing")
    private Boolean requiresPairing;

    @Expose
    @SerializedName("Options")
    private Integer options;

    @Expose
    @SerializedName("ConnectionTimeout")
    private Integer connectionTimeoutInterval;

    @Expose
    @SerializedName("ReadingTimeout")
    private Integer readingTimeoutInterval;

    @Expose
    @SerializedName("PairingInstruction")
    private String pairingInstruction;

    @Expose
    @SerializedName("Instruction")
    private String instruction;

    @Expose
    @SerializedName("ReadingInstruction")
    private String readingInstruction;

    /**
     * A cached compiled name pattern. It stays null until getRegexPattern builds it, unless copy
     * brings one over from another peripheral.
     */
    @Expose
    private Pattern regexPattern;

    /**
     * Defaults to the literal shown until setPinString replaces it. It is read only through the
     * package-private getter.
     */
    @Expose
    private String pinString = "000000";

    @Override
    protected void copy(Peripheral peripheral) {

        // The base fields are copied first. The cast then throws ClassCastException if the
        // argument is not a BluetoothPeripheral.
        super.copy(peripheral);

        BluetoothPeripheral perph = (BluetoothPeripheral)peripheral;

        broadcastingName = perph.broadcastingName;
        broadcastingServiceUUID = perph.broadcastingServiceUUID;
        readingServiceUUID = perph.readingServiceUUID;
        characteristicUUID = perph.characteristicUUID;
        requiresPairing = perph.requiresPairing;
        options = perph.options;
        connectionTimeoutInterval = perph.connectionTimeoutInterval;
        readingTimeoutInterval = perph.readingTimeoutInterval;
        version = perph.version;
        pairingInstruction = perph.pairingInstruction;
        instruction = perph.instruction;
        readingInstruction = perph.readingInstruction;
        // The Pattern is shared by reference. Java Patterns are immutable, so both peripherals can
        // use it.
        regexPattern = perph.regexPattern;
        pinString = perph.pinString;

    }

    @Override
    public boolean equals(Object obj) {
        // Requires base-class equality and that the other object is also a BluetoothPeripheral.
        return super.equals(obj) && obj instanceof BluetoothPeripheral;
    }

    public String getBroadcastingName() {
        return broadcastingName;
    }

    /**
     * Parses the broadcasting service ID. A value such as "ABCD" (length 4) goes through the
     * 16-bit short-code conversion, and a 36-character value goes through UUID.fromString. Any
     * exception, including one from a null field or a malformed string, makes the method return
     * null.
     */
    public UUID getBroadcastingService() {
        try {
            // account for both 4-character and full-length UUIDs
            if(broadcastingServiceUUID.length() == 4) {
                ParcelUuid parcelUuid = CompatBluetoothUuid.getParcelUUIDfrom16BitCode(this.broadcastingServiceUUID);
                return parcelUuid.getUuid();
            } else {
                return UUID.fromString(this.broadcastingServiceUUID);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String getBroadcastingServiceUUID() {
        return this.broadcastingServiceUUID;
    }

    /**
     * Same two-form parsing and null-on-failure rule as getBroadcastingService, applied to the
     * characteristic ID.
     */
    public UUID getCharacteristic() {
        try {
            // account for both 4-character and full-length UUIDs
            if(characteristicUUID.length() == 4) {
                ParcelUuid parcelUuid = CompatBluetoothUuid.getParcelUUIDfrom16BitCode(this.characteristicUUID);
                return parcelUuid.getUuid();
            } else {
                return UUID.fromString(this.characteristicUUID);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String getCharacteristicUUID() {
        return characteristicUUID;
    }

    public Integer getConnectionTimeoutInterval() {
        return connectionTimeoutInterval;
    }

    public String getInstruction() {
        return instruction;
    }

    public Integer getOptions() {
        return options;
    }

    public String getPairingInstruction() {
        return pairingInstruction;
    }

    String getPinString() {
        return pinString;
    }

    public String getReadingInstruction() {
        return readingInstruction;
    }

    /**
     * Same two-form parsing and null-on-failure rule, applied to the reading service ID.
     */
    public UUID getReadingService() {
        try {
            // account for both 4-character and full-length UUIDs
            if(readingServiceUUID.length() == 4) {
                ParcelUuid parcelUuid = CompatBluetoothUuid.getParcelUUIDfrom16BitCode(this.readingServiceUUID);
                return parcelUuid.getUuid();
            } else {
                return UUID.fromString(this.readingServiceUUID);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String getReadingServiceUUID() {
        return readingServiceUUID;
    }

    public Integer getReadingTimeoutInterval() {
        return readingTimeoutInterval;
    }

    /**
     * Built once and then reused. The flags make matching ignore case, including non-ASCII
     * letters. With no broadcasting name the pattern is empty, and an empty pattern's find()
     * succeeds on any string, so such a peripheral matches every non-null device name.
     */
    Pattern getRegexPattern() {
        if (regexPattern == null) {
            if (broadcastingName != null) {
                regexPattern = Pattern.compile(broadcastingName, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            } else {
                regexPattern = Pattern.compile("");
            }
        }
        return regexPattern;
    }

    public ConcurrentHashMap<String, Object> getSessionData(String identifier) {
        // Gets this peripheral's map from Session, keyed by peripheral ID, and then the entry for
        // identifier. The result is null when that identifier was never stored.
        return Session.getInstance().getDataForBluetoothPeripheralID(this.getPeripheralID()).get(identifier);
    }

    public String getVersion() {
        return version;
    }

    public boolean matchesRegexPattern(String name) {
        // Uses find(), so a match anywhere in the name is enough. For example, broadcasting name
        // "scale" matches the device name "MyScale-01". A null name always gives false.
        return (name != null && getRegexPattern().matcher(name).find());
    }

    public Boolean requiresPairing() {
        return requiresPairing;
    }

    public void setPinString(String pinString) {
        this.pinString = pinString;
    }

    public void setSessionData(String identifier, ConcurrentHashMap<String, Object> data) {
        // Read-modify-write: the peripheral's map is fetched, the entry is added, and the map is
        // handed back to Session so the change is stored under this peripheral ID.
        ConcurrentHashMap<String,ConcurrentHashMap<String,Object>> map = Session.getInstance().getDataForBluetoothPeripheralID(this.getPeripheralID());
        map.put(identifier, data);
        Session.getInstance().setDataForBluetoothPeripheral(this.getPeripheralID(), map);
    }

}
