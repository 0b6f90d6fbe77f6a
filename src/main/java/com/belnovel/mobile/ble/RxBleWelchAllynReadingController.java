/*
 * Runs the reading handshake for this device family on an open connection. Once the measurement
 * indications and the pairing indication are both set up, it sends one verification code, built
 * from the session password and the device's random number, and waits 500 ms. It then reads
 * measurements while the time is written alongside. Readings stop after 2 seconds without data or
 * when disconnectSubject emits. Each remaining packet is checked, parsed by the subclass's
 * parseRecord and checked again, all under an overall timeout.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

abstract class RxBleWelchAllynReadingController extends RxBleWelchAllynController {


    RxBleWelchAllynReadingController(RxBleDevice rxBleDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(rxBleDevice, bluetoothPeripheral);
    }

    Observable<byte[]> getPasswordFromSession(RxBleDevice rxBleDevice) {

        //There are rare times when the session data may not be set when calling this method
        byte[] password = BaseWelchAllynController.getPasswordFromSessionData(bluetoothPeripheral, rxBleDevice);
        // The password is fetched when this method is called, not when the stream is subscribed,
        // and it is emitted as a single item.
        return Observable.just(password).doOnNext(new Consumer<byte[]>() {
            @Override
            public void accept(byte[] bytes) {
                BelnovelLog.i("Password from session");
                if (bytes != null) {
                    BelnovelLog.d(bytes);
                }
            }
        });
    }

    Observable<Record> handleConnection(final RxBleDevice rxBleDevice, final RxBleConnection connection) {
        // zip waits until both setup streams have emitted, then pairs the first measurement stream
        // with the first pairing stream.
        return Observable.zip(setupIndications(rxBleDevice, connection),
                registerForPairing(rxBleDevice, connection),
                new BiFunction<Observable<byte[]>, Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(Observable<byte[]> measurement, Observable<byte[]> pairObservable) {

                        return
                                sendVerification(rxBleDevice, connection, pairObservable)
                                        .delay(500L, TimeUnit.MILLISECONDS)
                                        .onErrorResumeNext(new Function<Throwable, Observable<? extends byte[]>>() {
                                            @Override
                                            public Observable<? extends byte[]> apply(Throwable throwable) {
                                                // A disconnect during verification is reported as
                                                // the verification-failed exception, and other
                                                // errors pass through unchanged.
                                                if (throwable instanceof BleDisconnectedException) {
                                                    return Observable.error(new WelchAllynVerificationFailedException());
                                                }
                                                return Observable.error(throwable);
                                            }
                                        })
                                        .flatMap(new Function<byte[], Observable<byte[]>>() {
                                            @Override
                                            public Observable<byte[]> apply(byte[] bytes) {
                                                // The time write runs alongside the measurements.
                                                // Its output is ignored, but any error it raises
                                                // still ends the merged stream.
                                                return measurement.mergeWith(writeTime(rxBleDevice, connection).ignoreElements());
                                            }
                                        });

                    }
                })
                .onErrorResumeNext(new Function<Throwable, Observable<? extends Observable<byte[]>>>() {
                    @Override
                    public Observable<? extends Observable<byte[]>> apply(Throwable throwable) {
                        // This handler sees only errors from the two setup streams, and a
                        // disconnect there ends the flow with no records. Errors inside the
                        // combined inner streams surface later, at the flatMap below, and still
                        // reach the subscriber.
                        if (throwable instanceof BleDisconnectedException) {
                            return Observable.empty();
                        }
                        return Observable.error(throwable);
                    }
                })
                .flatMap(new Function<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(Observable<byte[]> measurement) {
                        // The 2-second window opens only after each reading, not before the first
                        // one. If no further reading arrives in time, the stream switches to the
                        // empty fallback and completes, and the timer's completion asks for a
                        // disconnect.
                        return measurement
                                .timeout(new Function<byte[], Observable<Long>>() {
                                    @Override
                                    public Observable<Long> apply(byte[] bytes) {
                                        return Observable.timer(2, TimeUnit.SECONDS)
                                                .doOnComplete(new Action() {
                                                    @Override
                                                    public void run() {
                                                        BelnovelLog.i("Did not receive readings for more than 2 seconds");
                                                        triggerDisconnect();
                                                    }
                                                });
                                    }
                                }, Observable.<byte[]>empty());
                    }
                })
                .takeUntil(disconnectSubject)
                .filter(new Predicate<byte[]>() {
                    @Override
                    public boolean test(byte[] bytes) {
                        return isValidBytes(bytes);
                    }
                })
                .map(new Function<byte[], Record>() {
                    @Override
                    public Record apply(byte[] bytes) {
                        return parseRecord(bytes);
                    }
                })
                .filter(new Predicate<Record>() {
                    @Override
                    public boolean test(Record record) {
                        return isValidRecord(record);
                    }
                })
                .timeout(bluetoothPeripheral.getReadingTimeoutInterval(), TimeUnit.SECONDS);

    }

    @Override
    protected BluetoothController.ControllerMode operation() {
        return BluetoothController.ControllerMode.READ;
    }

    abstract Observable<Observable<byte[]>> setupIndications(RxBleDevice device, RxBleConnection connection);

    /**
     * The password stream holds one item, so zip pairs it with the first random number only and
     * completes. This means exactly one verification code is written for each subscription.
     */
    protected Observable<byte[]> sendVerification(final RxBleDevice rxBleDevice, final RxBleConnection connection, Observable<byte[]> verificationObservable) {
        return Observable
                .zip(getPasswordFromSession(rxBleDevice),
                        getRandomNumber(verificationObservable),
                        new BiFunction<byte[], byte[], byte[]>() {
                            @Override
                            public byte[] apply(byte[] password, byte[] number) {
                                return createVerificationCode(password, number);
                            }
                        })
                .flatMap(new Function<byte[], Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(byte[] bytes) {
                        return writeRxCharacteristic(rxBleDevice, connection, BaseWelchAllynController.WELCH_ALLYN_PAIRING_CHARACTERISTIC_WRITE, bytes);
                    }
                });
    }


}
