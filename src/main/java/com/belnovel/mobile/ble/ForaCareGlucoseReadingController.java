/*
 * Drives a ForaCare glucose meter over GATT with a switch-based state machine held in
 * machineState, and collects up to the 20 newest measurements as Diabetes records for
 * handleSuccess. onServicesDiscovered finds the custom characteristic and posts the first step.
 * After that, each descriptor-write or characteristic-change callback runs one step. A step either
 * writes a command and waits, or consumes a reply and falls through to send the next command. The
 * order is: enable indications, write the clock, read two serial-number halves, read the record
 * count, loop date/time and result reads per record, then shut the meter off.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.common.ByteUtil;
import com.belnovel.common.DateHelper;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.ble.ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates;
import com.belnovel.mobile.record.Diabetes;
import com.belnovel.mobile.record.Record;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Bluetooth GATT interface for communicating with ForaCare Bluetooth enabled blood glucose meters.
 */
class ForaCareGlucoseReadingController extends BluetoothReadingController {
    /**
     * the different state machine states used to process the ForaCare bluetooth device
     */
    ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates machineState = ForaCareBaseController.BelnovelBluetoothForaCareReadingControllerStates.SEND_CUSTOM_INDICATION_COMMAND;

    /**
     * bloodGlucoseReadingFromData compares the rounded reading with this value and swaps in
     * BLOOD_GLUCOSE_ABOVE_SCALE when they match.
     */
    final int BLOOD_GLUCOSE_HIGH_READING = 14;
    final int BLOOD_GLUCOSE_ABOVE_SCALE = 999;
    final int BLOOD_GLUCOSE_LOW_READING = 0;
    final int BLOOD_GLUCOSE_BELOW_SCALE = 0;

    /**
     * Byte offset of the UINT16 glucose value, used both for a live reading notification and for a
     * measurement-result reply.
     */
    private final int CUSTOM_CHARACTERISTIC_BLOOD_GLUCOSE_OFFSET = 2;
    /**
     * Minimum notification length accepted in LISTEN_FOR_READING; the custom-command replies are
     * only checked for at least 8 bytes.
     */
    private final int VALID_DATA_LENGTH = 13;

    /**
     * Set in LISTEN_FOR_MEASUREMENT_DATE_TIME and read by the following
     * LISTEN_FOR_MEASUREMENT_RESULT, so the date/time reply must arrive before the result reply
     * for the same record.
     */
    private Date measurementDateTime;
    private String measurementDateTimeString;

    /**
     * Filled during the measurement loop and passed to handleSuccess in DONE; it stays empty when
     * the meter reports zero records.
     */
    ArrayList<Record> records = new ArrayList<Record>();

    /**
     * Its zero starting value is what lets LISTEN_FOR_READING accept a notification; once a
     * reading is stored, later notifications in that state are ignored.
     */
    BigDecimal bloodGlucose = new BigDecimal(0);

    /**
     * Grows by 8 hex digits per serial-number reply and is embedded in each record's activity ID.
     */
    private String serialNumberString = "";

    /**
     * Set in onServicesDiscovered; the indication enable and every command write go through it, so
     * discovery must happen before any write step runs.
     */
    BluetoothGattCharacteristic discoveredCustomCharacteristic;

    /**
     * the sequence number used to grab multiple records from the device.
     */
    private int sequenceNumber;

    /**
     * the total number of records on the device
     */
    private int totalNumberOfRecords;


    /**
     * Delay used by runStateMachine before a posted step runs.
     */
    private final long STATE_MACHINE_HEARTBEAT_MS = 20;

    /**
     * Holds the most recently posted step so cleanup can remove it from mHandler.
     */
    private Runnable pendingStateMachineStep;

    /**
     * the max number of records to retrieve in one read
     */
    private final int MAX_NUMBER_OF_RECORDS_TO_RETIEVE = 20;

    protected ForaCareGlucoseReadingController(RxBleDevice device, BluetoothPeripheral bluetoothPeripheral) {
        super(device, bluetoothPeripheral);
    }

