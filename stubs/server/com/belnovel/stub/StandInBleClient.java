/*
 * Stand-in for the Bluetooth LE radio (RxAndroidBle's RxBleClient) with health devices in range,
 * for the SDK's tests; RxAndroidBle's own mock client is not served. It lets the SDK's code run up
 * to the radio and counts the scans and connections that reach it. It serves no GATT connection:
 * the SDK's licence gate stops every pair and read before one, and the readings' parsers are
 * tested on their bytes directly.
 */
package com.belnovel.stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleScanResult;
import com.polidea.rxandroidble2.Timeout;
import com.polidea.rxandroidble2.scan.BackgroundScanner;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

public final class StandInBleClient extends RxBleClient {

    public final AtomicInteger scans = new AtomicInteger();
    public final AtomicInteger connections = new AtomicInteger();
    private final Map<String, RxBleDevice> devices = new HashMap<>();

    public StandInBleClient addDevice(String macAddress, String name) {
        devices.put(macAddress, new Device(macAddress, name));
        return this;
    }

    @Override
    public RxBleDevice getBleDevice(String macAddress) {
        RxBleDevice device = devices.get(macAddress);
        return device != null ? device : new Device(macAddress, null);
    }

    @Override
    public Set<RxBleDevice> getBondedDevices() {
        return Collections.emptySet();
    }

    @Override
    public Set<RxBleDevice> getConnectedPeripherals() {
        return Collections.emptySet();
    }

    @Override
    public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) {
        scans.incrementAndGet();
        // Never emits and never ends, while RxAndroidBle's scan emits each advertising device it
        // finds.
        return Observable.never();
    }

    @Override
    public Observable<ScanResult> scanBleDevices(ScanSettings scanSettings, ScanFilter... scanFilters) {
        scans.incrementAndGet();
        return Observable.never();
    }

    @Override
    public BackgroundScanner getBackgroundScanner() {
        // Throws, where RxAndroidBle hands out a background scanner.
        throw new UnsupportedOperationException("the stand-in radio has no background scanner");
    }

    @Override
    public Observable<State> observeStateChanges() {
        return Observable.never();
    }

    @Override
    public State getState() {
        // Always READY, while RxAndroidBle reports the adapter's and permissions' actual state.
        return State.READY;
    }

    @Override
    public boolean isScanRuntimePermissionGranted() {
        // Always true, unlike RxAndroidBle, which checks the runtime permissions actually granted.
        return true;
    }

    @Override
    public boolean isConnectRuntimePermissionGranted() {
        return true;
    }

    @Override
    public String[] getRecommendedScanRuntimePermissions() {
        return new String[0];
    }

    @Override
    public String[] getRecommendedConnectRuntimePermissions() {
        return new String[0];
    }

    private final class Device implements RxBleDevice {
        private final String macAddress;
        private final String name;

        Device(String macAddress, String name) {
            this.macAddress = macAddress;
            this.name = name;
        }

        @Override
        public Observable<RxBleConnection.RxBleConnectionState> observeConnectionStateChanges() {
            // Emits DISCONNECTED once and completes, while RxAndroidBle's keeps emitting each
            // later state change.
            return Observable.just(RxBleConnection.RxBleConnectionState.DISCONNECTED);
        }

        @Override
        public RxBleConnection.RxBleConnectionState getConnectionState() {
            return RxBleConnection.RxBleConnectionState.DISCONNECTED;
        }

        @Override
        public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
            connections.incrementAndGet();
            // Always errors, while RxAndroidBle connects to the device's GATT server.
            return Observable.error(new UnsupportedOperationException("the stand-in device serves no GATT connection"));
        }

        @Override
        public Observable<RxBleConnection> establishConnection(boolean autoConnect, Timeout operationTimeout) {
            return establishConnection(autoConnect);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getMacAddress() {
            return macAddress;
        }

        @Override
        public BluetoothDevice getBluetoothDevice() {
            return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
        }
    }
}
