/*
 * Decides when passive background scanning for the saved peripherals runs and turns each
 * qualifying scan result into a read. The peripheral set is loaded from preferences at
 * construction and replaced through onPeripheralsChanged, which also persists it.
 * onForegroundScanStart pauses the background scan; onForegroundScanStop schedules a restart on
 * the main looper after a delay. A session stop is handled as a logout that clears peripherals and
 * anchors. scanResultObservable drops bursts from the same device and devices read in the last 15
 * seconds, then asks the bluetooth manager to read each remaining one, while readListener stamps
 * the read time and forwards records or errors.
 */
package com.belnovel.mobile.ble;

import android.os.Handler;
import android.os.Looper;

import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.NotificationParams;
import com.belnovel.mobile.Session;
import com.belnovel.mobile.User;
import com.belnovel.mobile.ble.exceptions.BelnovelBluetoothError;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiPredicate;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class for managing state of when to start and stop background scanning and where to get that config info.
 */
class BackgroundBluetoothDelegate {
    static final String INTENT_KEY_PERIPHERALS = "peripherals";
    private final PassiveBluetoothManager passiveBluetoothManager;
    private final IBelnovelBluetoothManager bluetoothManager;
    private RxBackgroundPeripheralScanner backgroundScanner;
    private final Session session;
    private NotificationParams notificationParams;
    private Disposable scanningDisposable;
    /**
     * Starts true, so background scanning is allowed until a foreground scan begins.
     */
    private boolean background = true;
    /**
     * Bound to the main looper, so the delayed resumeScanning runs on the main thread.
     */
    private Handler scanResumeHandler = new Handler(Looper.getMainLooper());
    private static final int PASSIVE_SCAN_RESUME_DELAY = 5 * 1000;
    /**
     * MAC address to the time in epoch milliseconds when its last read finished; the scan filter
     * uses it to skip recently read devices.
     */
    private final Map<String, Long> lastReadTimes = new HashMap<>();


    private Runnable resumeScanning = new Runnable() {
        @Override
        public void run() {
            startScanningInBackground();
        }
    };

    private Set<BluetoothPeripheral> peripherals = new HashSet<>();
    private final IBelnovelBluetoothManager.PeripheralReadListener readListener = new IBelnovelBluetoothManager.PeripheralReadListener() {
        @Override
        public void onRecords(String macAddress, BluetoothPeripheral peripheral, List<Record> records) {
            // Stamped when the read completes, not when it starts, so results that arrive while a
            // read is running still pass the 15 second filter.
            lastReadTimes.put(macAddress, System.currentTimeMillis());
            session.submitRecords(records);
            passiveBluetoothManager.onRecordsCaptured(peripheral, records);
        }

        @Override
        public void onError(String macAddress, BluetoothPeripheral peripheral, BelnovelBluetoothError exception) {
            // Failures are stamped too, so a failing device is also held back for 15 seconds.
            lastReadTimes.put(macAddress, System.currentTimeMillis());
            passiveBluetoothManager.onReadFailed(peripheral, exception.getError());
        }
    };

    BackgroundBluetoothDelegate(PassiveBluetoothManager passiveBluetoothManager, IBelnovelBluetoothManager bluetoothManager, Session session) {
        this.passiveBluetoothManager = passiveBluetoothManager;
        this.bluetoothManager = bluetoothManager;
        this.backgroundScanner = bluetoothManager.getBackgroundPeripheralScanner();
        this.session = session;
        this.peripherals = BLESharedPrefsManager.getPassivePeripherals();

        session.addSessionConnectionListener(new Session.SessionConnectionListener() {
            @Override
            public void onSessionStarted(User authorizedUser) {
                // Nothing to do on session start.
            }

            @Override
            public void onSessionStopped(User logoutUser, List<Record> pendingRecords) {
                onUserLogout();
            }
        });
    }

    private void startScanningInBackground() {
        // Stopping first keeps at most one scan subscription alive and cancels any pending delayed
        // resume.
        stopScanningInBackground();
        if (isBackground()) {
            // An empty set still goes through the stop above, so a previous scan ends and none
            // restarts.
            if (getPeripherals().size() > 0) {
                // Subscribing is what triggers the read side effects in scanResultObservable; the
                // consumers only log.
                scanningDisposable = scanResultObservable()
                        .subscribe(new Consumer<PeripheralScanResult>() {
                            @Override
                            public void accept(PeripheralScanResult peripheralScanResult) throws Exception {
                                BelnovelLog.d(peripheralScanResult.toString());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                BelnovelLog.e(throwable);
                            }
                        });
            }
        } else {
            BelnovelLog.d("Foreground operation in progress, not starting background scanning.");
        }
    }

