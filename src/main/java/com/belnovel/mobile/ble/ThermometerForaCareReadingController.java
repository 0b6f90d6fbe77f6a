/*
 * Drives a thermometer through a state machine that advances on callbacks. Once notifications are
 * enabled, it takes one temperature reading, enables the vendor characteristic, asks the device
 * for its clock, tells it to shut off and then reports the temperature. Each descriptor-write or
 * characteristic-changed callback moves stateMachine forward by at most one state, except the
 * clock reply, which falls through to the shutoff write. machineState,
 * discoveredCustomCharacteristic, readingTimeMs and clockTimeMs are shared between these steps,
 * and the clock comparison in DONE decides between success and NoReading.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.record.Biometrics;

class ThermometerForaCareReadingController extends ThermometerReadingController {
    ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates machineState;


    /**
     * This is the minimum value length for a temperature notification to be accepted in
     * LISTEN_FOR_READING.
     */
    private final int VALID_DATA_LENGTH = 13;
    private long readingTimeMs;
    private long clockTimeMs;
    private final long STATE_MACHINE_HEARTBEAT_MS = 20l;
    BluetoothGattCharacteristic discoveredCustomCharacteristic;
    /**
     * Kept so that cleanup can remove the step from mHandler before it runs.
     */
    private Runnable pendingStateMachineStep;


    ThermometerForaCareReadingController(RxBleDevice device, BluetoothPeripheral bluetoothPeripheral) {
        super(device, bluetoothPeripheral);
        machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.LISTEN_FOR_READING_NOTIFICATION_RECEIVED;
    }

    @Override
    protected void cleanup() {
        super.cleanup();
        mHandler.removeCallbacks(pendingStateMachineStep);
    }

    @Override
    public void onCharacteristicChanged(final RxBleDevice device, final RxBleConnection connection, BluetoothGattCharacteristic characteristic) {
        setState(BluetoothController.ControllerState.READING);
        stateMachine(device, connection, characteristic,null,0);
    }

    @Override
    public void onDescriptorWrite(final RxBleDevice device, final RxBleConnection connection, final BluetoothGattDescriptor descriptor, final int status) {
        super.onDescriptorWrite(device,connection,descriptor,status);
        // The descriptor is passed with a null characteristic, so only states that test the
        // descriptor or need no event data react to it.
        stateMachine(device,connection,null,descriptor,status);
    }


    void runStateMachine(final RxBleDevice device, final RxBleConnection connection, final BluetoothGattCharacteristic characteristic, final BluetoothGattDescriptor descriptor, final int status) {
        BelnovelLog.i("Calling runStateMachine");
        pendingStateMachineStep = new Runnable() {
            public void run() {

                stateMachine(device, connection, characteristic, descriptor, status);

            }
        };
        mHandler.postDelayed(pendingStateMachineStep, STATE_MACHINE_HEARTBEAT_MS);
    }

    void stateMachine(RxBleDevice device, RxBleConnection connection, BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor, int status) {
        BelnovelLog.i(machineState.getText());
        switch (machineState) {
            case LISTEN_FOR_READING_NOTIFICATION_RECEIVED:
                // 2902 is the standard Client Characteristic Configuration descriptor. A write to
                // it means notifications are enabled, so data can now be awaited.
                if (descriptor != null && compareUuid(descriptor.getUuid().toString().toUpperCase(), "2902")) {
                    machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.LISTEN_FOR_READING;
                }
                break;
            case LISTEN_FOR_READING:
                // A temperature still at zero means no reading has been taken yet, so later
                // notifications on the same characteristic do not restart the sequence.
                if (characteristic != null && compareUuid(characteristic.getUuid().toString().toUpperCase(), getBluetoothPeripheral().getCharacteristicUUID()) && characteristic.getValue().length >= VALID_DATA_LENGTH && this.temperature.intValue() == 0) {

                    this.temperatureReadingFromData(characteristic);

                    // SEND_CUSTOM_INDICATION_COMMAND is only logged here. Its work is done inline,
                    // and the state moves straight on to SEND_READ_CLOCK_TIME_REQUEST.
                    machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.SEND_CUSTOM_INDICATION_COMMAND;
                    BelnovelLog.i(machineState.getText());
                    // The second UUID matches the characteristic checked in LISTEN_FOR_CLOCK_TIME,
                    // so the clock reply and the later writes all use this one characteristic.
                    discoveredCustomCharacteristic = findCharacteristic(connection, "00001523-1212-EFDE-1523-785FEABCD123", "00001524-1212-EFDE-1523-785FEABCD123");
                    writeClientCharacteristicConfigurationDescriptorProperty(device, connection, discoveredCustomCharacteristic);

                    machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.SEND_READ_CLOCK_TIME_REQUEST;
                }
                break;
            case SEND_CUSTOM_INDICATION_COMMAND:
                discoveredCustomCharacteristic = findCharacteristic(connection, "00001523-1212-EFDE-1523-785FEABCD123", "00001524-1212-EFDE-1523-785FEABCD123");
                writeClientCharacteristicConfigurationDescriptorProperty(device, connection, discoveredCustomCharacteristic);
                machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.SEND_READ_CLOCK_TIME_REQUEST;
                break;
            case SEND_READ_CLOCK_TIME_REQUEST:
                // This relies on discoveredCustomCharacteristic having been set by an earlier
                // state. The next event then waits for the reply.
                discoveredCustomCharacteristic.setValue(ForaCareBaseController.READ_CLOCK_TIME);
                writeCharacteristic(device, connection, discoveredCustomCharacteristic, ForaCareBaseController.READ_CLOCK_TIME);
                machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.LISTEN_FOR_CLOCK_TIME;
                break;
            case LISTEN_FOR_CLOCK_TIME: {
                // A descriptor-only event here has a null characteristic and is ignored.
                if (characteristic == null) {
                    return;
                }
                String uuidString = characteristic.getUuid().toString();
                // Only a reply from the vendor characteristic with at least 8 bytes moves the
                // state on. Anything else returns and leaves the state unchanged for the next
                // callback.
                if (uuidString.toUpperCase().equals("00001524-1212-EFDE-1523-785FEABCD123")) {
                    byte[] data = characteristic.getValue();
                    if (data.length < 8) {
                        return;
                    }

                    clockTimeMs = ForaCareBaseController.calculateClockTimeMs(data);

                    machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.SEND_SHUTOFF_PERIPHERAL_REQUEST;
                    BelnovelLog.i(machineState.getText());
                    // falls through to send the shutoff request right away
                } else {
                    return;
                }
            }

            // This case is reached both directly and by fall-through from the clock reply. After
            // the shutoff write, the record is produced only on the next callback that finds DONE.
            case SEND_SHUTOFF_PERIPHERAL_REQUEST:
                discoveredCustomCharacteristic.setValue(ForaCareBaseController.SHUTOFF_PERIPHERAL);
                writeCharacteristic(device, connection, discoveredCustomCharacteristic, ForaCareBaseController.SHUTOFF_PERIPHERAL);
                machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.DONE;
                break;
            case DONE : {
                // A reading stamped more than 60000 ms before the device clock counts as no
                // reading. For example, a reading time T with a clock of T+45 s gives 45000 and
                // succeeds, while a clock of T+90 s gives 90000 and fails.
                if (this.clockTimeMs - this.readingTimeMs > 60000) {
                    this.handleError(BluetoothError.NoReading);
                    return;
                }

                Biometrics biometrics = new Biometrics(this.bluetoothPeripheral);
                biometrics.setTemperature(this.temperature);
                this.records.add(biometrics);
                this.handleSuccess(getBluetoothPeripheral(), this.records);
                break;
            }
        }

    }

    @Override
    void temperatureReadingFromData(BluetoothGattCharacteristic characteristic) {
        super.temperatureReadingFromData(characteristic);
        byte[] data = characteristic.getValue();
        // The reading time is decoded starting at byte 5 of the same value, giving the timestamp
        // that DONE compares with the clock.
        readingTimeMs = ForaCareBaseController.calculateReadingTimeMs(data, 5);
    }


}
