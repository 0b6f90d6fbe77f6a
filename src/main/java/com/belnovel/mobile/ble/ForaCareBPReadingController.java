/*
 * Reads a blood pressure measurement from the Fora Care peripheral through a state machine driven
 * by GATT callbacks. The enable-notification descriptor write moves it to waiting for the reading;
 * a long enough reading notification is parsed, then indications are enabled on a custom
 * characteristic and the device clock is requested. The clock reply is compared with the reading's
 * own timestamp, the peripheral is told to shut off, and the record is submitted or rejected.
 * machineState, readingTimeMs, clockTimeMs and discoveredCustomCharacteristic carry progress
 * between callbacks, so events must arrive in this order.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.common.BelnovelLog;

/**
 * Class controlling the reading of blood pressure from the Fora Care
 * peripheral.
 *
 * 
 */
class ForaCareBPReadingController extends BloodPressureReadingController {
    /**
     * Minimum notification length in bytes before a blood pressure reading is parsed.
     */
    final private int VALID_DATA_LENGTH = 16;
    /**
     * Delay used when runStateMachine posts a step onto mHandler.
     */
    final private long STATE_MACHINE_HEARTBEAT_MS = 20L;
    /**
     * Timestamp taken from the reading at offset 7, compared later against clockTimeMs.
     */
    private long readingTimeMs;
    private long clockTimeMs;
    /**
     * Assigned to delayBeforeCallingConnectGatt in the constructor.
     */
    final private int FORACARE_BP_DELAY_BEFORE_CALLING_CONNECTGATT_BASELINE_MS = 2500;
    ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates machineState;
    BluetoothGattCharacteristic discoveredCustomCharacteristic;


    ForaCareBPReadingController(RxBleDevice device, BluetoothPeripheral peripheral) {
        super(device, peripheral);
        // Starts by waiting for the descriptor write that enables reading notifications.
        machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.LISTEN_FOR_READING_NOTIFICATION_RECEIVED;
        delayBeforeCallingConnectGatt = FORACARE_BP_DELAY_BEFORE_CALLING_CONNECTGATT_BASELINE_MS;
    }

    @Override
    void bloodPressureReadingFromData(BluetoothGattCharacteristic readingCharacteristic) {
        // The superclass parses the pressure values first; this override adds only the timestamp.
        super.bloodPressureReadingFromData(readingCharacteristic);
        byte[] readingBytes = readingCharacteristic.getValue();
        readingTimeMs = ForaCareBaseController.calculateReadingTimeMs(readingBytes, 7);
    }

    @Override
    protected void cleanup() {
       super.cleanup();
        // Removes the step last stored by runStateMachine so it cannot run after cleanup.
        mHandler.removeCallbacks(pendingStateMachineStep);
    }

    @Override
    public void onCharacteristicChanged(final RxBleDevice device, final RxBleConnection gatt, final BluetoothGattCharacteristic characteristic) {
        // Every characteristic change marks the controller as reading and is fed to the machine
        // with no descriptor.
        setState(BluetoothController.ControllerState.READING);
        stateMachine(device, gatt, characteristic, null, 0);
    }

    @Override
    public void onDescriptorWrite(final RxBleDevice device, final RxBleConnection gatt, final BluetoothGattDescriptor descriptor, final int status) {
        // Descriptor write results drive the machine too, with the characteristic left null.
        super.onDescriptorWrite(device, gatt, descriptor, status);
        stateMachine(device, gatt, null, descriptor, status);
    }

