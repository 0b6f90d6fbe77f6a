/*
 * Adapts the static peripheral table of BluetoothPeripheral to the factory's builder interface.
 * Both methods only delegate, so the supported list and the lookup by id come straight from
 * BluetoothPeripheral.
 */
package com.belnovel.mobile.ble;

import com.belnovel.mobile.PeripheralFactory;

import java.util.List;

/**
 * Lets {@link PeripheralFactory} build Bluetooth peripherals from the supported-peripheral table.
 */
class BLEPeripheralBuilder implements PeripheralFactory.PeripheralBuilder<BluetoothPeripheral> {

    @Override
    public List<BluetoothPeripheral> getSupportedPeripherals() {
        return BluetoothPeripheral.getSupportedPeripherals();
    }

    @Override
    public BluetoothPeripheral buildPeripheral(int peripheralId) {
        return BluetoothPeripheral.getPeripheralForID(peripheralId);
    }
}
