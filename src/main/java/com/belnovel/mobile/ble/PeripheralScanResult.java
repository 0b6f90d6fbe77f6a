/*
 * Holds one scan hit: the supported peripheral the device was matched to, the RxBleDevice to
 * connect to, its advertisement record, the callback type and the time it was seen, all fixed at
 * construction. The peripheral, device, record and time have getters; the callback type appears
 * only in toString.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanRecord;

/**
 * A scanned device matched to the supported peripheral it is, with its advertisement and the time
 * it was seen.
 */
class PeripheralScanResult {

    private final BluetoothPeripheral peripheral;
    private final RxBleDevice device;
    private final ScanRecord scanRecord;
    private final ScanCallbackType callbackType;
    private final long scanTime;

    PeripheralScanResult(BluetoothPeripheral peripheral, RxBleDevice device, ScanRecord scanRecord, ScanCallbackType callbackType, long scanTime) {
        this.peripheral = peripheral;
        this.device = device;
        this.scanRecord = scanRecord;
        this.callbackType = callbackType;
        this.scanTime = scanTime;
    }

    BluetoothPeripheral getPeripheral() {
        return peripheral;
    }

    RxBleDevice getDevice() {
        return device;
    }

    ScanRecord getScanRecord() {
        return scanRecord;
    }

    long getScanTime() {
        return scanTime;
    }

    @Override
    public String toString() {
        // Prints the peripheral's ID and the MAC address rather than the whole objects; a null
        // peripheral or device throws NullPointerException here.
        return "PeripheralScanResult{peripheral=" + peripheral.getPeripheralID()
                + ", device=" + device.getMacAddress()
                + ", callbackType=" + callbackType
                + ", scanTime=" + scanTime + '}';
    }
}
