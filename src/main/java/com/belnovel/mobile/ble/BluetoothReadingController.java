/*
 * Reading-mode device controller. After a successful GATT connection it starts service discovery.
 * When services are found, it looks up the characteristic named by the peripheral's reading
 * service and characteristic IDs and writes that characteristic's client characteristic
 * configuration descriptor. A failed connection is reported as ConnectionFailure instead.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

class BluetoothReadingController extends BluetoothController {

    protected BluetoothReadingController(RxBleDevice bleDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bleDevice, bluetoothPeripheral);
    }

    @Override
    public void onGattConnected(RxBleDevice bleDevice,
                                RxBleConnection connection,
                                int status) {
        // Discovery starts only on GATT_SUCCESS. Any other status ends the read with
        // ConnectionFailure.
        if(status == BluetoothGatt.GATT_SUCCESS) {
            discoverServices(bleDevice, connection);
        } else {
            handleError(BluetoothError.ConnectionFailure);
        }
    }

    @Override
    public void onServicesDiscovered(RxBleDevice bleDevice,
                                     RxBleConnection connection,
                                     int status) {
        // get the characteristic and write to it
        BluetoothGattCharacteristic characteristic = findCharacteristic(connection,
                this.getBluetoothPeripheral().getReadingServiceUUID(),
                this.getBluetoothPeripheral().getCharacteristicUUID());

        // The discovery status is not checked here; the characteristic lookup runs for any status.
        writeClientCharacteristicConfigurationDescriptorProperty(bleDevice, connection, characteristic);
    }

    @Override
    protected ControllerMode operation() {
        // READ is what makes BluetoothPeripheralController treat this controller's success as a
        // read and offer its records for submission.
        return ControllerMode.READ;
    }

}
