/*
 * Reads glucose readings from a BLE meter through Record Access Control Point commands and turns
 * them into Diabetes records. Each command subscribes to the 2A18 and 2A34 notifications and the
 * RACP indication, then writes the command. Measurements and contexts are collected by sequence
 * number until the RACP indication answers, then joined into sorted readings. handleConnection
 * asks for the latest record, then for records starting 19 sequence numbers below it, and combines
 * each reading with the device information into a record. It triggers a disconnect when done.
 * parseRecord returns null because the overridden handleConnection builds records directly.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.ble.BLEStandard.Glucose;
import com.belnovel.mobile.record.Diabetes;
import com.belnovel.mobile.record.Record;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.functions.Predicate;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class RxBleGlucoseReadingController extends RxBleReadingController {

    /**
     * The 16-bit code 2A52 is expanded to a full UUID string. The indication setup and the command
     * writes both use it, so they target the same characteristic.
     */
    static final String RACP_UUID = CompatBluetoothUuid.getUUIDfrom16BitCode("2A52").toString();

    RxBleGlucoseReadingController( RxBleDevice device, @NonNull BluetoothPeripheral peripheral ) {
        super( device, peripheral );
        // These override the base-class settings for this device.
        // numberOfGattConnectRetriesAllowed = 2 lets performOperation's retry resubscribe twice
        // after a failure.
        delayBeforeCallingDiscoverSevicesInMs = 300;
        delayBeforeCallingConnectGatt = 200;
        numberOfGattConnectRetriesAllowed = 2;
    }

    /**
     * Builds one reading per measurement and pairs it with the context of the same sequence
     * number. A measurement without a context gets null from the lookup, and contexts with no
     * matching measurement are dropped. Order follows the map's iteration, which is why
     * sendCommand sorts the result afterwards.
     */
    private List<Glucose.GlucoseReading> generateGlucoseReadings(Map<Integer, Glucose.Measurement> measurementMap, Map<Integer, Glucose.MeasurementContext> measurementContextMap) {
        List<Glucose.GlucoseReading> glucoseReadings = new ArrayList<>();
        for(Glucose.Measurement measurement : measurementMap.values() ) {
            // Both maps are keyed by sequenceNumber in setupReadings, so this lookup matches a
            // context to its measurement.
            Glucose.MeasurementContext context = measurementContextMap.get( measurement.sequenceNumber );
            glucoseReadings.add( new Glucose.GlucoseReading( measurement, context ) );
        }
        return glucoseReadings;
    }

    private Observable<Glucose.Measurement> getMeasurement(Observable<byte[]> bytesObservable) {
        return bytesObservable.map(new Function<byte[], Glucose.Measurement>() {
            @Override
            public Glucose.Measurement apply(byte[] bytes) {
                // A new object is created for each payload and filled in place by parse, so
                // emitted measurements never share state.
                Glucose.Measurement measurement = new Glucose.Measurement();
                Glucose.Measurement.parse( bytes, measurement );
                return measurement;
            }
        });
    }

    private Observable<Glucose.MeasurementContext> getMeasurementContext(Observable<byte[]> bytesObservable) {
        return bytesObservable.map(new Function<byte[], Glucose.MeasurementContext>() {
            @Override public Glucose.MeasurementContext apply(byte[] bytes) {
                // Same pattern as getMeasurement: one fresh context per notification payload,
                // filled by parse.
                Glucose.MeasurementContext measurementContext = new Glucose.MeasurementContext();
                Glucose.MeasurementContext.parse(bytes, measurementContext);
                return measurementContext;
            }
        });
    }

    /**
     * Writes the given RACP command and returns the glucose readings received until the RACP
     * response arrives, sorted.
     */
    private Single<List<Glucose.GlucoseReading>> sendCommand( final RxBleDevice rxBleDevice, final RxBleConnection connection, final byte[] command ) {
        // setupReadings emits a collecting Single only after all three notifications and
        // indications are set up. The command is written only inside this step, after that setup.
        // zip sorts the collected readings once both the collection and the write have produced a
        // value. The write's bytes are ignored, and firstOrError keeps only the first list.
        return setupReadings( rxBleDevice, connection ).flatMapSingle(new Function<Single<List<Glucose.GlucoseReading>>, SingleSource<List<Glucose.GlucoseReading>>>() {
            @Override public SingleSource<List<Glucose.GlucoseReading>> apply(final Single<List<Glucose.GlucoseReading>> listSingle) throws Exception {
                return Single.zip(listSingle, writeCommand( rxBleDevice, connection, command ), new BiFunction<List<Glucose.GlucoseReading>, byte[], List<Glucose.GlucoseReading>>() {
                    @Override public List<Glucose.GlucoseReading> apply(final List<Glucose.GlucoseReading> glucoseReadings, final byte[] bytes) throws Exception {
                        Collections.sort( glucoseReadings, new Glucose.GlucoseReadingComparator() );
                        return glucoseReadings;
                    }
                });
            }
        }).firstOrError();
    }

    /**
     * The empty fallback still emits one observable, so combineLatest in setupReadings can fire.
     * In that case the context map stays empty and every reading gets a null context.
     */
    private Observable<Observable<Glucose.MeasurementContext>> setupContext(RxBleDevice rxBleDevice, RxBleConnection rxBleConnection) {
        // falls back to an empty context observable if the 2A34 notification can't be set up
        return setupRxNotification( rxBleDevice, rxBleConnection, CompatBluetoothUuid.getUUIDfrom16BitCode("2A34").toString() )
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends Observable<byte[]>>>() {
                    @Override public ObservableSource<? extends Observable<byte[]>> apply(final Throwable throwable) throws Exception {
                        return Observable.just( Observable.<byte[]>empty() );
                    }
                }).map(new Function<Observable<byte[]>, Observable<Glucose.MeasurementContext>>() {
                    @Override public Observable<Glucose.MeasurementContext> apply(Observable<byte[]> bytesObservable) throws Exception {
                        return getMeasurementContext( bytesObservable );
                    }
                });
    }

    private Observable<Observable<Glucose.Measurement>> setupMeasurement(RxBleDevice rxBleDevice, RxBleConnection rxBleConnection) {
        // Unlike the context, there is no fallback here: if the 2A18 setup fails, setupReadings
        // fails and so does the command.
        return setupRxNotification( rxBleDevice, rxBleConnection, CompatBluetoothUuid.getUUIDfrom16BitCode("2A18").toString() )
                .map(new Function<Observable<byte[]>, Observable<Glucose.Measurement>>() {
                    @Override public Observable<Glucose.Measurement> apply(Observable<byte[]> bytesObservable) throws Exception {
                        return getMeasurement( bytesObservable );
                    }
                });
    }

    /**
     * Setup a indication listener for the RACP. Responses with an error code are turned into
     * a RACPException.
     */
    private Observable<Observable<byte[]>> setupRacpIndication(final RxBleDevice rxBleDevice, final RxBleConnection rxBleConnection) {
        return setupRxIndication( rxBleDevice, rxBleConnection, RACP_UUID )
                .map(new Function<Observable<byte[]>, Observable<byte[]>>() {
                    @Override public Observable<byte[]> apply(Observable<byte[]> indicationObservable) throws Exception {
                        return indicationObservable.map(new Function<byte[], byte[]>() {
                            @Override public byte[] apply(byte[] bytes) {
                                // The fourth byte of each indication decides the outcome. Values 1
                                // and 6 pass through unchanged, and that emission ends the
                                // collection in setupReadings. Every other value throws and errors
                                // the stream; for example, bytes[3] == 5 raises RACPException
                                // "Invalid Operand". A payload shorter than four bytes fails on
                                // the index itself.
                                switch ( bytes[3] ) {
                                    case 1:
                                        return bytes;
                                    case 7:
                                        throw new RACPException("Abort unsuccessful", bytes);
                                    case 5:
                                        throw new RACPException("Invalid Operand", bytes);
                                    case 3:
                                        throw new RACPException("Invalid operator", bytes);
                                    case 6:
                                        return bytes;
                                    case 2:
                                        throw new RACPException("Op Code not supported", bytes);
                                    case 4:
                                        throw new RACPException("Operator not supported", bytes);
                                    case 9:
                                        throw new RACPException("Operand not supported", bytes);
                                    case 8:
                                        throw new RACPException("Procedure not completed", bytes);
                                    default:
                                        throw new RACPException("Unknown Exception", bytes);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * This subscribes to the three notification / indication and processes them. This will return
     * an Observable of Single<List<Glucose.GlucoseReading>>, each collecting the readings until
     * the RACP indication emits.
     */
    private Observable<Single<List<Glucose.GlucoseReading>>> setupReadings(final RxBleDevice rxBleDevice, RxBleConnection rxBleConnection) {
        // combineLatest emits only after each setup observable has emitted at least once. A later
        // re-emission would produce another Single, but sendCommand uses only the first.
        return Observable.combineLatest( // wait until all three observables are setup
                 setupMeasurement( rxBleDevice, rxBleConnection )           // level 1, 2A18 notification
                ,setupContext(rxBleDevice, rxBleConnection)                 // level 2, 2A34 notification
                ,setupRacpIndication( rxBleDevice, rxBleConnection )        // level 3, 2A52 indication
                ,new Function3<Observable<Glucose.Measurement>, Observable<Glucose.MeasurementContext>, Observable<byte[]>, Single<List<Glucose.GlucoseReading>>>() {
                    @Override
                    public Single<List<Glucose.GlucoseReading>> apply(Observable<Glucose.Measurement> measurementObservable,
                                                                  Observable<Glucose.MeasurementContext> contextObservable,
                                                                  Observable<byte[]> racpObservable) {
                        // Both streams stop at the first RACP emission. toMap keys by sequence
                        // number, so a repeated sequence number keeps only the last item. zip
                        // waits for both maps before building the readings.
                        return Single.zip(
                             measurementObservable.takeUntil( racpObservable )
                                    .toMap(new Function<Glucose.Measurement, Integer>() {
                                        @Override public Integer apply(final Glucose.Measurement measurement) {
                                            return measurement.sequenceNumber;
                                        }
                                    })

                            ,contextObservable.takeUntil( racpObservable )
                                    .toMap(new Function<Glucose.MeasurementContext, Integer>() {
                                        @Override public Integer apply(final Glucose.MeasurementContext measurementContext) {
                                            return measurementContext.sequenceNumber;
                                        }
                                    })

                            ,new BiFunction<Map<Integer, Glucose.Measurement>, Map<Integer, Glucose.MeasurementContext>, List<Glucose.GlucoseReading>>() {
                                @Override public List<Glucose.GlucoseReading> apply(final Map<Integer, Glucose.Measurement> measurementMap, final Map<Integer, Glucose.MeasurementContext> measurementContextMap) {
                                    return generateGlucoseReadings( measurementMap, measurementContextMap );
                                }
                            });
                    }
                });
    }

    private Single<byte[]> writeCommand( final RxBleDevice rxBleDevice, RxBleConnection rxBleConnection, byte[] command ) {
        // The write observable is cut to its first emission so that it can be zipped as a Single
        // in sendCommand.
        return writeRxCharacteristic( rxBleDevice, rxBleConnection, RACP_UUID, command ).firstOrError();
    }

    /**
     * This gets up to the last 20 readings, starting 19 sequence numbers below the latest record.
     * The readings are ordered.
     */
    Observable<Glucose.GlucoseReading> getLast20Readings(final RxBleDevice device, final RxBleConnection connection) {
        // latestRecord gives the newest reading, then records from max(seq - 19, 0) onwards are
        // requested. For example, latest seq 57 requests from 38, which covers 20 readings, and
        // latest seq 5 requests from 0. If no latest reading comes back, an empty list is emitted,
        // so the Observable completes with no readings.
        return latestRecord( device, connection ).flatMap(new Function<Glucose.GlucoseReading, MaybeSource<? extends List<Glucose.GlucoseReading>>>() {
            @Override
            public MaybeSource<List<Glucose.GlucoseReading>> apply(final Glucose.GlucoseReading glucoseReading) {
                return recordsGreaterThan(device, connection, Math.max(glucoseReading.sequenceNumber - 19, 0))
                        .flatMap(new Function<List<Glucose.GlucoseReading>, SingleSource<List<Glucose.GlucoseReading>>>() {
                            @Override
                            public SingleSource<List<Glucose.GlucoseReading>> apply(List<Glucose.GlucoseReading> glucoseReadings) throws Exception {
                                if (glucoseReadings.size() > 0) {
                                    return Single.just(glucoseReadings);
                                } else {
                                    // nothing returned, request again starting from sequence number 1
                                    return recordsGreaterThan(device, connection, 1);
                                }
                            }
                        })
                        .toMaybe();
            }
        }).switchIfEmpty(Single.just(Collections.<Glucose.GlucoseReading>emptyList())).toObservable().flatMap(new Function<List<Glucose.GlucoseReading>, Observable<Glucose.GlucoseReading>>() {
            @Override
            public Observable<Glucose.GlucoseReading> apply(List<Glucose.GlucoseReading> glucoseReadings) throws Exception {
                // Each list is flattened into single readings, so the combineLatest in
                // handleConnection sees them one by one in sorted order.
                return Observable.fromIterable( glucoseReadings );
            }
        });
    }

    Single<Integer> getNumberOfRecords(final RxBleDevice device, final RxBleConnection connection) {
        // The count command is merged into the indication stream, so it is written only once the
        // indication is set up. ignoreElement means the write adds no items, only a possible
        // error. Only payloads whose first byte is 5 are kept, and take(1) reads the count from
        // the first one.
        return setupRxIndication( device, connection, RACP_UUID )
                .flatMap(new Function<Observable<byte[]>, Observable<byte[]>>() {
                    @Override public Observable<byte[]> apply( final Observable<byte[]> indicationObservable ) {
                        return indicationObservable.mergeWith( writeCommand( device, connection, Glucose.RecordAccessControlPoint.getNumberOfStoredRecords()).ignoreElement() ).filter(new Predicate<byte[]>() {
                            @Override public boolean test( final byte[] bytes ) {
                                return bytes[0] == 5;
                            }
                        });
                    }
                })
                .map(new Function<byte[], Integer>() {
                    @Override public Integer apply(final byte[] numberStored) {
                        // The count is read from the payload as a FORMAT_UINT16 at offset 2, then
                        // truncated to an int.
                        return BLEStandard.Util.readBigDecimalFromCharacteristic(numberStored,BluetoothGattCharacteristic.FORMAT_UINT16,2).intValue();
                    }
                }).take(1).firstOrError();
    }

    @Override
    protected Observable<Record> handleConnection(RxBleConnection connection) {
        // combineLatest pairs the one device-info map with each reading, so one record is emitted
        // per reading. If device info never arrives, no record is emitted.
        return Observable.combineLatest(
                 readDeviceInfo( bluetoothDevice, connection ).toObservable()
                ,getLast20Readings( bluetoothDevice, connection )
                ,new BiFunction<Map<String, String>, Glucose.GlucoseReading, Record>() {
                    @Override public Record apply(final Map<String, String> deviceInfo, final Glucose.GlucoseReading glucoseReading) {
                        Diabetes record = glucoseReading.toRecord( bluetoothPeripheral );
                        String serialNumber = deviceInfo.get("2A25");
                        try {
                            // The activity id joins the serial number and sequence number with a
                            // hyphen, for example "ABC-12". A missing serial gives "null-12"
                            // through String.format. The MAC-based id is hashed here and stored as
                            // a one-element array under deprecated_activity_ids.
                            record.setHashedActivityId( String.format( "%s-%s", serialNumber, glucoseReading.sequenceNumber ) );
                            record.getExtras().put("deprecated_activity_ids", new String[]{Record.getHashedString( String.format( "%s-%s", bluetoothDevice.getMacAddress(), glucoseReading.sequenceNumber ) )});

                            // Peripheral IDs of 1000 and above also take their source peripheral
                            // and original source from the 2A24 and 2A29 entries. They also get
                            // name, serial and firmware extras, with missing values stored as
                            // empty strings.
                            if( bluetoothPeripheral.getPeripheralID() >= 1000 ) {
                                record.setSourcePeripheral( deviceInfo.get( "2A24" ) );
                                record.setOriginalSource( deviceInfo.get("2A29") );

                                // device information in extras
                                record.getExtras().put( "advertised_name", Objects.toString( bluetoothDevice.getName(), "" ) );
                                record.getExtras().put( "serial_number", Objects.toString( serialNumber, "" ) );
                                record.getExtras().put( "firmware_version", Objects.toString( deviceInfo.get("2A26"), "" ) );
                            }

                        } catch (NoSuchAlgorithmException e) {
                            // A hashing failure is only logged. The record is still returned with
                            // whatever was set before the failure.
                            BelnovelLog.w( e.getMessage() );
                        }
                        return record;
                    }
                }


        ).doOnComplete(new Action() {
            @Override public void run() throws Exception {
                // Runs once both combined sources complete, that is, after the last reading has
                // been turned into a record.
                triggerDisconnect();
            }
        });
    }

    Maybe<Glucose.GlucoseReading> latestRecord( final RxBleDevice device, final RxBleConnection connection ) {
        // sendCommand has already sorted the readings, and only the first becomes the result. An
        // empty list makes the Maybe complete empty, which getLast20Readings turns into an empty
        // list.
        return sendCommand( device, connection, Glucose.RecordAccessControlPoint.getLatestRecordCommand() ).flatMapMaybe(new Function<List<Glucose.GlucoseReading>, MaybeSource<? extends Glucose.GlucoseReading>>() {
            @Override
            public MaybeSource<? extends Glucose.GlucoseReading> apply(List<Glucose.GlucoseReading> glucoseReadings) throws Exception {
                return Observable.fromIterable( glucoseReadings ).firstElement();
            }
        });
    }

    protected Single<List<Glucose.GlucoseReading>> recordsGreaterThan( final RxBleDevice device, final RxBleConnection connection, int sequenceNumber ) {
        // The command is built from sequenceNumber. The result is the sorted readings collected
        // before the RACP response arrives.
        return sendCommand( device, connection, Glucose.RecordAccessControlPoint.getRecordsGreaterThanOrEqualCommand( sequenceNumber ) );
    }

    @Override
    Record parseRecord( @NonNull final byte[] recordBytes ) {
        // Never reached on this controller's path, because the overridden handleConnection does
        // not call parseRecord.
        return null;
    }



}
