/*
 * Runs a glucose-meter session over an open RxAndroidBle connection. handleConnection chains
 * authorization, a clock write, a settings read and a device-info read, then fetches records newer
 * than a per-device anchor and turns each valid reading into a Record. Authorization writes a hex
 * license read from an app asset, but only when the feature characteristic asks for it. The anchor
 * kept by BLESharedPrefsManager is state shared across sessions: it is read before fetching and
 * raised after a non-empty fetch, so later connections skip sequence numbers already seen. The
 * session ends with triggerDisconnect whether it completes, fails or is disposed.
 */
package com.belnovel.mobile.ble;

import android.content.Context;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.common.ByteUtil;
import com.belnovel.mobile.ble.BLEStandard.Glucose.GlucoseReading;
import com.belnovel.mobile.record.Record;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

class RxBleAgamatrixReadingController extends RxBleGlucoseReadingController {
    /**
     * Fixed characteristic UUIDs: the AUTH_ ones drive the license handshake and writeDisconnect,
     * CUSTOM_TIME receives the 9-byte payload from writeCustomTime, and readSettings reads the
     * three CUSTOM_SETTINGS ones together.
     */
    protected static final UUID AUTH_CONTROL_CHAR_UUID = UUID.fromString("5d90e5d2-e240-4503-a824-19b1eeab6b87");
    protected static final UUID AUTH_FEATURE_CHAR_UUID = UUID.fromString("ca312059-b749-466d-9fc2-3b23f03bd3c4");
    protected static final UUID AUTH_DATA_UUID = UUID.fromString("521cd437-67bb-4acc-9ff8-d2d39c5ca158");
    protected static final UUID CUSTOM_TIME_CHAR_UUID = UUID.fromString("5ec7ec13-0479-47fc-9d97-01e17afb4642");
    protected static final UUID CUSTOM_SETTINGS_DATE_UUID = UUID.fromString("783f700c-8152-4ea2-9a80-3cbd51c50a40");
    protected static final UUID CUSTOM_SETTINGS_TIME_UUID = UUID.fromString("c909a031-f513-4e21-8c2d-817c9fc2e46b");
    protected static final UUID CUSTOM_SETTINGS_UNIT_UUID = UUID.fromString("9a14aa21-3907-456a-a43d-3387de01a02a");

    private final Context context;
    private final String licenseFilename;

    protected RxBleAgamatrixReadingController(Context context, RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        this(context, bluetoothDevice, bluetoothPeripheral, "agamatrix.license");
        // This is set after delegation, so it overrides whatever the parent constructors assigned.
        // The four-argument constructor does not set it, so callers that pass their own license
        // file keep the inherited value.
        numberOfGattConnectRetriesAllowed = 1;
    }

    /**
     * Decoded view of the three settings characteristics; only bit 0 of each value's first byte is
     * examined.
     */
    protected static final class AgamatrixSettings {
        enum Unit {MGDL, MMOL}

        enum DateFormat {DDMM, MMDD}

        enum TimeFormat {h24, h12}

        private final Unit glucoseUnit;
        private final DateFormat dateFormat;
        private final TimeFormat timeFormat;

        /**
         * Each array must hold at least one byte, otherwise indexing [0] throws
         * ArrayIndexOutOfBoundsException and readSettings fails. Example: units {0x03} has bit 0
         * set and gives MGDL, while units {0x02} gives MMOL.
         */
        AgamatrixSettings(byte[] date, byte[] time, byte[] units) {
            if ((units[0] & 1) != 0) {
                this.glucoseUnit = Unit.MGDL;
            } else {
                this.glucoseUnit = Unit.MMOL;
            }
            if ((date[0] & 1) != 0) {
                this.dateFormat = DateFormat.MMDD;
            } else {
                this.dateFormat = DateFormat.DDMM;
            }
            if ((time[0] & 1) != 0) {
                this.timeFormat = TimeFormat.h12;
            } else {
                this.timeFormat = TimeFormat.h24;
            }
        }

        public DateFormat getDateFormat() {
            return dateFormat;
        }

        public Unit getGlucoseUnit() {
            return glucoseUnit;
        }

        public TimeFormat getTimeFormat() {
            return timeFormat;
        }
    }

    // region Helpers

