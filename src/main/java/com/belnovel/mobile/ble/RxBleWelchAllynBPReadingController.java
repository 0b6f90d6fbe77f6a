/*
 * Reads blood pressure measurements from an indication on the peripheral's characteristic and
 * turns each packet into a Biometrics record. prepareRxDevice connects, runs the inherited
 * verification handshake through handleConnection and reads the characteristic with short UUID
 * 2A24. It then stamps that string onto each record as its source peripheral.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Biometrics;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.math.BigDecimal;

class RxBleWelchAllynBPReadingController extends RxBleWelchAllynReadingController {

    RxBleWelchAllynBPReadingController(RxBleDevice rxBleDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(rxBleDevice, bluetoothPeripheral);
    }

    /**
     * Fixed offsets are read from the packet: systolic as uint16 at 1, diastolic as uint16 at 3,
     * timestamp as uint32 at 7 and heart rate as uint16 at 11. The packet must therefore be at
     * least 13 bytes, and bytes 0, 5 and 6 are not read. The timestamp is turned into a date by
     * getDateFrom2010Offset.
     */
    @Override
    Record parseRecord(byte[] value) {
        final Biometrics biometrics = new Biometrics(bluetoothPeripheral);

        biometrics.setSystolic(BLEStandard.Util.readBigDecimalFromCharacteristic(value, BluetoothGattCharacteristic.FORMAT_UINT16, 1));
        biometrics.setDiastolic(BLEStandard.Util.readBigDecimalFromCharacteristic(value, BluetoothGattCharacteristic.FORMAT_UINT16, 3));

        BigDecimal heartrate = BLEStandard.Util.readBigDecimalFromCharacteristic(value, BluetoothGattCharacteristic.FORMAT_UINT16, 11);
        biometrics.setRestingHeartrate(heartrate);

        BigDecimal timestamp = BLEStandard.Util.readBigDecimalFromCharacteristic(value, BluetoothGattCharacteristic.FORMAT_UINT32, 7);
        biometrics.setTimestamp(BaseWelchAllynController.getDateFrom2010Offset(timestamp));

        return biometrics;
    }

    @Override
    Observable<Record> prepareRxDevice(final RxBleDevice rxBleDevice) {
        return connectRxGatt(rxBleDevice, false)
                .flatMap(new Function<RxBleConnection, Observable<Record>>() {
                    @Override
                    public Observable<Record> apply(RxBleConnection rxBleConnection) {
                        // combineLatest emits only after both the string and a record have
                        // arrived. If several records come before the string, only the last of
                        // them is combined. After that, each record is combined with the same
                        // model string, and the Record object is changed in place.
                        return Observable.combineLatest(readStringFromRxCharacteristic(rxBleDevice, rxBleConnection, "2A24"),
                                handleConnection(rxBleDevice, rxBleConnection),
                                new BiFunction<String, Record, Record>() {
                                    @Override
                                    public Record apply(String model, Record record) throws Exception {
                                        record.setSourcePeripheral(model);
                                        return record;
                                    }
                                });
                    }
                });
    }

    /**
     * Overrides the parent version with the same body, so it still sets up an indication on the
     * peripheral's own characteristic.
     */
    @Override
    protected Observable<Observable<byte[]>> registerForMeasurement(RxBleDevice rxBleDevice, RxBleConnection connection) {
        return setupRxIndication(rxBleDevice, connection, bluetoothPeripheral.getCharacteristic().toString());
    }

    /**
     * Only the measurement indication is set up. This differs from the scale, which also enables a
     * battery indication.
     */
    @Override
    Observable<Observable<byte[]>> setupIndications(RxBleDevice device, RxBleConnection connection) {
        return registerForMeasurement(device, connection);
    }



}
