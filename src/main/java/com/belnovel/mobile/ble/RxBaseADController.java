package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Base for controllers of devices that deliver readings through indications and take the current
 * time on the standard 0x2A08 characteristic.
 */
abstract class RxBaseADController extends RxBleController {

    static final String AD_CUSTOM_CHARACTERISTIC = "233BF001-5A34-1B6D-975C-000D5690ABE4";

    protected RxBaseADController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
    }

    /**
     * @param device     The device
     * @param connection The connected RxBleConnection we can use to subscribe for characteristic changes
     * @return An observable of reading byte data
     */
    Observable<byte[]> subscribeForReadings(final RxBleDevice device, final RxBleConnection connection) {
        // setupRxIndication yields an observable of observables; the second flatMap flattens it so
        // callers get the notification bytes directly.
        return findRxCharacteristic(connection, CompatBluetoothUuid.getUUIDfromString(bluetoothPeripheral.getCharacteristicUUID()))
                .flatMap((Function<BluetoothGattCharacteristic, Observable<Observable<byte[]>>>)
                        characteristic -> setupRxIndication(device, connection, characteristic))
                .flatMap((Function<Observable<byte[]>, Observable<byte[]>>) observable -> observable);
    }

    /**
     * Find the date time characteristic and write the current time into it
     *
     * @return An Rx observable of the written device time
     */
    Observable<byte[]> writeTime(final RxBleDevice device, final RxBleConnection connection) {
        // Writes the Current Time Service encoding of now; a missing characteristic fails the
        // returned observable.
        return findRxCharacteristic(connection, CompatBluetoothUuid.getUUIDfrom16BitCode("2A08"))
                .flatMap((Function<BluetoothGattCharacteristic, Observable<byte[]>>)
                        characteristic -> writeRxCharacteristic(device, connection, characteristic,
                                BLEStandard.CurrentTimeService.getCurrentTime()));
    }
}