    private Single<Integer> getAnchor(final String macAddress) {
        // The stored anchor is read lazily at subscription time, so each subscription sees the
        // current preference value rather than one captured when the Single was built.
        return Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> e) {
                // Nothing is emitted if the subscriber has already disposed.
                if (!e.isDisposed()) {
                    e.onSuccess(BLESharedPrefsManager.getAnchorForDevice(macAddress));
                }
            }
        });
    }

    private Single<byte[]> readLicense() {
        // Lines are appended without separators, so a license split over several lines becomes one
        // continuous hex string before hexStringToByteArray decodes it. Any I/O failure, including
        // a missing asset, reaches the Single as an error.
        return Single.create((SingleOnSubscribe<String>) e -> {
            try {
                InputStream inputStream = context.getAssets().open(licenseFilename);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    sb.append(line);
                }
                reader.close();
                e.onSuccess(sb.toString());
            } catch (Throwable throwable) {
                e.onError(throwable);
            }
        }).map(s -> ByteUtil.hexStringToByteArray(s));
    }

    private Completable resetAuthorization(final RxBleDevice device, final RxBleConnection connection) {
        return readRxCharacteristic(device, connection, AUTH_CONTROL_CHAR_UUID)
                .flatMapCompletable(new Function<byte[], CompletableSource>() {
                    @Override
                    public CompletableSource apply(byte[] resetValue) throws Exception {
                        // If bit 0 of the control value is already set, nothing is written;
                        // otherwise a single 0x00 byte is written before the license is sent.
                        if ((resetValue[0] & 1) != 0) {
                            return Completable.complete();
                        }
                        return writeRxCharacteristic(device, connection, AUTH_CONTROL_CHAR_UUID, new byte[]{0x00})
                                .ignoreElement();
                    }
                });
    }

    private Single<List<GlucoseReading>> retrieveReadings(final RxBleDevice device, final RxBleConnection connection) {
        return getAnchor(device.getMacAddress())
                .flatMap((Function<Integer, SingleSource<List<GlucoseReading>>>) anchor -> {
                    // A negative anchor yields an empty list without touching the device, so
                    // nothing is fetched and the anchor is not saved. An anchor of zero or above
                    // asks for the records past that sequence number.
                    if (anchor >= 0) {
                        return recordsGreaterThan(device, connection, anchor);
                    } else {
                        return Single.just(Collections.emptyList());
                    }
                });
    }

    private void saveAnchor(String macAddress, int newAnchor) {
        // Taking the max keeps the anchor from moving backwards: with 42 stored, a new value of 30
        // leaves 42, and a new value of 50 stores 50.
        int anchor = BLESharedPrefsManager.getAnchorForDevice(macAddress);
        BLESharedPrefsManager.saveAnchorForDevice(macAddress, Math.max(anchor, newAnchor));
    }

    private Completable updateAuthorization(final RxBleDevice device, final RxBleConnection connection) {
        // The value returned by the write is discarded; the Completable only signals that the
        // license bytes were written, or that the read or the write failed.
        return readLicense().flatMap(new Function<byte[], SingleSource<?>>() {
            @Override
            public SingleSource<?> apply(byte[] license) throws Exception {
                return writeRxCharacteristic(device, connection, AUTH_DATA_UUID, license);
            }
        }).ignoreElement();
    }

    // endregion

    // region RxAPI

    /**
     * @param device          The bluetooth device
     * @param rxBleConnection The connected RxBleConnection
     * @return A completable that finishes once the license has been written when required
     */
    Completable handleAuthorization(final RxBleDevice device, final RxBleConnection rxBleConnection) {
        return readRxCharacteristic(device, rxBleConnection, AUTH_FEATURE_CHAR_UUID)
                .flatMapCompletable(new Function<byte[], CompletableSource>() {
                    @Override
                    public CompletableSource apply(byte[] featureValue) throws Exception {
                        // This is the same as testing that bit 0 is clear. For example, 0x02
                        // completes at once, while 0x03 runs the reset and then the license write,
                        // in that order.
                        if ((featureValue[0] & 1) != 1) {
                            return Completable.complete();
                        }
                        return resetAuthorization(device, rxBleConnection)
                                .andThen(updateAuthorization(device, rxBleConnection));
                    }
                });
    }

    /**
     * @param connection The connected RxBleConnection
     * @return An observable of Records
     */
    @Override
    protected Observable<Record> handleConnection(RxBleConnection connection) {
        final RxBleConnection finalConnection = connection;

        // The steps run strictly in sequence, and any failure stops the ones after it. The
        // settings are read but their value is dropped, and device info is read again further in
        // to be combined with the readings.
        return handleAuthorization(bluetoothDevice, finalConnection)
                .andThen(writeCustomTime(bluetoothDevice, finalConnection))
                .andThen(readSettings(bluetoothDevice, finalConnection).ignoreElement())
                .andThen(readDeviceInfo(bluetoothDevice, finalConnection))
                .flatMapObservable(new Function<Map<String, String>, ObservableSource<? extends Record>>() {
                    @Override
                    public ObservableSource<? extends Record> apply(final Map<String, String> deviceInfo) throws Exception {
                        return RxBleAgamatrixReadingController.this.retrieveReadings(bluetoothDevice, finalConnection)
                                .doOnSuccess(new Consumer<List<GlucoseReading>>() {
                                    @Override
                                    public void accept(List<GlucoseReading> records) throws Exception {
                                        // Only index 0 advances the anchor, to one past its
                                        // sequence number: if it carries 41, saveAnchor is asked
                                        // for 42. An empty list leaves the anchor unchanged.
                                        if (!records.isEmpty()) {
                                            GlucoseReading lastRecord = records.get(0);
                                            saveAnchor(bluetoothDevice.getMacAddress(), lastRecord.sequenceNumber + 1);
                                        }
                                    }
                                })
                                .flatMapObservable(new Function<List<GlucoseReading>, ObservableSource<Record>>() {
                                    @Override
                                    public ObservableSource<Record> apply(List<GlucoseReading> readings) throws Exception {
                                        // Each emitted Record pairs a reading with the latest
                                        // device-info map from a fresh readDeviceInfo call.
                                        // Invalid readings are filtered out before pairing and
                                        // never become Records.
                                        return Observable.combineLatest(
                                                RxBleAgamatrixReadingController.this.readDeviceInfo(bluetoothDevice, finalConnection).toObservable(),
                                                Observable.fromIterable(readings)
                                                        .filter(new Predicate<GlucoseReading>() {
                                                            @Override
                                                            public boolean test(GlucoseReading reading) throws Exception {
                                                                return reading.isValid();
                                                            }
                                                        }),
                                                new BiFunction<Map<String, String>, GlucoseReading, Record>() {
                                                    @Override
                                                    public Record apply(Map<String, String> deviceInfo, BLEStandard.Glucose.GlucoseReading reading) throws Exception {
                                                        Record record = reading.toRecord(bluetoothPeripheral);
                                                        String serial = deviceInfo.get("2A25");
                                                        // The activity id is the value under key 2A25 joined
                                                        // to the sequence number with a dash: serial ABC and
                                                        // sequence 7 give ABC-7. If the key is missing,
                                                        // String.format writes null-7.
                                                        record.setHashedActivityId(String.format("%s-%s", serial, reading.sequenceNumber));
                                                        return record;
                                                    }
                                                });
                                    }
                                });

                    }
                }).doFinally(() -> {
                    // This runs on completion, error or disposal, so the link is dropped however
                    // the session ends.
                    triggerDisconnect();
                });
    }

    Single<AgamatrixSettings> readSettings(final RxBleDevice device, final RxBleConnection connection) {
        // zip emits only after all three reads succeed, and it fails if any one of them fails.
        return Single.zip(
                readRxCharacteristic(device, connection, CUSTOM_SETTINGS_DATE_UUID),
                readRxCharacteristic(device, connection, CUSTOM_SETTINGS_TIME_UUID),
                readRxCharacteristic(device, connection, CUSTOM_SETTINGS_UNIT_UUID),
                (date, time, units) -> new AgamatrixSettings(date, time, units));
    }

    /**
     * @param device     The RxBleDevice
     * @param connection The connected RxBleConnection
     * @return A completable of the time write
     */
    Completable writeCustomTime(final RxBleDevice device, final RxBleConnection connection) {
        // The date and time fields come from the current GMT instant, while the trailing offset is
        // the default zone's offset in minutes: +05:30 gives 19800 / 60 = 330.
        ZonedDateTime dt = ZonedDateTime.now(ZoneId.of("GMT"));
        // 2 + 5 + 2 bytes exactly fill the 9-byte buffer: the year as a little-endian short, one
        // byte each for month, day, hour, minute and second, then the offset as a little-endian
        // signed short.
        ByteBuffer bb = ByteBuffer.allocate(9)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) dt.getYear())
                .put((byte) dt.getMonthValue())
                .put((byte) dt.getDayOfMonth())
                .put((byte) dt.getHour())
                .put((byte) dt.getMinute())
                .put((byte) dt.getSecond())
                .putShort((short) (ZonedDateTime.now().getOffset().getTotalSeconds() / 60));
        return writeRxCharacteristic(device, connection, CUSTOM_TIME_CHAR_UUID, bb.array()).ignoreElement();
    }

    Completable writeDisconnect(final RxBleDevice device, final RxBleConnection connection) {
        // A failed write is replaced by the same byte value, so this Completable completes even
        // when the write errors.
        return writeRxCharacteristic(device, connection, AUTH_CONTROL_CHAR_UUID, new byte[]{(byte) 0xDC})
                .onErrorReturnItem(new byte[]{(byte) 0xDC})
                .ignoreElement();
    }

    // endregion

    protected RxBleAgamatrixReadingController(Context context, RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral, String licenseFilename) {
        super(bluetoothDevice, bluetoothPeripheral);
        this.context = context;
        this.licenseFilename = licenseFilename;
    }
}
