/*
 * Reads weight measurements from a scale that was paired earlier, reusing the user index and
 * consent code that the pairing controller saved in per-MAC session data. prepareRxDevice
 * connects, writes the current time, enables measurement indications and re-sends the consent code
 * alongside them. Records are collected until a recent one arrives or the connection goes quiet.
 * The connection is then dropped and the collected records are emitted one by one. parseRecord
 * turns each payload into a Weight through the standard weight-measurement parser.
 */
package com.belnovel.mobile.ble;

import android.util.Pair;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Record;
import com.belnovel.mobile.record.Weight;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

final class RxBuererScaleReadingController extends RxBleReadingController {

    protected RxBuererScaleReadingController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
    }

    /**
     * Reads the pair stored under "pairedUserIndex" and "consentCodes". Both values must be
     * positive; otherwise, or when the device has no session data, it throws "Missing Previous
     * paired consent".
     */
    private Pair<Integer, Integer> getLastUserConsent() {
        @SuppressWarnings("unchecked")
        ConcurrentHashMap<String, Object> concurrentHashMap = bluetoothPeripheral.getSessionData(bluetoothDevice.getMacAddress());
        if (concurrentHashMap != null) {
            int userIndex = (int) concurrentHashMap.get("pairedUserIndex");
            //noinspection Unchecked
            Map<Integer, Integer> consentIndex = (Map<Integer, Integer>) concurrentHashMap.get("consentCodes");
            int consentCode = consentIndex.get(userIndex);
            if (userIndex > 0 && consentCode > 0) {
                return new Pair<>(userIndex, consentCode);
            }
        }
        throw new RuntimeException("Missing Previous paired consent");
    }


    /**
     * Emits one inner stream per indication setup, and each inner stream maps every payload to a
     * Record through parseRecord.
     */
    private Observable<Observable<Record>> setupMeasurements(final RxBleConnection rxBleConnection) {
        return setupRxIndication(bluetoothDevice, rxBleConnection, bluetoothPeripheral.getCharacteristicUUID())
                .map(new Function<Observable<byte[]>, Observable<Record>>() {
                    @Override
                    public Observable<Record> apply(final Observable<byte[]> byteObservable) throws Exception {
                        return byteObservable.map(new Function<byte[], Record>() {
                            @Override
                            public Record apply(byte[] bytes) throws Exception {
                                return parseRecord(bytes);
                            }
                        });
                    }
                });
    }

    /**
     * Runs the same confirm exchange as pairing: it writes [2, userIndex, code low, code high]
     * little-endian and succeeds only when the first indication equals the expected byte array.
     */
    private Single<Pair<Integer, Integer>> validateUserCode(final RxBleConnection rxBleConnection, final int userIndex, final int newConsent) {
        return setupRxIndication(bluetoothDevice, rxBleConnection, "").flatMap(new Function<Observable<byte[]>, ObservableSource<byte[]>>() {
            @Override
            public ObservableSource<byte[]> apply(Observable<byte[]> observable) throws Exception {
                // Send consent code
                byte[] confirm = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put((byte) 2).put((byte) userIndex).putShort((short) newConsent).array();
                return observable.mergeWith(writeRxCharacteristic(bluetoothDevice, rxBleConnection, CompatBluetoothUuid.getUUIDfrom16BitCode(""), confirm).ignoreElement());
            }
        }).flatMapSingle(new Function<byte[], SingleSource<Pair<Integer, Integer>>>() {
            @Override
            public Single<Pair<Integer, Integer>> apply(byte[] result) throws Exception {
                if (Arrays.equals(result, new byte[]{})) {
                    return Single.just(new Pair<>(userIndex, newConsent));
                } else {
                    return Single.error(new RuntimeException("Invalid Consent Code"));
                }
            }
        }).firstOrError();
    }

    @Override
    Record parseRecord(byte[] bytes) {
        Weight weight = (Weight) BLEStandard.WeightService.Measurement.parse(bytes).toRecord(bluetoothPeripheral);
        // BMI and height are set to null, so the record carries neither value, whatever the parser
        // produced.
        weight.setBmi(null);
        weight.setHeight(null);
        return weight;
    }

    @Override
    Observable<Record> prepareRxDevice(final RxBleDevice device) {
        return connectRxGatt(device, false).flatMapSingle(new Function<RxBleConnection, Single<List<Record>>>() {
            @Override
            public Single<List<Record>> apply(final RxBleConnection rxBleConnection) throws Exception {
                // The measurement indications are enabled only after the time write completes,
                // because ignoreElements().andThen waits for it to finish.
                return writeBluetoothSIGTime(bluetoothDevice, rxBleConnection)
                        .ignoreElements().andThen(setupMeasurements(rxBleConnection).flatMap(new Function<Observable<Record>, ObservableSource<Record>>() {
                            @Override
                            public ObservableSource<Record> apply(final Observable<Record> observableRecords) throws Exception {
                                // The saved consent is read when the indication stream is set up,
                                // so a device with no saved pairing fails this stream with the
                                // RuntimeException from getLastUserConsent.
                                int userIndex = getLastUserConsent().first;
                                int consentCode = getLastUserConsent().second;
                                // The confirm runs alongside the measurements; its items are
                                // ignored, but a failure ends the record stream with an error.
                                return observableRecords.mergeWith(validateUserCode(rxBleConnection, userIndex, consentCode).ignoreElement());
                            }
                        }).takeUntil(new Predicate<Record>() {
                            @Override
                            public boolean test(Record record) throws Exception {
                                return DateTimeUtils.toInstant(record.getTimestamp()).isAfter(Instant.now().minus(10, ChronoUnit.SECONDS));
                            }
                        }).timeout(bluetoothPeripheral.getConnectionTimeoutInterval(), TimeUnit.SECONDS, Observable.<Record>empty())
                                .toList());
            }
        }).take(1).doOnNext(new Consumer<List<Record>>() {
            @Override
            public void accept(List<Record> result) throws Exception {
                triggerDisconnect();
            }
        }).flatMap(new Function<List<Record>, Observable<Record>>() {
            @Override
            public Observable<Record> apply(List<Record> recordList) throws Exception {
                return Observable.fromIterable(recordList);
            }
        });
    }
}
