/*
 * Pairing-mode device controller. On connection it creates a bond only when the peripheral
 * requires pairing and the device is not already in the bonded list. Otherwise it goes straight to
 * the bonded handler. When services are discovered it reports success, passing the records field
 * inherited from BluetoothController.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

class BluetoothScanningController extends BluetoothController {

    protected BluetoothScanningController(RxBleDevice bleDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bleDevice, bluetoothPeripheral);
    }

    @Override
    public void onGattConnected(RxBleDevice bleDevice,
                                RxBleConnection connection,
                                int status) {
        // upon connection, attempt to pair with the peripheral unless the peripheral does not require pairing, in which case we're done

        if(this.bluetoothPeripheral.requiresPairing() && !existsInBondedList(bleDevice)) {
                // Bonding starts only when the peripheral requires pairing and the device is not
                // already bonded.
                createBond(bleDevice, connection);
        } else {
            // Covers peripherals that need no pairing and devices that are already bonded; both
            // are treated as bonded at once.
            onPeripheralBonded(bleDevice, connection);
        }

    }

    @Override
    public void onServicesDiscovered(RxBleDevice bleDevice,
                                     RxBleConnection connection,
                                     int status) {
        // The discovery status is ignored; any discovery result is reported as success.
        handleSuccess(this.getBluetoothPeripheral(), records);
    }

    @Override
    protected ControllerMode operation() {
        // SCAN is what makes BluetoothPeripheralController treat this controller's success as a
        // completed pairing.
        return ControllerMode.SCAN;
    }

}
