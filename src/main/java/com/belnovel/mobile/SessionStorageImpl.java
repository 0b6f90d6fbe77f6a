/*
 * Keeps queued records, their image files, the stored user and per-peripheral data in one
 * SessionData object, read from the serializer at construction. Accessors hand out the live
 * collections inside it, so changes made through them reach disk only when save() writes the whole
 * object. storeUser and removeStoredUser save at once, while the record methods leave saving to
 * the caller.
 */
package com.belnovel.mobile;

import android.content.Context;
import android.graphics.Bitmap;

import com.belnovel.common.BitmapUtil;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.record.Record;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

final class SessionStorageImpl implements SessionStorage, UserStorage {

    private final Context context;
    private final SessionDataSerializer serializer;
    protected final SessionData sessionData;

    SessionStorageImpl(Context context, SessionDataSerializer serializer) {
        // Only the application context is kept, and it is used when writing bitmaps.
        this.context = context.getApplicationContext();
        this.serializer = serializer;
        sessionData = serializer.read();
    }

    /**
     * Empties both queues and deletes every mapped image file before clearing the serialized copy.
     */
    @Override
    public void clear() {
        this.getQueuedRecords().clear();
        this.getImageRecordQueue().clear();
        for (File f : getRecordImageMap().values()) {
            f.delete();
        }
        serializer.clear();
    }

    @Override
    public boolean deleteFile(String id) {
        File f = getImage(id);
        if (f != null) {
            return f.delete();
        }
        return false;
    }

    @Override
    public ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> getDataForBluetoothPeripheralID(Integer peripheralID) {
        return sessionData.getDataForBluetoothPeripheralID(peripheralID);
    }

    @Override
    public File getImage(String key) {
        return sessionData.getImageQueue().get(key);
    }

    @Override
    public Map<String, Record> getImageRecordQueue() {
        return sessionData.getImageRecordQueue();
    }

    @Override
    public Queue<Record> getQueuedRecords() {
        return sessionData.getRecords();
    }

    @Override
    public Record getRecord(String identifier) {
        for (Record record : getQueuedRecords()) {
            if (identifier.equals(record.getIdentifier())) {
                return record;
            }
        }
        return null;
    }

    @Override
    public Map<String, File> getRecordImageMap() {
        return sessionData.getImageQueue();
    }

    @Override
    public User getStoredUser() {
        return sessionData.getUser();
    }

    @Override
    public boolean putRecord(Record record) {
        removeRecord(record);
        sessionData.getRecords().add(record);
        return false;
    }

    @Override
    public boolean removeRecord(Record record) {
        //Removing by Identifier
        for (Record r : getQueuedRecords()) {
            if ((r.getIdentifier()).equals(record.getIdentifier())) {
                return sessionData.getRecords().remove(r);
            }
        }

        return false;
    }

    @Override
    public User removeStoredUser() {
        User user = getStoredUser();
        sessionData.setUser(null);
        save();
        return user;
    }

    @Override
    public void save() {
        // Writes run one at a time on this object's monitor, which is separate from
        // SessionQueue.lock. A failed write is logged and not rethrown.
        synchronized (this) {
            try {
                serializer.write(sessionData);
            } catch (IOException e) {
                BelnovelLog.e(e);
            }
        }
    }

    @Override
    public File saveImageForRecord(Record record, Bitmap image) {
        return BitmapUtil.saveBitmapToPrivateStorage(context, image);
    }

    @Override
    public void setDataForBluetoothPeripheral(Integer peripheralID, ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> data) {
        sessionData.setDataForBluetoothPeripheral(peripheralID, data);
    }

    @Override
    public void storeUser(User user) {
        sessionData.setUser(user);
        save();
    }
}
