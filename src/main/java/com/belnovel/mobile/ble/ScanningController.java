package com.belnovel.mobile.ble;

import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.ble.exceptions.BelnovelBluetoothError;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * Owns at most one active scan subscription; starting a new scan cancels the previous one first.
 */
class ScanningController {

    private RxBlePeripheralScanner peripheralScanner;

    private BluetoothPeripheral bluetoothPeripheral;
    private Disposable disposable;

    private PeripheralScanListener scanListener;

    ScanningController(RxBlePeripheralScanner peripheralScanner, BluetoothPeripheral bluetoothPeripheral) {
        this.peripheralScanner = peripheralScanner;
        this.bluetoothPeripheral = bluetoothPeripheral;
    }

    /**
     * Cancels a scan in progress, if any, and reports the cancellation to the current listener.
     */
    public void cancel() {
        // Only a live scan is disposed and reported, so a second cancel does nothing.
        if (isScanning()) {
            disposable.dispose();
            disposable = null;
            if(scanListener != null){
                // The listener that started the scan receives a Cancelled error, including when
                // scan() or scanOnce() cancels a scan in order to replace it.
                scanListener.onError(this,new BelnovelBluetoothError(BluetoothError.Cancelled));
            }

        }
    }

    void cleanup() {
        // Drops the listener so a later cancel() reports nothing.
        scanListener = null;
    }

    public BluetoothPeripheral getBluetoothPeripheral() {
        return bluetoothPeripheral;
    }

    public boolean isScanning() {
        return disposable != null && !disposable.isDisposed();
    }

    Observable<PeripheralScanResult> prepareScan() {
        return peripheralScanner.scanInForeground(bluetoothPeripheral);

    }

    /**
     * Starts a scan after delaying the subscription by the given number of milliseconds
     *
     * @param delaySubscriptionMillis delay before the scan starts
     * @param listener           scan listener callback
     */
    public void scan(long delaySubscriptionMillis, final PeripheralScanListener listener) {
        // Cancelling first means the previous listener receives Cancelled before the new listener
        // is stored.
        cancel();
        scanListener = listener;

        disposable = prepareScan().delaySubscription(delaySubscriptionMillis, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<PeripheralScanResult>() {
                    @Override
                    public void accept(PeripheralScanResult result) throws Exception {
                        if (listener != null) {
                            listener.onPeripheralFound(ScanningController.this, result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (listener != null) {
                            // Errors are mapped so the listener always receives a BelnovelBluetoothError;
                            // all other types become CommunicationFailure.
                            if (throwable instanceof BelnovelBluetoothError) {
                                listener.onError(ScanningController.this, (BelnovelBluetoothError) throwable);
                            } else {
                                listener.onError(ScanningController.this, new BelnovelBluetoothError(BluetoothError.CommunicationFailure));
                            }
                        }
                    }
                });
    }

    /**
     * Starts a scan that will answer for a single device and then cancel regardless of further advertisements
     *
     * @param listener scan listener callback
     */
    public void scanOnce(final PeripheralScanListener listener) {
        cancel();
        scanListener = listener;
        // Waits 2 seconds before scanning, then takes only the first result, which also ends the
        // subscription.
        disposable = prepareScan().delaySubscription(2000,TimeUnit.MILLISECONDS).take(1).subscribe(new Consumer<PeripheralScanResult>() {
            @Override
            public void accept(PeripheralScanResult result) throws Exception {
                if (listener != null) {
                    listener.onPeripheralFound(ScanningController.this, result);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (listener != null) {
                    // Errors are mapped so the listener always receives a BelnovelBluetoothError;
                    // all other types become CommunicationFailure.
                    if(throwable instanceof BelnovelBluetoothError){
                        listener.onError(ScanningController.this, (BelnovelBluetoothError) throwable);
                    } else if(throwable instanceof BluetoothStateException){
                        BelnovelLog.e(throwable,"Scan failed with state: "+((BluetoothStateException) throwable).getState());
                        listener.onError(ScanningController.this, new BelnovelBluetoothError(BluetoothError.CommunicationFailure));
                    } else {
                        listener.onError(ScanningController.this, new BelnovelBluetoothError(BluetoothError.CommunicationFailure));
                    }
                }
            }
        });
    }


    interface PeripheralScanListener {
        /**
         * @param scanController the controller that was used to query for devices
         * @param result         the device that was found
         */
        void onPeripheralFound(ScanningController scanController, PeripheralScanResult result);

        /**
         * @param scanController the controller that was used to query for devices
         */
        void onError(ScanningController scanController, BelnovelBluetoothError error);
    }


}
