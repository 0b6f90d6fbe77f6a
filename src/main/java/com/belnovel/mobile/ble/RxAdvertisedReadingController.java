/*
 * Base for controllers that take their reading from advertisement data instead of a GATT exchange.
 * prepareRxDevice only scans for the device and passes the first matching PeripheralScanResult to
 * the subclass's parseScan. The scanner comes from the BelnovelBluetoothManager singleton when the
 * controller is constructed. ScaleConfig holds per-scale values; PeripheralScanHelper reads its
 * manufacturerId and settledBitValue to build scan filters.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

abstract class RxAdvertisedReadingController extends RxBleReadingController {

    private final RxBlePeripheralScanner peripheralScanner;

    protected RxAdvertisedReadingController(RxBleDevice bluetoothDevice, BluetoothPeripheral peripheral) {
        super(bluetoothDevice, peripheral);
        peripheralScanner = BelnovelBluetoothManager.getInstance().getPeripheralScanner();
    }

    protected Observable<Record> getScanObservable() {
        // take(1) stops after the first scan result, so each subscription yields at most one
        // record; a null from parseScan would be turned into an error by map.
        return peripheralScanner.scanForDevice(bluetoothDevice, bluetoothPeripheral)
                .take(1L)
                .map(new Function<PeripheralScanResult, Record>() {
                    @Override
                    public Record apply(PeripheralScanResult scanResult) {
                        return parseScan(scanResult);
                    }
                });
    }

    @Override
    Observable<Record> prepareRxDevice(RxBleDevice device) {
        return getScanObservable();
    }

    protected abstract Record parseScan(PeripheralScanResult scanResult);

    /**
     * Fields are package-private and default to 0; the constructor sets all six.
     */
    public static class ScaleConfig {
        int manufacturerId = 0;
        int xorValue = 0;
        int kilogramsCase = 0;
        int poundsCase = 0;
        int stonesCase = 0;
        int settledBitValue = 0;

        ScaleConfig(int manufacturerId, int xorValue, int kilogramsCase,
                           int poundsCase, int stonesCase, int settledBitValue) {
            this.manufacturerId = manufacturerId;
            this.xorValue = xorValue;
            this.kilogramsCase = kilogramsCase;
            this.poundsCase = poundsCase;
            this.stonesCase = stonesCase;
            this.settledBitValue = settledBitValue;
        }
    }

}
