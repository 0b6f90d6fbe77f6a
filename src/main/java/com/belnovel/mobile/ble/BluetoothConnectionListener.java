/*
 * The receiving side of BluetoothConnection. Each callback carries the device and its connection,
 * so one listener can tell several peripherals apart, and most callbacks carry the integer status
 * of the operation. Values pushed by notifications or indications arrive through
 * onCharacteristicChanged, which has no status.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

/**
 * GATT events of a {@link BluetoothConnection}; controllers override the ones their device flow
 * needs.
 */
interface BluetoothConnectionListener {

    void onGattConnected(RxBleDevice device, RxBleConnection gatt, int status);

    void onGattDisconnected(RxBleDevice device, RxBleConnection gatt, int status);

    void onPeripheralBonded(RxBleDevice device, RxBleConnection gatt);

    void onServicesDiscovered(RxBleDevice device, RxBleConnection gatt, int status);

    void onCharacteristicRead(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicWrite(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic, int status);

    /**
     * The received bytes are read from the characteristic's value, as the BLEStandard readers do.
     */
    void onCharacteristicChanged(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic);

    void onDescriptorRead(RxBleDevice device, RxBleConnection gatt, BluetoothGattDescriptor descriptor, int status);

    void onDescriptorWrite(RxBleDevice device, RxBleConnection gatt, BluetoothGattDescriptor descriptor, int status);
}
