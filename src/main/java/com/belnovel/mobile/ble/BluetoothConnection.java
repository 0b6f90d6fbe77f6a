/*
 * Callback-style GATT operations on a device. Every method after belnovelConnectGatt takes an
 * RxBleConnection, so a connection must exist before services, bonds or characteristics can be
 * used. findCharacteristic supplies the characteristic that the read, write and subscribe calls
 * need. Only findCharacteristic returns a value; the void calls hand their outcome to a
 * BluetoothConnectionListener.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

/**
 * GATT operations that report their results through {@link BluetoothConnectionListener} callbacks
 * rather than returning streams.
 */
interface BluetoothConnection {

    void belnovelConnectGatt(RxBleDevice device, boolean autoConnect);

    void createBond(RxBleDevice device, RxBleConnection gatt);

    void discoverServices(RxBleDevice device, RxBleConnection gatt);

    /**
     * Blocks until the characteristic is found; IDs are 16-bit codes or full UUIDs.
     */
    BluetoothGattCharacteristic findCharacteristic(RxBleConnection gatt, String serviceUUID, String characteristicUUID);

    void readCharacteristic(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic);

    void writeCharacteristic(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic, byte[] data);

    /**
     * Notification and indication differ in that the phone acknowledges each indication.
     */
    void setupNotification(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic);

    void setupIndication(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic);

    /**
     * Reads, or turns on notifications or indications for, the characteristic, whichever it
     * supports.
     */
    void writeClientCharacteristicConfigurationDescriptorProperty(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic);
}
