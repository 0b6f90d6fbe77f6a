/*
 * Connects to a BLE device and turns its data into a stream of Record objects, which is collected
 * and handed to the base class as one list. performOperation checks BLE feature access, then
 * subscribes on the io scheduler to prepareRxDevice. prepareRxDevice connects GATT, runs
 * handleConnection on each connection and stops when disconnectSubject emits. The default
 * handleConnection discovers services, finds the peripheral's characteristic, runs its action,
 * drops empty payloads, parses each one with the subclass's parseRecord and skips nulls. It fails
 * with a timeout after the peripheral's reading interval in seconds. Subclasses supply parseRecord
 * or override handleConnection entirely.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.belnovel.mobile.auth.PackageAccess;
import com.belnovel.mobile.auth.PackageAccessException;
import com.belnovel.mobile.record.Record;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

abstract class RxBleController extends BluetoothController {

    protected RxBleController( RxBleDevice device, @NonNull BluetoothPeripheral peripheral ) {
        super( device, peripheral);
    }

    protected Observable<Record> handleConnection(final RxBleConnection connection) {
        return discoverRxServices( bluetoothDevice, connection ).flatMap(new Function<RxBleDeviceServices, Observable<BluetoothGattCharacteristic>>() {
            @Override public Observable<BluetoothGattCharacteristic> apply(final RxBleDeviceServices services) {
                // The discovered services are not used here; discovery only has to finish before
                // the characteristic lookup runs.
                return findRxCharacteristic( connection, bluetoothPeripheral.getCharacteristic() );
            }
        }).flatMap(new Function<BluetoothGattCharacteristic, Observable<byte[]>>() {
            @Override public Observable<byte[]> apply(final BluetoothGattCharacteristic characteristic) {
                return doRxCharacteristicAction( bluetoothDevice, connection, characteristic );
            }
        }).filter(new Predicate<byte[]>() {
            @Override public boolean test(@NonNull final byte[] bytes) {
                // Empty payloads are dropped before parseRecord is called, so subclasses never
                // parse a null or zero-length array.
                return isValidBytes( bytes );
            }
        }).flatMapMaybe(new Function<byte[], Maybe<Record>>(){
            @Override public Maybe<Record> apply(@NonNull final byte[] bytes ) {
                Record record = parseRecord( bytes );
                return record != null ? Maybe.just( record ) : Maybe.<Record>empty();
            }
        }).filter(new Predicate<Record>() {
            // A payload that parseRecord returns null for is skipped above instead of failing the
            // stream.
            @Override public boolean test(@NonNull final Record record) {
                return isValidRecord( record );
            }
        }).timeout( bluetoothPeripheral.getReadingTimeoutInterval().intValue(), TimeUnit.SECONDS );
    }

    /**
     * Returns false for null and for zero-length arrays.
     */
    Boolean isValidBytes(byte[] bytes) {
        return bytes != null && bytes.length > 0;
    }

    Boolean isValidRecord(Record record) {
        return record != null;
    }

    abstract Record parseRecord( @NonNull final byte[] recordBytes );

    @Override
    public void performOperation() throws PackageAccessException {
        // Access is checked before anything is subscribed, so no connection is attempted without
        // the BLE feature.
        if(!PackageAccess.hasAccess(PackageAccess.Feature.BLE)) {
            PackageAccess.throwAccessException(PackageAccess.Feature.BLE);
        }

        // retry resubscribes to prepareRxDevice after an error, up to
        // numberOfGattConnectRetriesAllowed more times, so the connection is attempted again.
        // toList means handleSuccess runs once, after completion, with every record. An error that
        // remains after the retries goes to handleThrowable instead.
        clientSubscriptions.add(prepareRxDevice( bluetoothDevice )
                .retry(numberOfGattConnectRetriesAllowed)
                .subscribeOn( Schedulers.io() )
                .toList()
                .subscribe(new Consumer<List<Record>>() {
                    @Override public void accept(final List<Record> recordList) throws Exception {
                        handleSuccess( getBluetoothPeripheral(), Collections.unmodifiableList( recordList ) );
                    }
                }, new Consumer<Throwable>() {
                    @Override public void accept(final Throwable throwable) throws Exception {
                        handleThrowable( throwable );
                    }
                }));
    }

    /**
     * Completing on disconnectSubject is what lets toList in performOperation deliver its list.
     */
    Observable<Record> prepareRxDevice(final RxBleDevice rxDevice) {
        return connectRxGatt( rxDevice, false )
                .flatMap(new Function<RxBleConnection, Observable<Record>>() {
                    @Override public Observable<Record> apply(@NonNull final RxBleConnection connection) {
                        return handleConnection( connection );
                    }
                })
                .takeUntil( disconnectSubject ); // stop emitting once disconnectSubject receives a value
    }

}
