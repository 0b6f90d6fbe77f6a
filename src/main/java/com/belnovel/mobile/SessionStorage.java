/*
 * Storage contract used by the session and the workers: records are queued, looked up by
 * identifier and removed; images are saved per record and tracked in two maps keyed by record
 * identifier; peripheral data is read and replaced per peripheral ID. MediaWorker reads both image
 * maps under one identifier to find a record and its file.
 */
package com.belnovel.mobile;

import android.graphics.Bitmap;

import com.belnovel.mobile.record.Record;

import java.io.File;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where queued records, their images and peripheral pairing data are kept between runs. Changes
 * reach disk only through {@link #save()}.
 */
interface SessionStorage {

    void clear();

    boolean deleteFile(String id);

    ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> getDataForBluetoothPeripheralID(Integer peripheralID);

    void setDataForBluetoothPeripheral(Integer peripheralID, ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> data);

    File getImage(String key);

    /**
     * Records whose image still has to be uploaded, by identifier.
     */
    Map<String, Record> getImageRecordQueue();

    /**
     * Image files waiting for upload, by record identifier.
     */
    Map<String, File> getRecordImageMap();

    Queue<Record> getQueuedRecords();

    Record getRecord(String identifier);

    boolean putRecord(Record record);

    boolean removeRecord(Record record);

    File saveImageForRecord(Record record, Bitmap image);

    void save();
}
