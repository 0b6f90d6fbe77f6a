/*
 * Runs the pairing-only scan flow for devices whose name passes the parent check and starts with
 * "1". prepareRxDevice connects, discovers services, then enables two indication channels and
 * keeps only the pairing packet stream. From that stream it takes the password packet, writes a
 * fixed account ID, combines a random number with the password into a verification code and writes
 * that code back. It then writes the time and a disconnect command, and triggers the disconnect.
 * The password is stored as session data on the peripheral under the device MAC address, and no
 * Record is ever emitted.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

class RxBleWelchAllynScanningController extends RxBleWelchAllynController {
    RxBleWelchAllynScanningController(RxBleDevice device, BluetoothPeripheral peripheral) {
        super(device, peripheral);
    }

    /**
     * take(1) ends the whole pairing exchange after the first write result of the verification
     * code, so later pairing indications don't start another round.
     */
    final Observable<byte[]> doPairing(final RxBleDevice device, final RxBleConnection gatt) {
        return setupIndications(device, gatt)
                .flatMap(new Function<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(final Observable<byte[]> pairing) {
                        return getVerificationCode(device, gatt, pairing)
                                .flatMap(new Function<byte[], Observable<byte[]>>() {
                                    @Override
                                    public Observable<byte[]> apply(byte[] bytes) {
                                        return writeRxCharacteristic(device, gatt, BaseWelchAllynController.WELCH_ALLYN_PAIRING_CHARACTERISTIC_WRITE, bytes);
                                    }
                                });
                    }
                }).take(1);
    }

    /**
     * Nothing happens until the password packet arrives; only then are the random-number listener
     * and the account ID write subscribed. combineLatest emits once both have produced a value,
     * and the account ID write result is ignored: it only holds back the code until the write is
     * done. The same pairing stream is subscribed again by getRandomNumber, so each subscriber
     * sees packets on its own.
     */
    private Observable<byte[]> getVerificationCode(final RxBleDevice device, final RxBleConnection gatt, final Observable<byte[]> pairing) {
        return getPassword(pairing)
                .flatMap(new Function<byte[], Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(final byte[] password) {
                        return Observable.combineLatest(getRandomNumber(pairing),
                                writeAccountID(device, gatt),
                                new BiFunction<byte[], byte[], byte[]>() {
                                    @Override
                                    public byte[] apply(byte[] randomNumber, byte[] bytes) {
                                        return createVerificationCode(password, randomNumber);
                                    }
                                });
                    }
                });
    }

    Observable<byte[]> getPassword(final Observable<byte[]> pairing) {
        return pairing.filter(new Predicate<byte[]>() {
                    @Override
                    public boolean test(byte[] bytes) {
                        //  packet id 0xA0
                        return 0xFFFFFFA0 == bytes[0];
                    }
                }).map(new Function<byte[], byte[]>() {
                    @Override
                    public byte[] apply(byte[] bytes) {
                        // Drops the packet id byte: a 5-byte packet A0 x1 x2 x3 x4 yields the
                        // 4-byte password x1..x4.
                        return Arrays.copyOfRange(bytes, 1, bytes.length);
                    }
                }).doOnNext(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) {
                        // A new map holding only the password is passed for this MAC address on
                        // every password packet.
                        ConcurrentHashMap<String, Object> session = new ConcurrentHashMap<>();
                        session.put("password", bytes);
                        getBluetoothPeripheral().setSessionData(bluetoothDevice.getMacAddress(), session);
                    }
                }).doOnNext(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) {
                        BelnovelLog.i("Got Password");
                        BelnovelLog.d(bytes);
                    }
                });
    }

    @Override
    protected boolean isCorrectName(String name) {
        return super.isCorrectName(name) && name.startsWith("1");
    }

    @Override
    protected ControllerMode operation() {
        return ControllerMode.SCAN;
    }

    @Override
    Observable<Record> prepareRxDevice(final RxBleDevice device) {
        // autoConnect is false, so a direct connection is requested.
        return connectRxGatt(device, false)
                .flatMap(new Function<RxBleConnection, Observable<Record>>() {
                    @Override
                    public Observable<Record> apply(final RxBleConnection gatt) {
                        // The services result is discarded and replaced with the connection, so
                        // later steps only need discovery to have finished.
                        return discoverRxServices(device, gatt)
                                .map(new Function<RxBleDeviceServices, RxBleConnection>() {
                                    @Override
                                    public RxBleConnection apply(RxBleDeviceServices services) {
                                        return gatt;
                                    }
                                })
                                .flatMap(new Function<RxBleConnection, Observable<Record>>() {
                                    @Override
                                    public Observable<Record> apply(final RxBleConnection gatt) {
                                        return doPairing(device, gatt)
                                                .flatMap(new Function<byte[], Observable<byte[]>>() {
                                                    @Override
                                                    public Observable<byte[]> apply(byte[] bytes) {
                                                        return writeTime(device, gatt);
                                                    }
                                                })
                                                .flatMap(new Function<byte[], Observable<byte[]>>() {
                                                    @Override
                                                    public Observable<byte[]> apply(byte[] bytes) {
                                                        return writeDisconnect(device, gatt)
                                                                .doOnComplete(new Action() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Runs only when the disconnect write completes,
                                                                        // including when disconnectSubject cuts it short.
                                                                        triggerDisconnect();
                                                                    }
                                                                });
                                                    }
                                                })
                                                .flatMap(new Function<byte[], Observable<Record>>() {
                                                    @Override
                                                    public Observable<Record> apply(byte[] bytes) {
                                                        // Every step ends in an empty stream, so subscribers
                                                        // see completion but never a Record.
                                                        return Observable.empty();
                                                    }
                                                });
                                    }
                                })
                                .timeout(bluetoothPeripheral.getReadingTimeoutInterval(), TimeUnit.SECONDS);
                    }
                });
    }

    Observable<Observable<byte[]>> setupIndications(RxBleDevice device, RxBleConnection gatt) {
        // zip emits only after both registrations have emitted; the measurement stream is
        // subscribed, so its setup runs, but only the pairing stream is passed on.
        return Observable.zip(
                registerForPairing(device, gatt),
                registerForMeasurement(device, gatt),
                new BiFunction<Observable<byte[]>, Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(Observable<byte[]> pairingIndication, Observable<byte[]> measurementIndication) {
                        return pairingIndication;
                    }
                });
    }

    Observable<byte[]> writeAccountID(RxBleDevice device, RxBleConnection gatt) {
        //21 BA 43 DC 65
        byte[] accountId = new byte[]{33, -70, 67, -36, 101};
        // The 5 fixed bytes go to the same pairing write characteristic used for the verification
        // code and the disconnect command.
        return writeRxCharacteristic(device, gatt, BaseWelchAllynController.WELCH_ALLYN_PAIRING_CHARACTERISTIC_WRITE, accountId);
    }

    Observable<byte[]> writeDisconnect(RxBleDevice device, RxBleConnection gatt) {
        byte[] disconnect = new byte[]{(byte) BaseWelchAllynController.WELCH_ALLYN_COMMAND_DISCONNECT};
        return writeRxCharacteristic(device, gatt, BaseWelchAllynController.WELCH_ALLYN_PAIRING_CHARACTERISTIC_WRITE, disconnect)
                .takeUntil(disconnectSubject);
    }

    @Override
    Record parseRecord(byte[] bytes) {
        //  not supported
        return null;
    }
}