    /**
     * Decodes the UINT16 at offset 2 and rounds it half-up to a whole number. For example, bytes
     * 0x78,0x00 at offsets 2..3 give 120. The result is stored in bloodGlucose rather than
     * returned.
     */
    protected void bloodGlucoseReadingFromData(BluetoothGattCharacteristic bloodGlucoseCharacteristic) {
        bloodGlucose = BLEStandard.Util.readBigDecimalFromCharacteristic(bloodGlucoseCharacteristic, BluetoothGattCharacteristic.FORMAT_UINT16, CUSTOM_CHARACTERISTIC_BLOOD_GLUCOSE_OFFSET);
        bloodGlucose = bloodGlucose.setScale(0, BigDecimal.ROUND_HALF_UP);
        /**
         * The ForaCare devices give a value of 14 to mean above scale.
         */
        if (bloodGlucose.intValue() == BLOOD_GLUCOSE_HIGH_READING)
            bloodGlucose = new BigDecimal(BLOOD_GLUCOSE_ABOVE_SCALE);

    }

    @Override
    protected void cleanup() {
        super.cleanup();
        // Drops the pending delayed step so no state-machine write runs after cleanup.
        mHandler.removeCallbacks(pendingStateMachineStep);
    }

    @Override
    public void onCharacteristicChanged(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications run the state machine synchronously, after the controller state is set to
        // READING.
        setState(ControllerState.READING);
        stateMachine(device, gatt, characteristic, null, 0);
    }

    @Override
    public void onDescriptorWrite(RxBleDevice device, RxBleConnection gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(device, gatt, descriptor, status);

        // Passes the descriptor with no characteristic. After the indication enable is
        // acknowledged, this callback is what runs the clock-write step.
        stateMachine(device, gatt, null, descriptor, status);
    }

    @Override
    public void onServicesDiscovered(final RxBleDevice device, final RxBleConnection gatt, int status) {
        discoveredCustomCharacteristic = findCharacteristic(gatt, "00001523-1212-EFDE-1523-785FEABCD123", "00001524-1212-EFDE-1523-785FEABCD123");
        // The first step is posted rather than run inline, so it starts 20 ms after discovery.
        runStateMachine(device, gatt, null, null, status);
    }

