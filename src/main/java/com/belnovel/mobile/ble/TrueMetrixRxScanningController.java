/*
 * Prepares a device by bonding, connecting, and enabling notifications on a custom characteristic,
 * then writing a configuration command followed by the current date and time. After the first
 * notification arrives together with the completed time write, the chain completes without
 * emitting any Record and triggers a disconnect.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.util.Calendar;
import java.util.GregorianCalendar;

class TrueMetrixRxScanningController extends RxBleScanningController {
    /**
     * Bytes written as the first configuration command, {0x0B, 0x01}.
     */
    private static final int CONFIGURATION_REQUEST_OPERATOR = 0x0B;
    private static final int SET_DATE_TIME_OPERAND = 0x01;
    /**
     * First byte of the date/time packet built in configureTimeInCharacteristic.
     */
    private static final int DATE_TIME_OPCODE = 0x07;

    protected static final String TRUE_METRIX_CUSTOM_SERVICE = "00A215BD-9B02-4E5A-9A65-98F1095F4755";
    protected static final String TRUE_METRIX_CUSTOM_CHARACTERISTIC = "448AF2D8-36A2-42A1-86B5-F51207C36760";

    protected TrueMetrixRxScanningController(RxBleDevice device, BluetoothPeripheral peripheral) {
        super(device, peripheral);
    }

    /**
     * The time packet is written only when the first write emits, so the two writes reach the
     * characteristic in order; the result comes from the second write.
     */
    private Observable<byte[]> configureAndWriteTime(final RxBleDevice device, final RxBleConnection connection) {
        byte[] initialConfiguration = { (byte)CONFIGURATION_REQUEST_OPERATOR, (byte)SET_DATE_TIME_OPERAND };
        return writeRxCharacteristic(device, connection, TRUE_METRIX_CUSTOM_CHARACTERISTIC, initialConfiguration)
                .flatMap(new Function<byte[], Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(byte[] bytes) {
                        return writeRxCharacteristic(device, connection, TRUE_METRIX_CUSTOM_CHARACTERISTIC, configureTimeInCharacteristic());
                    }
                });
    }

    /**
     * Builds a seven-byte packet from the default-zone clock: the opcode, then year modulo 100,
     * month, day, 24-hour hour, minute and second, one byte each; a zero-based January (0) is sent
     * as 1.
     */
    private byte[] configureTimeInCharacteristic() {
        GregorianCalendar date = new GregorianCalendar();
        return new byte[] {
                (byte)DATE_TIME_OPCODE,
                (byte)(date.get(Calendar.YEAR) % 100),
                (byte)(date.get(Calendar.MONTH) + 1), // 0-based
                (byte)date.get(Calendar.DAY_OF_MONTH),
                (byte)date.get(Calendar.HOUR_OF_DAY),
                (byte)date.get(Calendar.MINUTE),
                (byte)date.get(Calendar.SECOND)
        };
    }

    /**
     * Notification setup is subscribed before the writes begin, so a reply to them is not missed.
     */
    private Observable<byte[]> writeTime(final RxBleDevice device, final RxBleConnection connection) {
        return setupRxNotification(device, connection, TRUE_METRIX_CUSTOM_CHARACTERISTIC)
                .flatMap(new Function<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(Observable<byte[]> notification) {
                        // zip waits for both the first notification and the completed time write,
                        // then keeps only the notification bytes.
                        return Observable.zip(notification, configureAndWriteTime(device, connection), new BiFunction<byte[], byte[], byte[]>() {
                            @Override
                            public byte[] apply(byte[] notificationResult, byte[] writeResult) {
                                return notificationResult;
                            }
                        });
                    }
                })
                .take(1);
    }

    @Override
    Observable<Record> prepareRxDevice(final RxBleDevice device) {
        return createRxBond(device)
                .flatMap(new Function<RxBleDevice, Observable<RxBleConnection>>() {
                    @Override
                    public Observable<RxBleConnection> apply(RxBleDevice device) {
                        // The false argument is passed unchanged to connectRxGatt.
                        return connectRxGatt(device, false);
                    }
                })
                .flatMap(new Function<RxBleConnection, Observable<Record>>() {
                    @Override
                    public Observable<Record> apply(final RxBleConnection connection) {
                        return TrueMetrixRxScanningController.this.writeTime(device, connection)
                                .flatMap(new Function<byte[], Observable<Record>>() {
                                    @Override
                                    public Observable<Record> apply(byte[] bytes) {
                                        // The device's reply is discarded, so this preparation
                                        // step never emits records and only completes.
                                        return Observable.empty();
                                    }
                                })
                                .doOnComplete(new Action() {
                                    @Override
                                    public void run() {
                                        // Runs only after a successful completion, so the device
                                        // is disconnected once the time write has been confirmed.
                                        triggerDisconnect();
                                    }
                                });
                    }
                });
    }
}