    private void stopScanningInBackground() {
        // Without this a resume posted by onForegroundScanStop could restart scanning after an
        // explicit stop.
        scanResumeHandler.removeCallbacks(resumeScanning);
        if (backgroundScanner != null) {
            backgroundScanner.cancelBackgroundScan();
        }
        if (scanningDisposable != null) {
            if (!scanningDisposable.isDisposed()) {
                scanningDisposable.dispose();
            }

            // Cleared so the next stop does not touch an old subscription.
            scanningDisposable = null;
        }
    }

    NotificationParams getNotificationParams() {
        return notificationParams;
    }

    public Set<BluetoothPeripheral> getPeripherals() {
        return peripherals != null ? Collections.unmodifiableSet(peripherals) : Collections.<BluetoothPeripheral>emptySet();
    }

    public boolean isBackground() {
        return background;
    }

    void onForegroundScanStart() {
        synchronized (this) {
            stopScanningInBackground();
            background = false;
        }
    }

    void onForegroundScanStop() {
        synchronized (this) {
            background = true;
            // With no peripherals, no resume is scheduled and background scanning stays off.
            if (peripherals.size() > 0) {
                scanResumeHandler.postDelayed(resumeScanning, PASSIVE_SCAN_RESUME_DELAY);
            }
        }
    }

    void onNotificationParamsChange(NotificationParams params, boolean doBackgroundScan) {
        notificationParams = params;
        // The params are stored even when no scan is started.
        if (doBackgroundScan) {
            startScanningInBackground();
        }
    }

    void onPeripheralsChanged(Set<BluetoothPeripheral> peripherals) {
        // A null argument becomes an empty set here, and the null passed on to preferences also
        // stores an empty set.
        this.peripherals = peripherals != null ? peripherals : new HashSet<BluetoothPeripheral>();
        BLESharedPrefsManager.setPassivePeripherals(peripherals);
        startScanningInBackground();
    }

    void onPreferForegroundChange(boolean foregroundPreference) {
        // Restarts the scanner directly with the current peripherals, without checking the
        // background flag.
        backgroundScanner.cancelBackgroundScan(); // make sure we cancel any existing scans
        backgroundScanner.setPreferForegroundService(foregroundPreference);
        backgroundScanner.scanInBackground(peripherals);
    }

    void onUserLogout() {
        // Stop scanning.
        stopScanningInBackground();

        // Clear out peripherals and anchors
        onPeripheralsChanged(null);
        // onPeripheralsChanged(null) above runs startScanningInBackground, which starts nothing
        // because the set is now empty.
        BLESharedPrefsManager.clearAnchors();
    }

    /**
     * Get an observable for background results
     * @return PeripheralScanResult.
     */
    Observable<PeripheralScanResult> scanResultObservable() {
        return backgroundScanner.scanInBackground(peripherals)
                .distinctUntilChanged(new BiPredicate<PeripheralScanResult, PeripheralScanResult>() {
                    @Override
                    public boolean test(PeripheralScanResult firstElement, PeripheralScanResult secondElement) throws Exception {
                        String macAddress = firstElement.getDevice().getMacAddress();
                        String otherMacAddress = secondElement.getDevice().getMacAddress();
                        boolean trackedDeviceMatchesScannedDevice = macAddress.equals(otherMacAddress);
                        return trackedDeviceMatchesScannedDevice && secondElement.getScanTime() <= firstElement.getScanTime() + 1000;
                    }
                })
                .filter(new Predicate<PeripheralScanResult>() {
                    @Override
                    public boolean test(PeripheralScanResult peripheralScanResult) {
                        Long lastRead = lastReadTimes.get(peripheralScanResult.getDevice().getMacAddress());
                        // Strictly greater, so a device last read at time T passes again only
                        // after T + 15000 ms.
                        return lastRead == null || System.currentTimeMillis() > lastRead + 15000;
                    }

                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Reports the peripheral set held when the subscription starts.
                        passiveBluetoothManager.onScanStarted(peripherals);
                        BelnovelLog.d("Scanning for peripherals!");
                    }
                })
                .doOnNext(new Consumer<PeripheralScanResult>() {
                    @Override
                    public void accept(PeripheralScanResult peripheralScanResult) throws Exception {
                        passiveBluetoothManager.onPeripheralScanned(peripheralScanResult.getPeripheral());
                    }
                })
                .doOnNext(new Consumer<PeripheralScanResult>() {
                    @Override
                    public void accept(PeripheralScanResult peripheralScanResult) throws Exception {
                        // Read from the scanned peripheral
                        bluetoothManager.read(
                                peripheralScanResult.getPeripheral(),
                                peripheralScanResult.getDevice().getMacAddress(),
                                readListener);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        passiveBluetoothManager.onScanStopped();
                        BelnovelLog.d("No longer scanning for peripherals");
                    }
                });
    }
}
