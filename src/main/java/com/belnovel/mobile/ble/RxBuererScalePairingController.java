/*
 * Pairs the app with a scale in a fixed order: bond, connect, write the current time, register a
 * new user with a random consent code, confirm that code, then store it and disconnect.
 * writeNewUser sends the create-user command and reads back the user index the scale assigns.
 * validateUserCode sends that index with the consent code and checks the reply. saveConsentCode
 * puts the pair into the per-MAC session map that RxBuererScaleReadingController later reads under
 * "pairedUserIndex" and "consentCodes". The pairing stream itself emits no Record.
 */
package com.belnovel.mobile.ble;

import android.util.Pair;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.ble.exceptions.BelnovelBluetoothError;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class RxBuererScalePairingController extends RxBleScanningController {
    protected RxBuererScalePairingController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
    }

    /**
     * Stores the confirmed (user index, consent code) pair in the session data keyed by the
     * device's MAC address, creating the map when the device has none yet. A fresh consentCodes
     * map is built on each call, so an earlier pairing's entry is replaced rather than added to;
     * pairing user 3 with code 1234 leaves consentCodes = {3=1234} and pairedUserIndex = 3.
     */
    private void saveConsentCode(Pair<Integer, Integer> consentCode){
        BelnovelLog.i("Saving Consent Code");
        @SuppressWarnings("unchecked")
        ConcurrentHashMap<String, Object> concurrentHashMap = bluetoothPeripheral.getSessionData(bluetoothDevice.getMacAddress());
        if (concurrentHashMap == null) concurrentHashMap = new ConcurrentHashMap<>();
        Map<Integer, Integer> consentCodes = new HashMap<>();
        consentCodes.put(consentCode.first, consentCode.second);
        concurrentHashMap.put("consentCodes", consentCodes);
        concurrentHashMap.put("pairedUserIndex", consentCode.first);
        bluetoothPeripheral.setSessionData(bluetoothDevice.getMacAddress(), concurrentHashMap);
    }

    /**
     * Enables indications, then writes a 4-byte little-endian confirm command [2, userIndex, code
     * low byte, code high byte]; userIndex 3 with code 1234 (0x04D2) gives 02 03 D2 04. Only the
     * first indication decides the result: a reply equal to the expected byte array returns the
     * same pair, any other reply fails with "Invalid Consent Code", and a stream that ends with no
     * indication fails through firstOrError.
     */
    private Single<Pair<Integer, Integer>> validateUserCode(final RxBleConnection rxBleConnection, final int userIndex, final int newConsent) {
        return setupRxIndication(bluetoothDevice, rxBleConnection, "").flatMap(new Function<Observable<byte[]>, ObservableSource<byte[]>>() {
            @Override
            public ObservableSource<byte[]> apply(Observable<byte[]> observable) throws Exception {
                // Send consent code
                byte[] confirm = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put((byte) 2).put((byte) userIndex).putShort((short) newConsent).array();
                // The write is merged into the indication stream, so the scale's reply arrives on
                // a listener that is already subscribed; ignoreElement keeps the write's output
                // out of the stream but still passes on its error.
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

    /**
     * Draws a consent code, enables indications and writes the 3-byte little-endian create command
     * [1, code low byte, code high byte], e.g. 01 D2 04 for 1234. In the first indication, byte 2
     * must equal 1 or pairing fails with PairingFailure, and byte 3 is taken as the assigned user
     * index.
     */
    private Single<Pair<Integer, Integer>> writeNewUser(final RxBleConnection rxBleConnection) {
        return getConsent().flatMap(new Function<Integer, SingleSource<Pair<Integer, Integer>>>() {
            @Override
            public SingleSource<Pair<Integer, Integer>> apply(final Integer consent) throws Exception {
                return RxBuererScalePairingController.this.setupRxIndication(bluetoothDevice, rxBleConnection, "").flatMap(new Function<Observable<byte[]>, ObservableSource<byte[]>>() {
                    @Override
                    public ObservableSource<byte[]> apply(Observable<byte[]> observable) throws Exception {
                        byte[] create = ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).putShort(consent.shortValue()).array();
                        return observable.mergeWith(writeRxCharacteristic(RxBuererScalePairingController.this.bluetoothDevice, rxBleConnection, "", create).ignoreElements());
                    }
                }).flatMapSingle(new Function<byte[], SingleSource<Pair<Integer, Integer>>>() {
                    @Override
                    public SingleSource<Pair<Integer, Integer>> apply(byte[] result) throws Exception {
                        if (result[2] != 1) {
                            return Single.error(new BelnovelBluetoothError(BluetoothError.PairingFailure));
                        }
                        Pair<Integer, Integer> pair = new Pair<>((int) result[3], consent);
                        return Single.just(pair);
                    }
                }).firstOrError();
            }
        });
    }

    /**
     * nextInt(9999) returns 0 to 9998, so the code always lies in 1 to 9999 and fits the 16-bit
     * field it is written into.
     */
    Single<Integer> getConsent() {
        SecureRandom random = new SecureRandom();
        int consentCode = random.nextInt(9999) + 1;
        return Single.just(consentCode);
    }

    /**
     * Waits for the first result of the time write before creating the user. take(1) stops after
     * one pairing result, which is mapped to an empty stream because pairing yields no readings.
     * takeUntil(disconnectSubject) ends the outer stream once triggerDisconnect fires.
     */
    @Override
    Observable<Record> prepareRxDevice(final RxBleDevice device) {
        return createRxBond(device).flatMap(new Function<RxBleDevice, Observable<Record>>() {
            @Override
            public Observable<Record> apply(RxBleDevice rxBleDevice) throws Exception {
                return RxBuererScalePairingController.this.connectRxGatt(device, false).flatMapSingle(new Function<RxBleConnection, SingleSource<Pair<Integer, Integer>>>() {
                    @Override
                    public Single<Pair<Integer, Integer>> apply(final RxBleConnection rxBleConnection) throws Exception {
                        return RxBuererScalePairingController.this.writeBluetoothSIGTime(device, rxBleConnection).firstOrError().flatMap(new Function<byte[], SingleSource<Pair<Integer, Integer>>>() {
                            @Override
                            public SingleSource<Pair<Integer, Integer>> apply(byte[] result) throws Exception {
                                return writeNewUser(rxBleConnection);
                            }
                        }).flatMap(new Function<Pair<Integer, Integer>, SingleSource<Pair<Integer, Integer>>>() {
                            @Override
                            public SingleSource<Pair<Integer, Integer>> apply(Pair<Integer, Integer> result) throws Exception {
                                // The two doOnSuccess hooks run in order, so the consent pair is
                                // saved before the disconnect is triggered.
                                return RxBuererScalePairingController.this.validateUserCode(rxBleConnection, result.first, result.second).doOnSuccess(new Consumer<Pair<Integer, Integer>>() {
                                    @Override
                                    public void accept(Pair<Integer, Integer> result) throws Exception {
                                        saveConsentCode(result);
                                    }
                                }).doOnSuccess(new Consumer<Pair<Integer, Integer>>() {
                                    @Override
                                    public void accept(Pair<Integer, Integer> result1) throws Exception {
                                        RxBuererScalePairingController.this.triggerDisconnect();
                                    }
                                });
                            }
                        });
                    }
                }).take(1).flatMap(new Function<Pair<Integer, Integer>, ObservableSource<Record>>() {
                    @Override
                    public ObservableSource<Record> apply(Pair<Integer, Integer> consentCodeResult) throws Exception {
                        return Observable.empty();
                    }
                }).takeUntil(disconnectSubject);
            }
        });
    }
}
