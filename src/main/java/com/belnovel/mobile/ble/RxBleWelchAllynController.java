/*
 * Shared base for this family of devices: it sets up indications on the measurement and pairing
 * characteristics, picks the random number out of pairing packets and builds the verification code
 * from it. It also writes the current time offset to the pairing write characteristic. The
 * handshake that uses these pieces, in order, is in the reading subclass.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.NotificationSetupMode;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.common.BelnovelLog;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.Arrays;
import java.util.UUID;

abstract class RxBleWelchAllynController extends RxBleController {


    RxBleWelchAllynController(RxBleDevice rxBleDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(rxBleDevice, bluetoothPeripheral);
        // Sets the inherited delay field to 200 ms for these devices.
        this.delayBeforeCallingDiscoverSevicesInMs = 200;
    }

    // verification code: 0x20 followed by the password bytes XOR the random number bytes
    protected byte[] createVerificationCode(byte[] password, byte[] number) {
        // Only the first four bytes of each array are read, and a shorter array throws
        // ArrayIndexOutOfBoundsException. For example, password byte 0x0F XOR number byte 0xF0
        // gives 0xFF.
        return new byte[]{
                (byte) BaseWelchAllynController.WELCH_ALLYN_COMMAND_VERIFY,
                (byte) (password[0] ^ number[0]),
                (byte) (password[1] ^ number[1]),
                (byte) (password[2] ^ number[2]),
                (byte) (password[3] ^ number[3])
        };
    }

    /**
     * Keeps only packets whose first byte is -95 and strips that byte. For example, the frame
     * [-95, a, b, c, d] yields [a, b, c, d], which is the number that is XORed with the password.
     */
    protected Observable<byte[]> getRandomNumber(Observable<byte[]> source) {
        return source
                .filter(new Predicate<byte[]>() {
                    @Override
                    public boolean test(byte[] bytes) {
                        return -95 == bytes[0];
                    }
                })
                .map(new Function<byte[], byte[]>() {
                    @Override
                    public byte[] apply(byte[] bytes) {
                        return Arrays.copyOfRange(bytes, 1, bytes.length);
                    }
                })
                .doOnNext(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) {
                        BelnovelLog.i("Got random number");
                        BelnovelLog.d(bytes);
                    }
                });
    }

    protected Observable<Observable<byte[]>> registerForMeasurement(RxBleDevice rxBleDevice, RxBleConnection connection) {
        return setupRxIndication(rxBleDevice, connection, bluetoothPeripheral.getCharacteristic().toString());
    }

    /**
     * The random number used for verification arrives on this pairing read characteristic.
     */
    protected Observable<Observable<byte[]>> registerForPairing(RxBleDevice rxBleDevice, RxBleConnection connection) {
        return setupRxIndicationRaceCondition(rxBleDevice, connection, BaseWelchAllynController.WELCH_ALLYN_PAIRING_CHARACTERISTIC_READ);
    }

    /**
     * Looks up the characteristic by UUID on the connection, then delegates to the overload that
     * takes a characteristic.
     */
    Observable<Observable<byte[]>> setupRxIndicationRaceCondition(final RxBleDevice rxBleDevice, final RxBleConnection connection, String characteristic) {
        return findRxCharacteristic(connection, UUID.fromString(characteristic))
                .flatMap(new Function<BluetoothGattCharacteristic, Observable<Observable<byte[]>>>() {
                    @Override
                    public Observable<Observable<byte[]>> apply(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
                        return setupRxIndicationRaceCondition(rxBleDevice, connection, bluetoothGattCharacteristic);
                    }
                });
    }

    /**
     * Writes the bytes from getTimeOffset to the same pairing write characteristic that receives
     * the verification code.
     */
    protected Observable<byte[]> writeTime(final RxBleDevice rxBleDevice, final RxBleConnection connection) {
        return writeRxCharacteristic(rxBleDevice, connection, BaseWelchAllynController.WELCH_ALLYN_PAIRING_CHARACTERISTIC_WRITE, BaseWelchAllynController.getTimeOffset());
    }

    /**
     * Enables the indication in QUICK_SETUP mode, and wraps each inner byte stream it emits with
     * getNotificationFromObservable before handing it on.
     */
    Observable<Observable<byte[]>> setupRxIndicationRaceCondition(final RxBleDevice rxBleDevice, final RxBleConnection connection, final BluetoothGattCharacteristic characteristic) {
        return connection.setupIndication(characteristic, NotificationSetupMode.QUICK_SETUP)
                .doOnNext(new Consumer<Observable<byte[]>>() {
                    @Override
                    public void accept(Observable<byte[]> observable) throws Exception {
                        BelnovelLog.i("Set up indications for %s", characteristic.getUuid());
                    }
                })
                .map(new Function<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(final Observable<byte[]> trigger) {
                        return getNotificationFromObservable(rxBleDevice, connection, characteristic, trigger);
                    }
                });
    }

}
