/*
 * Declares the reactive BLE operations that controllers build on: connecting, discovering
 * services, finding characteristics, reading device info, reading and writing characteristics and
 * descriptors, setting up notifications and indications, and triggering a disconnect. Overloads
 * take a characteristic object, a UUID or a String UUID; the UUID read and write forms return a
 * Single, while the others return Observables. The controllers in this package chain these calls
 * in order: connect, discover, then act on characteristics.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;
import java.util.UUID;

interface RxBluetoothConnection {

    /**
     * autoConnect is passed through to the connection request; the controllers here always pass
     * false.
     */
    Observable<RxBleConnection> connectRxGatt(RxBleDevice device, boolean autoConnect);

    Observable<RxBleDeviceServices> discoverRxServices(RxBleDevice device, RxBleConnection gatt);

    /**
     * Takes the UUID of a characteristic already discovered on this connection, so it is called
     * after discoverRxServices.
     */
    Observable<BluetoothGattCharacteristic> findRxCharacteristic(RxBleConnection gatt, UUID uuid);

    Single<Map<String, String>> readDeviceInfo(RxBleDevice device, RxBleConnection gatt);

    Observable<byte[]> writeRxCharacteristic(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic, byte[] bytes);

    Single<byte[]> writeRxCharacteristic(RxBleDevice device, RxBleConnection gatt, UUID uuid, byte[] bytes);

    Observable<byte[]> writeRxCharacteristic(RxBleDevice device, RxBleConnection gatt, String uuid, byte[] bytes);

    Observable<byte[]> readRxCharacteristic(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic);

    Single<byte[]> readRxCharacteristic(RxBleDevice device, RxBleConnection gatt, UUID uuid);

    /**
     * The blood pressure controller uses this as the single source of raw packets for the
     * characteristic it found.
     */
    Observable<byte[]> doRxCharacteristicAction(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic);

    /**
     * In RxAndroidBle style, the outer Observable emits once the indication is set up and the
     * inner one carries each incoming packet.
     */
    Observable<Observable<byte[]>> setupRxIndication(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic);

    Observable<Observable<byte[]>> setupRxIndicationCompat(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic);

    Observable<Observable<byte[]>> setupRxIndication(RxBleDevice device, RxBleConnection gatt, String uuid);

    Observable<Observable<byte[]>> setupRxIndicationCompat(RxBleDevice device, RxBleConnection gatt, UUID uuid);

    Observable<Observable<byte[]>> setupRxNotification(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic);

    Observable<Observable<byte[]>> setupRxNotificationCompat(RxBleDevice device, RxBleConnection gatt, UUID uuid);

    Observable<Observable<byte[]>> setupRxNotification(RxBleDevice device, RxBleConnection gatt, String uuid);

    Completable writeRxDescriptor(RxBleDevice device, RxBleConnection gatt, BluetoothGattDescriptor descriptor, byte[] bytes);

    Completable writeRxDescriptor(RxBleDevice device, RxBleConnection gatt, UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID, byte[] bytes);

    /**
     * Pairs an action with the notification stream of one characteristic and returns the resulting
     * packet stream.
     */
    Observable<byte[]> getNotificationFromObservable(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic, Observable<byte[]> action);

    Observable<byte[]> getNotificationFromObservable(RxBleDevice device, RxBleConnection gatt, String uuid, Observable<byte[]> action);

    /**
     * The scanning controller calls this after the disconnect command write completes.
     */
    void triggerDisconnect();
}
