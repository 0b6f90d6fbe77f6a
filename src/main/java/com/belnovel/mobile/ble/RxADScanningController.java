/*
 * Sync sequence for a scanning-mode device that yields no records. After connecting it waits for
 * the bond, discovers services, writes the time, writes a buffer-check command to the custom
 * characteristic, reads that characteristic and writes a buffer-delete command. Each step starts
 * from the previous step's emission, so this order is fixed. The first emission of the final write
 * ends the stream, which then completes empty; disconnectSubject can end it earlier. Operation
 * mode is SCAN.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.UUID;

class RxADScanningController extends RxBaseADController {

    /**
     * Written unchanged to the custom characteristic: checkReadingBuffer sends the first array and
     * clearBuffer the second.
     */
    private static final byte[] CHECK_BUFFER_COMMAND = new byte[]{0x02, 0x00, (byte) 0xD6};
    private static final byte[] DELETE_BUFFER_COMMAND = new byte[]{(byte) 0x03, (byte) 0x01, (byte) 0xA6, 0x00};

    protected RxADScanningController(RxBleDevice bluetoothDevice,
                                     BluetoothPeripheral peripheral) {
        super(bluetoothDevice, peripheral);
    }

    /**
     * Looks up the characteristic named by AD_CUSTOM_CHARACTERISTIC on the open connection, writes
     * the check command to it and passes on whatever writeRxCharacteristic emits.
     */
    Observable<byte[]> checkReadingBuffer(final RxBleDevice device,
                                          final RxBleConnection connection) {
        UUID customCharacteristic = UUID.fromString(AD_CUSTOM_CHARACTERISTIC);
        return findRxCharacteristic(connection, customCharacteristic)
                .flatMap(new Function<BluetoothGattCharacteristic, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(BluetoothGattCharacteristic characteristic) {
                        return writeRxCharacteristic(device, connection, characteristic, CHECK_BUFFER_COMMAND);
                    }
                });
    }

    /**
     * Does the same lookup as checkReadingBuffer but writes the delete command; in prepareRxDevice
     * it runs only after the custom characteristic has been read.
     */
    Observable<byte[]> clearBuffer(final RxBleDevice device,
                                   final RxBleConnection connection) {
        UUID customCharacteristic = UUID.fromString(AD_CUSTOM_CHARACTERISTIC);
        return findRxCharacteristic(connection, customCharacteristic)
                .flatMap(new Function<BluetoothGattCharacteristic, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(BluetoothGattCharacteristic characteristic) {
                        return writeRxCharacteristic(device, connection, characteristic, DELETE_BUFFER_COMMAND);
                    }
                });
    }

    @Override
    protected BluetoothController.ControllerMode operation() {
        return BluetoothController.ControllerMode.SCAN;
    }

    @Override
    Record parseRecord(byte[] value) {
        return null;
    }

    @Override
    Observable<Record> prepareRxDevice(final RxBleDevice device) {
        return connectRxGatt(device, false)
                .flatMap(new Function<RxBleConnection, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(final RxBleConnection connection) {
                        // Service discovery waits for RxBondReceiver to report the device as
                        // bonded. The inner device parameter shadows the outer one, so the later
                        // steps use the device emitted by the bond receiver.
                        return RxBondReceiver.asObservable(device)
                                .doOnNext(new Consumer<RxBleDevice>() {
                                    @Override
                                    public void accept(RxBleDevice rxBleDevice) {
                                        BelnovelLog.d("On bonded: " + rxBleDevice.getMacAddress());
                                    }
                                })
                                .flatMap(new Function<RxBleDevice, Observable<byte[]>>() {
                                    @Override
                                    public Observable<byte[]> apply(final RxBleDevice device) {
                                        return discoverRxServices(device, connection)
                                                .flatMap(new Function<RxBleDeviceServices, Observable<byte[]>>() {
                                                    @Override
                                                    public Observable<byte[]> apply(RxBleDeviceServices services) {
                                                        return writeTime(device, connection);
                                                    }
                                                })
                                                .flatMap(new Function<byte[], Observable<byte[]>>() {
                                                    @Override
                                                    public Observable<byte[]> apply(byte[] bytes) {
                                                        return checkReadingBuffer(device, connection);
                                                    }
                                                })
                                                .flatMap(new Function<byte[], Observable<byte[]>>() {
                                                    @Override
                                                    public Observable<byte[]> apply(byte[] bytes) {
                                                        return readCustomService(device, connection);
                                                    }
                                                })
                                                .flatMap(new Function<byte[], Observable<byte[]>>() {
                                                    @Override
                                                    public Observable<byte[]> apply(byte[] bytes) {
                                                        return clearBuffer(device, connection);
                                                    }
                                                });
                                    }
                                });

                    }
                })
                .take(1L)
                .flatMap(new Function<byte[], Observable<Record>>() {
                    // take(1) keeps only the first byte[] from the final clear-buffer write and
                    // disposes the upstream once the whole sequence has run once. That value is
                    // then replaced by an empty Observable, so subscribers only see completion or
                    // an error.
                    @Override
                    public Observable<Record> apply(byte[] b) {
                        return Observable.empty();
                    }
                })
                .takeUntil(disconnectSubject);
    }

    /**
     * Reads the custom characteristic's current value; the bytes only trigger the next step,
     * clearBuffer, and are not parsed.
     */
    Observable<byte[]> readCustomService(final RxBleDevice device, final RxBleConnection connection) {
        UUID customCharacteristic = UUID.fromString(AD_CUSTOM_CHARACTERISTIC);
        return findRxCharacteristic(connection, customCharacteristic)
                .flatMap(new Function<BluetoothGattCharacteristic, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(BluetoothGattCharacteristic characteristic) {
                        return readRxCharacteristic(device, connection, characteristic);
                    }
                });
    }

}
