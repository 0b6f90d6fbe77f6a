/*
 * Reads one measurement from a peripheral's advertisement packets rather than over a connection.
 * performOperation first checks the BLE feature gate, then scans for the device and keeps the
 * first result whose scan record carries raw bytes. The subclass's writeRecord turns those bytes
 * into a Record, which is appended to the inherited records list and reported through
 * handleSuccess. Any error in the chain goes to handleThrowable, and the subscription is kept in
 * clientSubscriptions.
 */
package com.belnovel.mobile.ble;

import android.os.Build;

import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanRecord;
import com.belnovel.mobile.auth.PackageAccess;
import com.belnovel.mobile.auth.PackageAccessException;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

abstract class AdvertisedReadingController extends BluetoothReadingController {

    /**
     * Matched as a prefix of Build.VERSION.RELEASE, so a release string such as "4.4.2" counts as
     * this release.
     */
    private static final String NON_RESET_RELEASE = "4";

    private final RxBlePeripheralScanner peripheralScanner;

    protected AdvertisedReadingController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
        this.peripheralScanner = BelnovelBluetoothManager.getInstance().getPeripheralScanner();
    }

    /**
     * Rejects a missing record or one without raw bytes; subclasses can override it to also
     * inspect the payload before it reaches writeRecord.
     */
    protected boolean isValidData(ScanRecord scanRecord) {
        return scanRecord != null && scanRecord.getBytes() != null;
    }

    @Override
    public void performOperation() throws PackageAccessException {
        if (!PackageAccess.hasAccess(PackageAccess.Feature.BLE))
            PackageAccess.throwAccessException(PackageAccess.Feature.BLE);

        Observable<PeripheralScanResult> resultObservable = peripheralScanner.scanForDevice(bluetoothDevice, bluetoothPeripheral);

        // Repeat single-result scans on every OS release other than NON_RESET_RELEASE.
        Observable<PeripheralScanResult> takenResults = !Build.VERSION.RELEASE.startsWith(NON_RESET_RELEASE) ? resultObservable.take(1).repeat() : resultObservable;

        // With take(1).repeat() the scan is resubscribed after every single result until one
        // passes the filter, and the outer take(1) then ends it. If the scan completes without a
        // valid result, toList emits an empty list and handleSuccess still runs with the records
        // already held.
        Disposable disposable = takenResults.filter(new Predicate<PeripheralScanResult>() {
            @Override
            public boolean test(PeripheralScanResult scanResult) throws Exception {
                return isValidData(scanResult.getScanRecord());
            }
        })
                .take(1)
                .map(new Function<PeripheralScanResult, Record>() {
                    @Override
                    public com.belnovel.mobile.record.Record apply(PeripheralScanResult peripheralScanResult) throws Exception {
                        // writeRecord receives the whole raw advertisement, not only the
                        // manufacturer or service data part.
                        return writeRecord(peripheralScanResult.getScanRecord().getBytes());
                    }
                })
                .toList()
                .subscribe(new Consumer<List<Record>>() {
                    @Override
                    public void accept(List<Record> records) throws Exception {
                        // Appends to the shared records list instead of replacing it, so
                        // handleSuccess sees earlier records plus the new one.
                        AdvertisedReadingController.this.records.addAll(records);
                        handleSuccess(getBluetoothPeripheral(), AdvertisedReadingController.this.records);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleThrowable(throwable);
                    }
                });

        clientSubscriptions.add(disposable);
    }

    /**
     * Subclasses parse the raw scan record bytes into a Record; the call runs inside the map step,
     * so an exception here reaches handleThrowable.
     */
    abstract Record writeRecord(byte[] data);
}
