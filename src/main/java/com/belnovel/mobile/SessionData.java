/*
 * Serializable holder for everything persisted between runs. Its collections are concurrent, final
 * and created with the instance, and they are handed out directly, so callers change them in
 * place. Image files and their records are kept in two maps keyed by string, and per-peripheral
 * data lives in a nested map keyed by peripheral ID.
 */
package com.belnovel.mobile;

import com.belnovel.mobile.record.Record;

import java.io.File;
import java.io.Serializable;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <p>Everything the SDK keeps between runs: the user, the records waiting for upload, their image
 * files, and data stored per Bluetooth peripheral (such as pairing passwords) by device address.</p>
 */
public class SessionData implements Serializable {

    /**
     * Changing this value makes Java serialization reject data written before the change.
     */
    private static final long serialVersionUID = 1L;

    private User user;
    private final ConcurrentLinkedQueue<Record> records = new ConcurrentLinkedQueue<>();
    private final ConcurrentHashMap<String, File> imageQueue = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Record> imageRecordQueue = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, ConcurrentHashMap<String, ConcurrentHashMap<String, Object>>> bluetoothData = new ConcurrentHashMap<>();

    User getUser() {
        return user;
    }

    void setUser(User user) {
        this.user = user;
    }

    Queue<Record> getRecords() {
        return records;
    }

    ConcurrentHashMap<String, File> getImageQueue() {
        return imageQueue;
    }

    ConcurrentHashMap<String, Record> getImageRecordQueue() {
        return imageRecordQueue;
    }

    /**
     * Never null: a peripheral with no data yet gets an empty map, kept for it.
     */
    ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> getDataForBluetoothPeripheralID(Integer peripheralID) {
        ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> data = bluetoothData.get(peripheralID);
        if (data == null) {
            // putIfAbsent followed by a second get means two racing callers end up with the same
            // map instead of each keeping a map of its own.
            bluetoothData.putIfAbsent(peripheralID, new ConcurrentHashMap<String, ConcurrentHashMap<String, Object>>());
            data = bluetoothData.get(peripheralID);
        }
        return data;
    }

    void setDataForBluetoothPeripheral(Integer peripheralID, ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> data) {
        // Replaces the peripheral's whole map; a null map throws, because ConcurrentHashMap
        // refuses null values.
        bluetoothData.put(peripheralID, data);
    }
}
