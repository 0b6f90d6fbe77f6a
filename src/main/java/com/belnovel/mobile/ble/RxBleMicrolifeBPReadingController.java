/*
 * Reads new blood pressure readings from a cuff in one command/response exchange and turns them
 * into Biometrics records. prepareRxDevice connects, then getNewRecordsAndSyncTime builds a
 * command that carries the phone's clock. sendCommand subscribes to notifications, writes the
 * command, and collects every packet until the device goes quiet. flatten joins those packets, and
 * parseMeasurements splits the result into a header, a DataIndex, 7-byte MeasurementData entries
 * and a trailing checksum. A per-device anchor, kept in BLESharedPrefsManager under the MAC
 * address, holds the history count from the last read so that readings already read are skipped;
 * it is overwritten after each successful parse.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Biometrics;
import com.belnovel.mobile.record.Record;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.DateTimeException;
import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

@SuppressWarnings({"WeakerAccess", "unused"})
class RxBleMicrolifeBPReadingController extends RxBleReadingController {

    // Command codes placed in the fifth byte of a frame by generateCommand.
    static final byte COMMAND_GET_RECORDS_SYNC_TIME = 0x00;
    static final byte COMMAND_CLEAR_RECORDS = 0x03;
    static final byte COMMAND_DISCONNECT = 0x04;
    static final byte COMMAND_READ_USER = 0x05;
    static final byte COMMAND_WRITE_USER = 0x06;

    // Characteristic that each command frame produced by generateCommand is written to.
    static final UUID COMMAND_WRITE_UUID = CompatBluetoothUuid.getUUIDfrom16BitCode("FFF2");
    static final UUID ACK_CHAR_UUID = CompatBluetoothUuid.getUUIDfrom16BitCode("FFF2");

    protected RxBleMicrolifeBPReadingController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
    }

    // Concatenates the notification packets in list order into one array sized to their total
    // length; a null list yields null and an empty list yields an empty array.
    public static byte[] flatten(List<byte[]> list) throws IllegalArgumentException {
        if (list == null) {
            return null;
        }

        int size = 0;
        for (byte[] each : list) {
            size += each.length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(size);
        for (byte[] each : list) {
            buffer.put(each);
        }

        return buffer.array();
    }

    // Layout of the joined response: bytes 0-4 are the header, bytes 5-11 feed DataIndex, and
    // readings start at byte 33, with the last byte kept as the checksum. For example, a 48-byte
    // response with lastIndex 0 gives readings at 33-39 and 40-46, and the checksum at 47. With
    // lastIndex 3, the start would be 33 + 21 = 54, which is past byte 47, so it falls back to 33.
    static MicrolifeResponse parseMeasurements(byte[] data, int lastIndex) {
        //skip header
        byte[] header = Arrays.copyOfRange(data, 0, 5);
        DataIndex dataIndex = new DataIndex(Arrays.copyOfRange(data, 5, 12));
        //measurements are 7 bytes each; skip the ones already read
        int measurementStart = 33 + 7 * lastIndex;
        if (measurementStart > data.length - 1) {
            // fewer records stored than lastIndex, so read all of them
            measurementStart = 33;
        }

        List<MeasurementData> measurementDataList = new ArrayList<>();
        int measurementEnd;

        int i;
        // Stops one byte short of the end so that the last byte is left for the checksum rather
        // than read as part of a reading.
        for (i = measurementStart; i < data.length - 1; i = measurementEnd) {
            measurementEnd = i + 7;
            measurementDataList.add(new MeasurementData(Arrays.copyOfRange(data, i, measurementEnd)));
        }

        // A measurementStart past the end of data is reset above, so this reads the final byte.
        byte checksum = data[i];

        return new MicrolifeResponse(header, dataIndex, measurementDataList, checksum);
    }

    // Builds the frame 0x4D, 0xFF, a big-endian length, the command, the data and a one-byte
    // checksum. The length is data.length + 2. The checksum is the wrapping byte sum of all bytes
    // before it. For the disconnect command with no data, the frame is 4D FF 00 02 04, the sum is
    // 77 - 1 + 0 + 2 + 4 = 82, and so the checksum is 0x52.
    static byte[] generateCommand(byte commandValue, byte[] data) {
        ByteBuffer requestBuffer = ByteBuffer.allocate(1
                + 1
                + 2 // 2 byte message length
                + 1 //command
                + data.length//data
                + 1//checksum
        )
                .put((byte) 0x4D)
                .put((byte) 0xFF)
                .putShort((short) (data.length + 1 + 1))//command and data
                .put(commandValue)
                .put(data);

        // At this point the checksum slot in the backing array still holds 0, so including it in
        // the sum leaves the sum unchanged.
        byte[] command = requestBuffer.array();

        byte checksum = 0;
        for (byte aCommand : command) {
            checksum += aCommand;
        }

        requestBuffer.put(checksum);

        return requestBuffer.array();
    }

    // Returns every notification packet received in response to one command, as a list in arrival
    // order. The list completes after two seconds without a packet, and only once the disconnect
    // write has finished.
    private Single<List<byte[]>> sendCommand(final RxBleConnection connection, final byte[] command) {
        return setupRxNotification(bluetoothDevice, connection, bluetoothPeripheral.getCharacteristic().toString())
                .flatMapSingle(new Function<Observable<byte[]>, Single<List<byte[]>>>() {
                    @Override
                    public Single<List<byte[]>> apply(Observable<byte[]> notificationObs) throws Exception {
                        //when the device stops responding, send the disconnect command and finish
                        Observable<byte[]> responseObs = notificationObs.timeout(2, TimeUnit.SECONDS,
                                Observable.<byte[]>empty().mergeWith(sendDisconnect(connection)));
                        // The notification stream is subscribed before the command write, so that
                        // the first response packet cannot arrive before anyone is listening;
                        // toList then gathers every packet until the timeout ends the stream.
                        return responseObs
                                .mergeWith(writeRxCharacteristic(bluetoothDevice, connection, COMMAND_WRITE_UUID.toString(), command).ignoreElements())
                                .toList();
                    }
                })
                .firstOrError();
    }

    @Override
    Record parseRecord(byte[] data) {
        throw new UnsupportedOperationException();
    }

    // Sends the get-records command with the current local time as six bytes: the year as an
    // offset from 2000, then month, day, hour, minute and second. It parses the reply starting
    // after the stored anchor; for example, an anchor of 3 makes parsing start at byte 33 + 7 * 3
    // = 54.
    protected Single<MicrolifeResponse> getNewRecordsAndSyncTime(final RxBleConnection connection) {
        final LocalDateTime now = LocalDateTime.now();

        byte[] command = generateCommand(COMMAND_GET_RECORDS_SYNC_TIME, new byte[]{
                (byte) (now.getYear() - 2000),
                (byte) now.getMonthValue(),
                (byte) now.getDayOfMonth(),
                (byte) now.getHour(),
                (byte) now.getMinute(),
                (byte) now.getSecond(),
        });

        return sendCommand(connection, command)
                .map(new Function<List<byte[]>, MicrolifeResponse>() {
                    @Override
                    public MicrolifeResponse apply(List<byte[]> byteArrays) throws Exception {
                        int anchor = BLESharedPrefsManager.getAnchorForDevice(bluetoothDevice.getMacAddress());

                        return parseMeasurements(
                                flatten(byteArrays),
                                anchor
                        );
                    }
                })
                .doOnSuccess(new Consumer<MicrolifeResponse>() {
                    @Override
                    public void accept(MicrolifeResponse response) throws Exception {
                        // The history count is stored unsigned, so that a count byte of 0xC8 is
                        // saved as 200 and not as -56; it becomes the lastIndex for the next read.
                        BLESharedPrefsManager.saveAnchorForDevice(bluetoothDevice.getMacAddress(), response.dataIndex.numHistoryMeasurements & 0xFF);
                    }
                });
    }

    @Override
    Observable<Record> prepareRxDevice(RxBleDevice device) {

        //connect to notifications
        //send command

        return connectRxGatt(device, false)
                .flatMapSingle(new Function<RxBleConnection, Single<MicrolifeResponse>>() {
                    @Override
                    public Single<MicrolifeResponse> apply(final RxBleConnection connection) throws Exception {
                        return getNewRecordsAndSyncTime(connection).doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                sendDisconnect(connection).blockingAwait();
                            }
                        });
                    }
                })

                //we only need one value
                .take(1)
                .flatMap(new Function<MicrolifeResponse, ObservableSource<? extends MeasurementData>>() {
                    @Override
                    public ObservableSource<? extends MeasurementData> apply(MicrolifeResponse microlifeResponse) throws Exception {
                        return Observable.fromIterable(microlifeResponse.measurementData);
                    }
                })
                .filter(new Predicate<MeasurementData>() {
                    @Override
                    public boolean test(MeasurementData measurementData) throws Exception {
                        // Readings whose date fields did not form a valid date have a null
                        // localDateTime, so they must be dropped here before the map below
                        // dereferences it.
                        return measurementData.valid;
                    }
                })
                .map(new Function<MeasurementData, Record>() {
                    @Override
                    public Record apply(MeasurementData measurementData) throws Exception {
                        Biometrics biometrics = new Biometrics(bluetoothPeripheral);
                        // The id joins the reading time with systolic, diastolic and pulse, so the
                        // same stored reading fetched twice gets the same id.
                        biometrics.setHashedActivityId(
                                measurementData.localDateTime.toString()
                                        + ":" + measurementData.systolic
                                        + ":" + measurementData.diastolic
                                        + ":" + measurementData.pulse
                        );
                        biometrics.setSystolic(new BigDecimal(measurementData.systolic));
                        biometrics.setDiastolic(new BigDecimal(measurementData.diastolic));
                        biometrics.setRestingHeartrate(new BigDecimal(measurementData.pulse));
                        // The device time has no zone; it is read as the phone's default zone.
                        biometrics.setTimestamp(DateTimeUtils.toDate(measurementData.localDateTime.atZone(ZoneId.systemDefault()).toInstant()));

                        biometrics.getExtras().put("mam", measurementData.mam);
                        biometrics.getExtras().put("arr", measurementData.arr);

                        return biometrics;
                    }
                });
    }

    // Write errors are replaced with a dummy item, so this Completable never fails; this keeps the
    // timeout fallback and the blockingAwait in doFinally from raising an error.
    protected Completable sendDisconnect(RxBleConnection connection) {
        return writeRxCharacteristic(
                bluetoothDevice,
                connection,
                COMMAND_WRITE_UUID.toString(),
                generateCommand(COMMAND_DISCONNECT, new byte[0])
        ).onErrorReturnItem(new byte[]{COMMAND_DISCONNECT}).ignoreElements();
    }

    // Takes the 7-byte slice at response bytes 5-11; its bytes 1-4 are response bytes 6-9, and
    // byte 0 is not read.
    static class DataIndex {
        private int mode = 0;
        private byte numMeasurementsPerReading;
        private byte numHistoryMeasurements;
        private byte userNumber;
        private byte mamState;

        DataIndex(byte[] data) {
            numMeasurementsPerReading = data[1];//1
            numHistoryMeasurements = data[2];//2
            userNumber = data[3];//3
            mamState = data[4];//4
        }

    }

    static class MicrolifeResponse {
        final byte[] headerBytes;
        final DataIndex dataIndex;
        final List<MeasurementData> measurementData;
        final byte checksum;

        public MicrolifeResponse(byte[] headerBytes, DataIndex dataIndex, List<MeasurementData> measurementData, byte checksum) {
            this.headerBytes = headerBytes;
            this.dataIndex = dataIndex;
            this.measurementData = measurementData;
            this.checksum = checksum;
        }
    }

    // Decodes one 7-byte reading. Bytes 0-2 are unsigned systolic, diastolic and pulse. Byte 3
    // holds the day in its low 5 bits and the low two month bits in its top 2 bits. Byte 4 holds
    // the hour in its low 5 bits and the high two month bits in its top 2 bits. Byte 5 is the
    // minute. Byte 6 holds the year offset in its low 5 bits, with bit 7 as mam and bit 6 as arr.
    static class MeasurementData {
        final int systolic;  //1
        final int diastolic; //2
        final int pulse;     //3
        LocalDateTime localDateTime; //4
        boolean valid = true;
        boolean mam;
        boolean arr;

        MeasurementData(byte[] data) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            systolic = buffer.get() & 0xFF;//1
            diastolic = buffer.get() & 0xFF;//2
            pulse = buffer.get() & 0xFF;//3
            int day = data[0x03] & 0x1F;
            int month = (data[0x03] >> 6) & 0x3;
            int hour = data[0x04] & 0x1F;
            // Example: byte 3 = 0x4F gives day 15 and low month bits 01, and byte 4 = 0x8A gives
            // hour 10 and high bits 10, so month = 1 | (2 << 2) = 9.
            month = month | ((data[0x04] >> 6) & 0x3) << 2;
            int minute = data[0x05] & 0xFF;
            int year = 2000 + (data[0x06] & 0x1F);
            try {
                // Seconds are not stored in a reading, so they are set to 0. An impossible value
                // such as month 0 or day 0 throws DateTimeException, which marks the reading
                // invalid.
                localDateTime = LocalDateTime.of(year, month, day, hour, minute, 0);
            } catch (DateTimeException ex) {
                valid = false;
            }

            mam = ((data[0x06] >> 7) & 0x1) != 0;

            arr = ((data[0x06] >> 6) & 0x1) != 0;
        }
    }

}