    private Runnable pendingStateMachineStep;
    /**
     * Defers one stateMachine call by STATE_MACHINE_HEARTBEAT_MS on mHandler, keeping the Runnable
     * so cleanup can cancel it.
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
     * Takes the incoming ForaCare BPSystem reading event and turns it into the appropriate statemachine
     * state and actions by actioning based on that state.
     */
    void stateMachine(final RxBleDevice device, final RxBleConnection gatt, final BluetoothGattCharacteristic characteristic, final BluetoothGattDescriptor descriptor, final int status) {
        BelnovelLog.i(machineState.getText());
        switch (machineState) {
            case LISTEN_FOR_READING_NOTIFICATION_RECEIVED:

                if (descriptor != null) {
                    String descriptorUUIDString = descriptor.getUuid().toString().toUpperCase();
                    // 2902 is the standard Client Characteristic Configuration descriptor, so its
                    // write means notifications are on.
                    if (compareUuid(descriptorUUIDString, "2902")) {
                        machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.LISTEN_FOR_READING;
                    }
                }

                break;
            case LISTEN_FOR_READING:
                if (characteristic != null) {
                    String characteristicUUIDString = characteristic.getUuid().toString().toUpperCase();
                    if (compareUuid(characteristicUUIDString, getBluetoothPeripheral().getCharacteristicUUID())) {

                        // The diastolic check means only a notification arriving while diastolic
                        // is still zero gets parsed; shorter packets are ignored and the state
                        // stays put.
                        if ((characteristic.getValue().length >= VALID_DATA_LENGTH) && (diastolic.intValue() == 0)) {
                            bloodPressureReadingFromData(characteristic);
                            machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.SEND_CUSTOM_INDICATION_COMMAND;
                            BelnovelLog.i(machineState.getText());
                            // Finds the custom characteristic by service and characteristic UUID
                            // so indications can be enabled on it right away.
                            discoveredCustomCharacteristic = findCharacteristic(gatt, "00001523-1212-EFDE-1523-785FEABCD123", "00001524-1212-EFDE-1523-785FEABCD123");

                            writeClientCharacteristicConfigurationDescriptorProperty(device, gatt, discoveredCustomCharacteristic);
                            // Skips straight past SEND_CUSTOM_INDICATION_COMMAND, because the
                            // indication write has already been issued; the next event sends the
                            // clock request.
                            machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.SEND_READ_CLOCK_TIME_REQUEST;
                        }
                    }
                }
                break;
            case SEND_CUSTOM_INDICATION_COMMAND:
                discoveredCustomCharacteristic = findCharacteristic(gatt, "00001523-1212-EFDE-1523-785FEABCD123", "00001524-1212-EFDE-1523-785FEABCD123");

                writeClientCharacteristicConfigurationDescriptorProperty(device, gatt, discoveredCustomCharacteristic);
                machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.SEND_READ_CLOCK_TIME_REQUEST;
                break;
            case SEND_READ_CLOCK_TIME_REQUEST:
                // The value is set on the characteristic as well as passed to writeCharacteristic.
                discoveredCustomCharacteristic.setValue(ForaCareBaseController.READ_CLOCK_TIME);
                writeCharacteristic(device, gatt, discoveredCustomCharacteristic, ForaCareBaseController.READ_CLOCK_TIME);
                machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.LISTEN_FOR_CLOCK_TIME;
                break;
            case LISTEN_FOR_CLOCK_TIME:
                // Events without a characteristic, such as descriptor writes, leave the machine
                // waiting in this state.
                if (characteristic != null && characteristic.getUuid().toString().toUpperCase().equals("00001524-1212-EFDE-1523-785FEABCD123")) {
                    byte[] indicatedValueBytes = characteristic.getValue();
                    // A short indication returns without changing state, so the next indication is
                    // tried again.
                    if (indicatedValueBytes.length < 8) return;

                    clockTimeMs = ForaCareBaseController.calculateClockTimeMs(indicatedValueBytes);

                    machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.SEND_SHUTOFF_PERIPHERAL_REQUEST;
                    BelnovelLog.i(machineState.getText());

                } else {
                    return;
                }

                // Purposeful fall-through
            case SEND_SHUTOFF_PERIPHERAL_REQUEST:
                discoveredCustomCharacteristic.setValue(ForaCareBaseController.SHUTOFF_PERIPHERAL);
                writeCharacteristic(device, gatt, discoveredCustomCharacteristic, ForaCareBaseController.SHUTOFF_PERIPHERAL);
                machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.DONE;
            case DONE:
                // Time from the reading's timestamp to the device clock; for example a reading at
                // 10:00:00 and a clock of 10:01:30 give 90000 ms, which exceeds the limit, while a
                // zero or negative difference passes.
                long timeDifferenceMs = clockTimeMs - readingTimeMs;
                // A reading more than 60 seconds older than the device clock is reported as
                // NoReading.
                if (timeDifferenceMs > 60000L) {
                    // Sanity Check
                    handleError(BluetoothError.NoReading);
                } else {
                    writeRecordAndSubmit();
                }


            break;
            default:
                // Do Nothing


        }
    }

    /**
     * Routes submission through the superclass's blood pressure record path.
     */
    void writeRecordAndSubmit() {
        writeBloodPressureRecordAndSubmit();
    }
}
