/*
 * Runs a background scan for the passive peripherals stored in BLESharedPrefsManager, as an
 * unbound Android service. onStartCommand optionally promotes the service to the foreground using
 * PassiveBluetoothManager's notification parameters, then handlePeripherals starts a scan or shuts
 * the service down. Each scan result is passed to the manager's background peripheral scanner, and
 * the subscription itself only logs errors. The service returns START_STICKY, and when it is not
 * in the foreground it schedules its own restart after the app's task is removed.
 */
package com.belnovel.mobile.ble;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.NotificationParams;
import com.belnovel.mobile.BelnovelMobile;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BluetoothScanningService extends Service {

    /**
     * Only emptied by cleanup here; cleanup cancels each controller before clearing the map.
     */
    private final Map<String, BluetoothController> bluetoothControllers = new ConcurrentHashMap<>();
    private IBelnovelBluetoothManager bluetoothManager;
    private PassiveBluetoothManager passiveBluetoothManager;
    /**
     * Holds at most one live scan, because startScanning disposes any previous subscription first.
     */
    private Disposable scanningSubscription;
    /**
     * Set on each non-null start command. It decides how handlePeripherals shuts down and whether
     * onTaskRemoved schedules a restart.
     */
    private boolean runningAsForegroundService = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start commands.
        return null;
    }

    /**
     * Stops scanning and cancels all bluetooth controllers
     */
    private void cleanup() {
        // The scan stops first, so no new result arrives while the controllers are being
        // cancelled.
        stopScan();

        // Locking the map makes the cancel-and-clear a single step with respect to any other code
        // that synchronizes on the same map.
        synchronized(bluetoothControllers) {
            for (BluetoothController controller : bluetoothControllers.values()) {
                controller.cancelOperation();
            }
            bluetoothControllers.clear();
        }
    }

    /**
     * Scan for background records for the given peripherals
     * @param perphs The peripherals to scan for
     * @return An observable of scan results, each also passed to the background peripheral scanner
     */
    Observable<PeripheralScanResult> createScan(Set<BluetoothPeripheral> perphs) {
        // doOnNext runs only while the returned Observable is subscribed. Each result is forwarded
        // immediately as a one-element list.
        return bluetoothManager.getPeripheralScanner().scanInBackground(perphs)
                .doOnNext(new Consumer<PeripheralScanResult>() {
                    @Override
                    public void accept(PeripheralScanResult scanResult) throws Exception {
                        bluetoothManager
                                .getBackgroundPeripheralScanner()
                                .onBackgroundScanResult(Collections.singletonList(scanResult));
                    }
                });
    }

    public void handlePeripherals() {
        Set<BluetoothPeripheral> perphs = BLESharedPrefsManager.getPassivePeripherals();
        // An empty set stops the scan. In the foreground, stopForeground(true) removes the
        // notification but leaves the service running; otherwise stopSelf ends the service.
        if (!perphs.isEmpty()) {
            BelnovelLog.d("Starting scan...");
            startScanning(perphs);
        } else {
            BelnovelLog.d("Peripherals are either null or empty. Stopping scan...");
            stopScan();
            if (this.runningAsForegroundService) {
                stopForeground(true);
            } else {
                stopSelf();
            }
        }
    }

    @Override
    public void onCreate() {
        // The SDK is initialized with the application context before the Bluetooth singletons are
        // fetched.
        BelnovelMobile.getInstance().initialize(getApplicationContext());
        this.bluetoothManager = BelnovelBluetoothManager.getInstance();
        this.passiveBluetoothManager = PassiveBluetoothManager.getInstance();
    }

    @Override
    public void onDestroy() {
        BelnovelLog.d("BelnovelBluetoothService onDestroy()");
        cleanup();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        BelnovelLog.d("BluetoothScanningService onStartCommand");

        // With START_STICKY, Android can restart a killed service with a null intent. In that case
        // nothing is started here and no scan resumes.
        if (intent != null) {
            NotificationParams params = passiveBluetoothManager.getNotificationParams();
            if (params != null && params.getNotification() != null) {
                // a notification was provided, so run the scanning service in the foreground
                startForeground(params.getId(), params.getNotification());
                this.runningAsForegroundService = true;
            } else {
                this.runningAsForegroundService = false;
            }
            handlePeripherals();
        } else {
            BelnovelLog.w("BluetoothScanningService was passed a null intent... ignoring...");
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only a background-mode service reschedules itself: an RTC_WAKEUP alarm restarts it 1000
        // ms after the task is removed. FLAG_CANCEL_CURRENT with request code 0 replaces any
        // earlier pending intent for this service.
        if (!this.runningAsForegroundService) {
            Intent serviceIntent = new Intent(this, BluetoothScanningService.class);
            PendingIntent pi = PendingIntent.getService(this, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pi);
        }
    }

    public void startScanning(Set<BluetoothPeripheral> peripheralsToScan) {
        // Any previous scan is disposed first, so a repeated start command leaves only the new
        // peripheral set being scanned.
        stopScan();

        this.scanningSubscription = createScan(peripheralsToScan)
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<PeripheralScanResult>() {
                    @Override
                    public void accept(PeripheralScanResult peripheralScanResult) {
                        // do nothing
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        BelnovelLog.e(throwable.getMessage());
                    }
                });
    }

    public void stopScan() {
        // Safe to call repeatedly. The field is nulled after disposal, so a second call does
        // nothing.
        if(this.scanningSubscription != null) {
            if (!this.scanningSubscription.isDisposed()) {
                this.scanningSubscription.dispose();
            }
            this.scanningSubscription = null;
        }
    }

}