    /**
     * Captures the arguments in a Runnable and posts it after STATE_MACHINE_HEARTBEAT_MS. Because
     * the field is overwritten on each call, cleanup can only remove the newest posted step.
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
     * Runs one step for the current machineState. Send cases write a command, set the matching
     * LISTEN state and break to wait for a callback. Listen cases that accept a reply set the next
     * send state and fall through, so the next command goes out in the same call. A rejected reply
     * returns without changing state.
     */
    void stateMachine(RxBleDevice device, RxBleConnection rxBleConnection, BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor, int status) {

        BelnovelLog.i(this.machineState.getText());
        // Scratch 8-byte buffer: a command template is copied in, fields are patched, and
        // setCheckSum's result is what gets written.
        final byte[] resultData = new byte[8];
        byte[] dateCommand;
        switch (machineState) {
            case LISTEN_FOR_READING_NOTIFICATION_RECEIVED:
                // Only a write to the Client Characteristic Configuration descriptor (2902) moves
                // on to listening for readings; any other descriptor leaves the state unchanged.
                if (descriptor != null && compareUuid(descriptor.getUuid().toString().toUpperCase(), "2902")) {
                    machineState = BelnovelBluetoothForaCareReadingControllerStates.LISTEN_FOR_READING;
                }
                break;
            case LISTEN_FOR_READING:
                if (characteristic != null && compareUuid(characteristic.getUuid().toString().toUpperCase(), getBluetoothPeripheral().getCharacteristicUUID())) {
                    final byte[] receivedData = characteristic.getValue();

                    // Requires at least 13 bytes and no reading stored yet, so only the first
                    // qualifying notification is taken.
                    if (receivedData.length >= VALID_DATA_LENGTH && bloodGlucose.intValue() == 0) {

                        bloodGlucoseReadingFromData(characteristic);

                        // This interim state is seen only by the log call below; after the
                        // indication enable is sent, the state moves straight to the clock write.
                        machineState = BelnovelBluetoothForaCareReadingControllerStates.SEND_CUSTOM_INDICATION_COMMAND;
                        BelnovelLog.i(machineState.getText());
                        writeClientCharacteristicConfigurationDescriptorProperty(device, rxBleConnection, discoveredCustomCharacteristic);
                        machineState = BelnovelBluetoothForaCareReadingControllerStates.SEND_WRITE_CLOCK_TIME_REQUEST;

                    }
                }
                break;
            case SEND_CUSTOM_INDICATION_COMMAND:
                // First step after discovery. The clock write waits for the descriptor-write
                // callback that this write produces.
                writeClientCharacteristicConfigurationDescriptorProperty(device, rxBleConnection, discoveredCustomCharacteristic);
                machineState = BelnovelBluetoothForaCareReadingControllerStates.SEND_WRITE_CLOCK_TIME_REQUEST;
                break;

            case SEND_WRITE_CLOCK_TIME_REQUEST:

                // Copies the clock-write template in, lets setWriteClockData fill in the clock
                // fields, then sends the checksummed bytes.
                ByteUtil.setByteArray(resultData, ForaCareBaseController.WRITE_CLOCK_TIME);
                ForaCareBaseController.setWriteClockData(resultData);
                discoveredCustomCharacteristic.setValue(ForaCareBaseController.setCheckSum(resultData));
                writeCharacteristic(device, rxBleConnection, discoveredCustomCharacteristic, discoveredCustomCharacteristic.getValue());
                machineState = BelnovelBluetoothForaCareReadingControllerStates.LISTEN_FOR_CLOCK_TIME;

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

                    // The clock reply's content is not parsed: any reply of 8 or more bytes
                    // advances, and control falls through to request the first serial-number half.
                    machineState = BelnovelBluetoothForaCareReadingControllerStates.SEND_SERIAL_NUMBER0_REQUEST;
                    BelnovelLog.i(machineState.getText());

                } else {
                    return;
                }

            case SEND_SERIAL_NUMBER0_REQUEST:

                // Fixed command, written as stored without a checksum step.
                discoveredCustomCharacteristic.setValue(ForaCareBaseController.READ_SERIAL_NUMBER0);
                writeCharacteristic(device, rxBleConnection, discoveredCustomCharacteristic, ForaCareBaseController.READ_SERIAL_NUMBER0);
                machineState = BelnovelBluetoothForaCareReadingControllerStates.LISTEN_FOR_SERIAL_NUMBER0;

                break;
            case LISTEN_FOR_SERIAL_NUMBER0:
                if (characteristic.getUuid().toString().toUpperCase().equals("00001524-1212-EFDE-1523-785FEABCD123")) {
                    final byte[] receivedData = characteristic.getValue();
                    /**
                     * a sanity check on the data
                     */
                    if (receivedData.length < 8)
                        return;

                    // Prints bytes 5 down to 2 as hex in reverse order. For example, bytes 2..5 =
                    // 0x01,0x02,0x03,0x04 append "04030201". Control then falls through to request
                    // the second half.
                    serialNumberString = serialNumberString + String.format("%02X%02X%02X%02X", receivedData[5], receivedData[4], receivedData[3], receivedData[2]);

                    machineState = BelnovelBluetoothForaCareReadingControllerStates.SEND_SERIAL_NUMBER1_REQUEST;
                    BelnovelLog.i(machineState.getText());

                } else {
                    return;
                }

            case SEND_SERIAL_NUMBER1_REQUEST:

                // Fixed command, written as stored without a checksum step.
                discoveredCustomCharacteristic.setValue(ForaCareBaseController.READ_SERIAL_NUMBER1);
                writeCharacteristic(device, rxBleConnection, discoveredCustomCharacteristic, ForaCareBaseController.READ_SERIAL_NUMBER1);
                machineState = BelnovelBluetoothForaCareReadingControllerStates.LISTEN_FOR_SERIAL_NUMBER1;

                break;
            case LISTEN_FOR_SERIAL_NUMBER1:
                if (characteristic.getUuid().toString().toUpperCase().equals("00001524-1212-EFDE-1523-785FEABCD123")) {
                    final byte[] receivedData = characteristic.getValue();
                    /**
                     * a sanity check on the data
                     */
                    if (receivedData.length < 8)
                        return;

                    // The second half is appended after the first, giving 16 hex digits after one
                    // pass through both steps.
                    serialNumberString = serialNumberString + String.format("%02X%02X%02X%02X", receivedData[5], receivedData[4], receivedData[3], receivedData[2]);

                    machineState = BelnovelBluetoothForaCareReadingControllerStates.SEND_NUMBER_OF_MEASUREMENTS_REQUEST;
                    BelnovelLog.i(machineState.getText());

                } else {
                    return;
                }

            case SEND_NUMBER_OF_MEASUREMENTS_REQUEST:

                // Fixed command; its reply carries the record count.
                discoveredCustomCharacteristic.setValue(ForaCareBaseController.READ_NUMBER_OF_MEASUREMENTS);
                writeCharacteristic(device, rxBleConnection, discoveredCustomCharacteristic, ForaCareBaseController.READ_NUMBER_OF_MEASUREMENTS);
                machineState = BelnovelBluetoothForaCareReadingControllerStates.LISTEN_FOR_NUMBER_OF_MEASUREMENTS;

                break;
            case LISTEN_FOR_NUMBER_OF_MEASUREMENTS:
                if (characteristic.getUuid().toString().toUpperCase().equals("00001524-1212-EFDE-1523-785FEABCD123")) {
                    final byte[] receivedData = characteristic.getValue();
                    /**
                     * a sanity check on the data
                     */
                    if (receivedData.length < 8)
                        return;

                    // Little-endian count from bytes 2 and 3. For example, 0x2C,0x01 give 44 + 1 *
                    // 256 = 300.
                    totalNumberOfRecords = (receivedData[2] & 0xFF) + (receivedData[3] & 0xFF) * 256;

                    //if there are no records, just shutoff the device
                    if (totalNumberOfRecords == 0) {
                        // With zero records the shutoff step is posted instead of falling through,
                        // and DONE later reports the empty list.
                        machineState = BelnovelBluetoothForaCareReadingControllerStates.SEND_SHUTOFF_PERIPHERAL_REQUEST;
                        runStateMachine(device, rxBleConnection, characteristic, descriptor, status);
                        return;
                    }

                    /**
                     * here we grab the latest MAX_NUMBER_OF_RECORDS_TO_RETIEVE records (ie. if there
                     * are 30 records on the device then we start retrieving with record 10)
                     */
                    sequenceNumber = totalNumberOfRecords - MAX_NUMBER_OF_RECORDS_TO_RETIEVE;
                    sequenceNumber = Math.max(0, sequenceNumber); //handle the case when there are fewer than 20 records
                    //Continue with the process to retrieve records
                    machineState = BelnovelBluetoothForaCareReadingControllerStates.SEND_READ_MEASUREMENT_DATE_TIME;
                    BelnovelLog.i(machineState.getText());

                } else {
                    return;
                }

            case SEND_READ_MEASUREMENT_DATE_TIME:

                dateCommand = ForaCareBaseController.READ_MEASUREMENT_DATE_TIME;
                ByteUtil.setByteArray(resultData, dateCommand);
                // The sequence number goes into bytes 2 and 3, low byte first. For record 280
                // (0x118) that is 0x18 then 0x01, and setCheckSum is applied after patching.
                resultData[2] = (byte) (sequenceNumber & 0x00FF);
                resultData[3] = (byte) ((sequenceNumber & 0xFF00) >> 8);
                discoveredCustomCharacteristic.setValue(ForaCareBaseController.setCheckSum(resultData));
                writeCharacteristic(device, rxBleConnection, discoveredCustomCharacteristic, discoveredCustomCharacteristic.getValue());
                machineState = BelnovelBluetoothForaCareReadingControllerStates.LISTEN_FOR_MEASUREMENT_DATE_TIME;

                break;

            case LISTEN_FOR_MEASUREMENT_DATE_TIME:

                if (characteristic.getUuid().toString().toUpperCase().equals("00001524-1212-EFDE-1523-785FEABCD123")) {
                    final byte[] receivedData = characteristic.getValue();
                    /**
                     * a sanity check on the data
                     */
                    if (receivedData.length < 8)
                        return;

                    // If createClockCalendar returns null, the time fields keep the previous
                    // record's values, or stay null for the first record.
                    Calendar calendar = ForaCareBaseController.createClockCalendar(receivedData);

                    if (calendar != null) {
                        measurementDateTime = calendar.getTime();
                        // UTC string form of the timestamp, used in the activity ID.
                        measurementDateTimeString = DateHelper.generateUTCDateFormatter().format(measurementDateTime);
                    }

                    // Falls through to request the glucose value for the same sequence number.
                    machineState = BelnovelBluetoothForaCareReadingControllerStates.SEND_READ_MEASUREMENT_RESULT;
                    BelnovelLog.i(machineState.getText());

                } else {
                    return;
                }

            case SEND_READ_MEASUREMENT_RESULT:

                // Uses the same sequence-number layout as the date/time request, so both replies
                // describe one record.
                ByteUtil.setByteArray(resultData, ForaCareBaseController.READ_MEASUREMENT_GLUCOSE);
                resultData[2] = (byte) (sequenceNumber & 0x00FF);
                resultData[3] = (byte) ((sequenceNumber & 0xFF00) >> 8);
                discoveredCustomCharacteristic.setValue(ForaCareBaseController.setCheckSum(resultData));
                writeCharacteristic(device, rxBleConnection, discoveredCustomCharacteristic, discoveredCustomCharacteristic.getValue());
                machineState = BelnovelBluetoothForaCareReadingControllerStates.LISTEN_FOR_MEASUREMENT_RESULT;

                break;

            case LISTEN_FOR_MEASUREMENT_RESULT:

                if (characteristic.getUuid().toString().toUpperCase().equals("00001524-1212-EFDE-1523-785FEABCD123")) {
                    final byte[] receivedData = characteristic.getValue();
                    /**
                     * a sanity check on the data
                     */
                    if (receivedData.length < 8)
                        return;

                    // Decoded at the same offset as a live reading, including the above-scale
                    // substitution.
                    bloodGlucoseReadingFromData(characteristic);

                    Diabetes diabetesSugar = new Diabetes(bluetoothPeripheral);
                    diabetesSugar.setBloodGlucose(bloodGlucose);
                    // The activity ID joins the peripheral name, serial number and UTC time with
                    // underscores.
                    diabetesSugar.setActivityID(bluetoothPeripheral.getName() + "_" + serialNumberString + "_" + measurementDateTimeString);
                    diabetesSugar.setTimestamp(measurementDateTime);
                    records.add(diabetesSugar);

                    // Example: with 30 records the loop starts at 10; after record 29 the index
                    // becomes 30, the loop ends and shutoff follows.
                    sequenceNumber++;
                    //if there are more records, then go back to the data retrieve state
                    if (sequenceNumber < totalNumberOfRecords) {
                        //Continue with the process to retrieve records
                        machineState = BelnovelBluetoothForaCareReadingControllerStates.SEND_READ_MEASUREMENT_DATE_TIME;
                        // The next record's date/time request is posted with the 20 ms delay
                        // rather than sent by falling through.
                        runStateMachine(device, rxBleConnection, characteristic, descriptor, status);
                        return;
                    }

                } else {
                    return;
                }

                // After the last record, control falls through so the shutoff is sent in the same
                // call.
                machineState = BelnovelBluetoothForaCareReadingControllerStates.SEND_SHUTOFF_PERIPHERAL_REQUEST;
                BelnovelLog.i(machineState.getText());


            case SEND_SHUTOFF_PERIPHERAL_REQUEST:

                // After this write the state becomes DONE, which is acted on only at the next call
                // into stateMachine.
                discoveredCustomCharacteristic.setValue(ForaCareBaseController.SHUTOFF_PERIPHERAL);
                writeCharacteristic(device, rxBleConnection, discoveredCustomCharacteristic, ForaCareBaseController.SHUTOFF_PERIPHERAL);
                machineState = BelnovelBluetoothForaCareReadingControllerStates.DONE;
                break;

                /**
                 * The ForaCare device was sent the shutoff command, so we
                 * report the collected records via handleSuccess.
                 */
            case DONE:
                // Runs on the first callback after the shutoff write and passes every collected
                // record.
                handleSuccess(getBluetoothPeripheral(), records);
                break;
         }
    }

}
