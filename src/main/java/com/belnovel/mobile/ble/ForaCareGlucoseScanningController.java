/*
 * Runs a short handshake with a ForaCare glucose meter and reads no measurements. performOperation
 * starts the connection, and onServicesDiscovered finds the custom characteristic and posts the
 * first step after 20 ms. Each later descriptor-write or characteristic-change callback drives
 * stateMachine one step. The steps are: enable indications, write the clock, wait for a clock
 * reply of at least 8 bytes, send the shutoff, and then call handleSuccess on the next callback.
 * machineState and the discovered characteristic are shared across these callbacks.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.common.ByteUtil;
import com.belnovel.common.BelnovelLog;

/**
 * Bluetooth GATT interface for communicating with ForaCare Bluetooth enabled blood glucose meters.
 */
class ForaCareGlucoseScanningController extends BluetoothScanningController {
    /**
     * the different state machine states used to process the ForaCare bluetooth device
     */
    private ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.SEND_CUSTOM_INDICATION_COMMAND;

    /**
     * Set in onServicesDiscovered and used by every write case, so discovery must come first.
     */
    private BluetoothGattCharacteristic discoveredCustomCharacteristic;

    private final long STATE_MACHINE_HEARTBEAT_MS = 20;

    /**
     * The most recently posted step, kept so cleanup can remove it.
     */
    private Runnable pendingStateMachineStep;

    protected ForaCareGlucoseScanningController(RxBleDevice device, BluetoothPeripheral bluetoothPeripheral) {
        super(device, bluetoothPeripheral);
    }

    @Override
    protected void cleanup() {
        super.cleanup();
        // Removes the pending delayed step so it does not run after cleanup.
        mHandler.removeCallbacks(pendingStateMachineStep);
    }

    @Override
    public void onCharacteristicChanged(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications run the state machine synchronously, with no descriptor.
        stateMachine(device, gatt, characteristic, null, 0);
    }

    @Override
    public void onDescriptorWrite(RxBleDevice device, RxBleConnection gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(device, gatt, descriptor, status);

        // This callback is what moves the machine from the indication enable on to the clock
        // write.
        stateMachine(device, gatt, null, descriptor, status);
    }

    @Override
    public void onServicesDiscovered(final RxBleDevice device, final RxBleConnection gatt, int status) {
        discoveredCustomCharacteristic = findCharacteristic(gatt, "00001523-1212-EFDE-1523-785FEABCD123", "00001524-1212-EFDE-1523-785FEABCD123");
        // The first step is delayed 20 ms after discovery.
        runStateMachine(device, gatt, null, null, status);
    }

    @Override
    public void performOperation() {

        BelnovelLog.d("connectToBluetoothPeripheral: connecting");
        // The state is set and the common filters registered before the GATT connection is
        // requested, so they are in place when connection callbacks arrive.
        setState(BluetoothController.ControllerState.CONNECTING);
        registerCommonFilters();
        belnovelConnectGatt(bluetoothDevice, false);
    }

    /**
     * Posts one step with the arguments captured now; overwriting the field means only the newest
     * step can be cancelled.
     */
    void runStateMachine(final RxBleDevice device, final RxBleConnection gatt, final BluetoothGattCharacteristic characteristic, final BluetoothGattDescriptor descriptor, final int status) {
        pendingStateMachineStep = new Runnable() {
            @Override
            public void run() {
                stateMachine(device, gatt, characteristic, descriptor, status);
            }
        };
        mHandler.postDelayed(pendingStateMachineStep, STATE_MACHINE_HEARTBEAT_MS);
    }

    /**
     * Send cases break to wait for a callback; the clock-reply case falls through into the shutoff
     * once a reply is accepted.
     */
    void stateMachine(RxBleDevice device, RxBleConnection rxBleConnection, BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor, int status) {

        BelnovelLog.i(this.machineState.getText());
        final byte[] resultData = new byte[8];
        switch (machineState) {
            case SEND_CUSTOM_INDICATION_COMMAND:
                // The clock write follows on the descriptor-write callback for this indication
                // enable.
                writeClientCharacteristicConfigurationDescriptorProperty(device, rxBleConnection, discoveredCustomCharacteristic);
                machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.SEND_WRITE_CLOCK_TIME_REQUEST;
                break;

            case SEND_WRITE_CLOCK_TIME_REQUEST:

                // Fills the clock fields into the template and writes the checksummed 8-byte
                // buffer.
                ByteUtil.setByteArray(resultData, ForaCareBaseController.WRITE_CLOCK_TIME);
                ForaCareBaseController.setWriteClockData(resultData);
                discoveredCustomCharacteristic.setValue(ForaCareBaseController.setCheckSum(resultData));
                writeCharacteristic(device, rxBleConnection, discoveredCustomCharacteristic, discoveredCustomCharacteristic.getValue());
                machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.LISTEN_FOR_CLOCK_TIME;

                break;

            case LISTEN_FOR_CLOCK_TIME:

                // A descriptor-driven call has no characteristic and leaves the state unchanged.
                if (characteristic != null && characteristic.getUuid().toString().toUpperCase().equals("00001524-1212-EFDE-1523-785FEABCD123")) {
                    final byte[] receivedData = characteristic.getValue();
                    /**
                     * a sanity check on the data
                     */
                    if (receivedData.length < 8)
                        return;

                    // The clock reply's content is not read; any reply of 8 or more bytes falls
                    // through to the shutoff.
                    machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.SEND_SHUTOFF_PERIPHERAL_REQUEST;
                    BelnovelLog.i(machineState.getText());

                } else {
                    return;
                }

            case SEND_SHUTOFF_PERIPHERAL_REQUEST:

                // Fixed command written without a checksum; DONE runs on the next callback.
                discoveredCustomCharacteristic.setValue(ForaCareBaseController.SHUTOFF_PERIPHERAL);
                writeCharacteristic(device, rxBleConnection, discoveredCustomCharacteristic, ForaCareBaseController.SHUTOFF_PERIPHERAL);
                machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.DONE;
                break;

            /**
             * The ForaCare device was sent the shutoff command, so we
             * report success via handleSuccess.
             */
            case DONE:
                // Passes records to handleSuccess once the shutoff has been sent.
                handleSuccess(getBluetoothPeripheral(), records);
                break;
        }
    }

}
