/*
 * Reads from a device that reports over four notification channels and needs a pairing write
 * before its data is used. prepareRxDevice enables all four notifications together. Channel 1
 * carries only the pairing handshake: PAIRING_VALUE is written and each channel-1 reply must equal
 * CRYPTO_CHECK. Channel 4 supplies the measurement bytes, which are filtered with isValidBytes,
 * parsed, and filtered with isValidRecord. The first record that passes ends the connection.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.common.ByteUtil;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function4;
import io.reactivex.functions.Predicate;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * BLE Controller implementation for Choice MMed Devices
 */

abstract class RxChoiceMMedReadingController extends RxBleReadingController {

    /**
     * Each channel code is expanded into a full UUID through
     * CompatBluetoothUuid.getUUIDfrom16BitCode before use.
     */
    static final String channel1UUID = "";
    static final String channel2UUID = "";
    static final String channel3UUID = "";
    static final String channel4UUID = "";

    static final String WRITE_UUID = "";

    static byte[] PAIRING_VALUE = {};

    static byte[] CRYPTO_CHECK = ByteUtil.hexStringToByteArray("");

    protected RxChoiceMMedReadingController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
    }

    /**
     * Validates that the returned Crypto input is expected
     *
     * @param crypto value returned by the device
     * @return the same value if it matches the expected one
     */
    private byte[] checkCrypto(byte[] crypto) {
        // Any mismatch throws ChoiceMMedCryptoFailedException carrying the received bytes; inside
        // doPair the throw turns into an error on the stream.
        if (!Arrays.equals(CRYPTO_CHECK, crypto)) {
            throw new ChoiceMMedCryptoFailedException("Unexpected Crypto value", crypto);
        }
        return crypto;
    }


    /**
     * Takes an input of byte[]'s, and subscribes to a ble channel writing the MMed pairing code..
     *
     * @param checks Observable input from a Choice MMed device
     * @return the paired byte[] values if crypto is valid or error otherwise
     */
    private Observable<byte[]> doPair(final RxBleDevice rxBleDevice, final RxBleConnection rxBleConnection, Observable<byte[]> checks) {
        // zip pairs each channel-1 notification with a result of the pairing write and emits only
        // when both have arrived. The write's result is dropped, and the notification goes on to
        // checkCrypto.
        return Observable.zip(checks,
                writeRxCharacteristic(rxBleDevice, rxBleConnection, CompatBluetoothUuid.getUUIDfrom16BitCode(WRITE_UUID).toString(), PAIRING_VALUE),
                new BiFunction<byte[], byte[], byte[]>() {
                    @Override
                    public byte[] apply(byte[] bytes, byte[] bytes2) {
                        return bytes;
                    }
                }).map(new Function<byte[], byte[]>() {
            @Override
            public byte[] apply(byte[] bytes) {
                return checkCrypto(bytes);
            }
        });
    }

    @Override
    Observable<Record> prepareRxDevice(final RxBleDevice rxBleDevice) {
        return connectRxGatt(rxBleDevice, false)
                .flatMap(new Function<RxBleConnection, Observable<Record>>() {
                    @Override
                    public Observable<Record> apply(final RxBleConnection rxBleConnection) {
                        // Setup for the 4 channels that need to be pulled
                        final Observable<Observable<byte[]>> checks = Observable.zip(setupRxNotification(rxBleDevice, rxBleConnection, CompatBluetoothUuid.getUUIDfrom16BitCode(channel1UUID).toString()),
                                setupRxNotification(rxBleDevice, rxBleConnection, CompatBluetoothUuid.getUUIDfrom16BitCode(channel2UUID).toString()),
                                setupRxNotification(rxBleDevice, rxBleConnection, CompatBluetoothUuid.getUUIDfrom16BitCode(channel3UUID).toString()),
                                setupRxNotification(rxBleDevice, rxBleConnection, CompatBluetoothUuid.getUUIDfrom16BitCode(channel4UUID).toString()),
                                new Function4<Observable<byte[]>, Observable<byte[]>, Observable<byte[]>, Observable<byte[]>, Observable<byte[]>>() {

                                    @Override
                                    public Observable<byte[]> apply(Observable<byte[]> channel1, Observable<byte[]> channel2, Observable<byte[]> channel3, Observable<byte[]> channel4) {
                                        // Only channel 4's data reaches the caller. The pairing
                                        // stream's items are ignored, but its errors, such as a
                                        // crypto mismatch, fail the merged stream.
                                        return channel4.mergeWith(doPair(rxBleDevice, rxBleConnection, channel1).ignoreElements());
                                    }
                                });

                        // Ignore Notifications if they are not valid
                        return checks.flatMap(new Function<Observable<byte[]>, Observable<byte[]>>() {
                            @Override
                            public Observable<byte[]> apply(Observable<byte[]> byteObservable) {
                                return byteObservable;
                            }
                        }).filter(new Predicate<byte[]>() {
                            @Override
                            public boolean test(byte[] bytes) {
                                return isValidBytes(bytes);
                            }
                        }).map(new Function<byte[], Record>() {
                            @Override
                            public Record apply(byte[] bytes) {
                                return parseRecord(bytes);
                            }
                        }).filter(new Predicate<Record>() {
                            @Override
                            public boolean test(Record record) {
                                return isValidRecord(record);
                            }
                        }).timeout(bluetoothPeripheral.getReadingTimeoutInterval(), TimeUnit.SECONDS);
                    }
                }).take(1);
    }
}
