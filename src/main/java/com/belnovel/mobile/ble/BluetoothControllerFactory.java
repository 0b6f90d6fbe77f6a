/*
 * Chooses which controller handles a Bluetooth peripheral, with one controller for the scanning or
 * pairing phase and one for the reading phase. Callers use only the two static make methods. Each
 * looks up a per-id factory in FACTORY_MAP by the peripheral's id, falls back to DEFAULT when none
 * is registered, and then calls that factory's protected instance method. The base class supplies
 * the default behaviour: a reading controller picked by peripheral type and a generic scanning
 * controller. Each nested subclass overrides one or both methods and inherits the other from the
 * base class. The factories have no fields, so one instance can serve any number of calls, and
 * several ids can share a subclass.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.BelnovelMobile;

import java.util.HashMap;
import java.util.Map;

/**
 * A factory class that allows the SDK to return a controller based on the
 * BluetoothPeripheral and mode that the SDK is running in.
 *
 * Listed below are the modes the SDK runs in:
 * ------
 * 1) Pairing: This mode involves the handling that is involved after a Bluetooth
 * peripheral has been found but before it is fully connected to.
 *
 * 2) Reading: This mode involves calling the methods that properly convert and save the reading data
 * to send to the server when a Bluetooth peripheral connects to the app.
 */
class BluetoothControllerFactory {
    /**
     * DEFAULT Factory that returns controller versions based on the peripheral's type
     */
    static final BluetoothControllerFactory DEFAULT = new BluetoothControllerFactory();

    /**
     * Factory Map that holds peripherals that have their own custom factories
     * based on the peripheral's id.
     */
    static final Map<Integer, BluetoothControllerFactory> FACTORY_MAP = new HashMap<>();

    /**
     * Populates the map of factories based on each peripheral's id.
     */
    static {
        // Each put stores a fresh instance. Ids 34, 36, 38, 40 and 41 reuse the subclass of an
        // earlier id, so those peripherals get the same controllers as that id. Ids with no entry,
        // such as 28 and 31, go to DEFAULT.
        FACTORY_MAP.put(2, new Peripheral2Factory());
        FACTORY_MAP.put(3, new Peripheral3Factory());
        FACTORY_MAP.put(11, new Peripheral11Factory());
        FACTORY_MAP.put(14, new Peripheral14Factory());
        FACTORY_MAP.put(15, new NiproFactory());
        FACTORY_MAP.put(16, new Peripheral16Factory());
        FACTORY_MAP.put(17, new Peripheral17Factory());
        FACTORY_MAP.put(18, new Peripheral18Factory());
        FACTORY_MAP.put(19, new Peripheral19Factory());
        FACTORY_MAP.put(20, new Peripheral20Factory());
        FACTORY_MAP.put(21, new Peripheral21Factory());
        FACTORY_MAP.put(22, new Peripheral22Factory());
        FACTORY_MAP.put(23, new Peripheral23Factory());
        FACTORY_MAP.put(24, new Peripheral24Factory());
        FACTORY_MAP.put(25, new Peripheral25Factory());
        FACTORY_MAP.put(26, new Peripheral26Factory());
        FACTORY_MAP.put(27, new Peripheral27Factory());
        // Ids 29 and 30 have separate subclasses, but both return the same reading and scanning
        // classes.
        FACTORY_MAP.put(29, new Peripheral29Factory());
        FACTORY_MAP.put(30, new Peripheral30Factory());
        FACTORY_MAP.put(32, new Peripheral32Factory());
        FACTORY_MAP.put(33, new Peripheral33Factory());
        FACTORY_MAP.put(34, new Peripheral24Factory());
        FACTORY_MAP.put(35, new Peripheral35Factory());
        FACTORY_MAP.put(36, new Peripheral21Factory());
        FACTORY_MAP.put(37, new Peripheral37Factory());
        FACTORY_MAP.put(38, new NiproFactory());
        FACTORY_MAP.put(39, new BuererScaleFactory());
        FACTORY_MAP.put(40, new Peripheral22Factory());
        FACTORY_MAP.put(41, new BuererScaleFactory());
    }

    /**
     * returns a reading BluetoothController from the factory registered for the peripheral's id,
     * or from the default factory.
     * @param bluetoothPeripheral the available Bluetooth peripheral
     * @param bluetoothDevice the available Bluetooth device
     * @return the {@link BluetoothReadingController} for the {@link BluetoothPeripheral}
     */
    public static BluetoothController makeReadingController(BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
        // Map.get returns null for an unregistered id rather than throwing, and the next check
        // turns that into the default factory.
        BluetoothControllerFactory factory = FACTORY_MAP.get(bluetoothPeripheral.getPeripheralID());
        if (factory == null) {
            // For example, a peripheral with id 28 has no entry, so its reading controller depends
            // only on its type in the base switch.
            factory = DEFAULT;
        }
        // The result can be null, because the base switch returns null for a type it does not
        // list, and this method passes that on unchanged.
        return factory.getReadingController(bluetoothPeripheral, bluetoothDevice);
    }

    /**
     * returns a scanning BluetoothController from the factory registered for the peripheral's id,
     * or from the default factory.
     * @param bluetoothPeripheral the available Bluetooth peripheral
     * @param bluetoothDevice the available Bluetooth device
     * @return the {@link BluetoothController} for the {@link BluetoothPeripheral}
     */
    public static BluetoothController makeScanningController(BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
        // This is the same lookup as the reading path, so for a given id the scanning and reading
        // controllers come from the same factory.
        BluetoothControllerFactory factory = FACTORY_MAP.get(bluetoothPeripheral.getPeripheralID());
        if (factory == null) {
            factory = DEFAULT;
        }
        // Unlike the reading path, no null comes back here: the base method and every override
        // shown build a new controller on each call.
        return factory.getScanningController(bluetoothPeripheral, bluetoothDevice);
    }


    /**
     * returns a {@link BluetoothReadingController} based on the BluetoothPeripheral
     * @param bluetoothPeripheral the available Bluetooth peripheral
     * @param bluetoothDevice the available Bluetooth device
     * @return the {@link BluetoothReadingController} based on the peripheral
     */
    protected BluetoothController getReadingController(BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
        // Switching on a null enum throws NullPointerException, so the peripheral has to report a
        // type before this is reached.
        switch (bluetoothPeripheral.getType()) {
            case Thermometer:
                return new RxThermometerReadingController(bluetoothDevice, bluetoothPeripheral);
            case BloodPressure:
                return new RxBloodPressureReadingController(bluetoothDevice, bluetoothPeripheral);
            case HeartRate:
                return new RxHeartRateReadingController(bluetoothDevice, bluetoothPeripheral);
            case GlucoseMeter:
                // A glucose meter with no custom factory gets the same reading class that ids 29
                // and 30 register explicitly.
                return new RxBleGlucoseReadingController(bluetoothDevice, bluetoothPeripheral);
            case WeightScale:
                return new RxWeightScaleController(bluetoothDevice, bluetoothPeripheral);
            case PulseOximeter:
                return new RxPulseOxReadingController(bluetoothDevice, bluetoothPeripheral);
            // Any other type gets no reading controller, and callers of makeReadingController have
            // to cope with the null.
            default:
                return null;
        }
    }

    /**
     * returns a {@link BluetoothScanningController} based on the BluetoothPeripheral
     * @param bluetoothPeripheral the available Bluetooth peripheral
     * @param bluetoothDevice the available Bluetooth device
     * @return the {@link BluetoothController} to scan and make connection
     */
    protected BluetoothController getScanningController(BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
        // Ignores the peripheral's type and builds a new generic controller per call. Subclasses
        // that need a device-specific scan or pairing step replace this method.
        return new BluetoothScanningController(bluetoothDevice, bluetoothPeripheral);
    }

    // Region - BluetoothControllerFactory
    static class Peripheral2Factory extends BluetoothControllerFactory {
        /**
         * Overrides both methods. So do the subclasses for ids 14, 20, 21, 22, 24, 27, 29, 30, 32,
         * 33 and 35 and the one for ids 39 and 41, so no base behaviour is used for these ids.
         */
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RXADBloodPressureReadingController( bluetoothDevice, bluetoothPeripheral);
        }

        @Override
        protected BluetoothController getScanningController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RXADBloodPressureScanningController( bluetoothDevice, bluetoothPeripheral);
        }
    }

    /**
     * Overrides reading only, so scanning uses the generic controller from the base class. The
     * factories for ids 11, 16, 17, 18, 19, 25, 26 and 37 work the same way.
     */
    static class Peripheral3Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxPyleBPReadingController(bluetoothDevice, bluetoothPeripheral);
        }
    }

    static class Peripheral11Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxPyleScaleReadingController( bluetoothDevice, bluetoothPeripheral);
        }
    }

    static class Peripheral14Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxADScaleReadingController( bluetoothDevice, bluetoothPeripheral);
        }

        @Override
        protected BluetoothController getScanningController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxADScanningController( bluetoothDevice, bluetoothPeripheral);
        }
    }



    /**
     * Overrides scanning only, like the id 23 factory. Ids 15 and 38 both map here, and their
     * reading controller still comes from the type switch in the base class.
     */
    static class NiproFactory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getScanningController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new TrueMetrixRxScanningController( bluetoothDevice, bluetoothPeripheral);
        }
    }

    static class Peripheral16Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            // The scale configuration is chosen by the literal 16, not by the peripheral's id.
            // This gives the same value only because this subclass is registered for id 16 alone.
            return new RxScaleAdvertisedController( bluetoothDevice, bluetoothPeripheral, RxScaleAdvertisedConfigFactory.getScaleConfig(16));
        }
    }

    static class Peripheral17Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            // Same controller class as id 16; the two factories differ only in the configuration
            // number passed here.
            return new RxScaleAdvertisedController( bluetoothDevice, bluetoothPeripheral, RxScaleAdvertisedConfigFactory.getScaleConfig(17));
        }
    }

    static class Peripheral18Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxForacareThermometerReadingController( bluetoothDevice, bluetoothPeripheral);
        }

    }

    static class Peripheral19Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new ForaCareBPReadingController( bluetoothDevice, bluetoothPeripheral);
        }
    }

    static class Peripheral20Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new ForaCareGlucoseReadingController( bluetoothDevice, bluetoothPeripheral);
        }

        @Override
        protected BluetoothController getScanningController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new ForaCareGlucoseScanningController( bluetoothDevice, bluetoothPeripheral);
        }
    }

    /**
     * Registered for ids 21 and 36. The id 22 factory returns the same scanning controller class,
     * so ids 21, 22, 36 and 40 share scanning behaviour and differ only in their reading
     * controller.
     */
    static class Peripheral21Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral,  RxBleDevice bluetoothDevice) {
            return new RxBleWelchAllynScaleReadingController( bluetoothDevice, bluetoothPeripheral);
        }

        @Override
        protected BluetoothController getScanningController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxBleWelchAllynScanningController( bluetoothDevice, bluetoothPeripheral);
        }
    }

    static class Peripheral22Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral,  RxBleDevice bluetoothDevice) {
            return new RxBleWelchAllynBPReadingController( bluetoothDevice, bluetoothPeripheral);
        }

        @Override
        protected BluetoothController getScanningController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxBleWelchAllynScanningController( bluetoothDevice, bluetoothPeripheral);
        }
    }

    /**
     * Only scanning is replaced, so id 23's reading controller still depends on its peripheral
     * type. Ids 29 and 30 return this same scanning class but fix their reading class instead.
     */
    static class Peripheral23Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getScanningController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RocheRxAccuCheckScanningController( bluetoothDevice, bluetoothPeripheral);
        }
    }

    /**
     * Registered for ids 24 and 34, which therefore get identical controllers. Id 27 uses a
     * different scanning class.
     */
    static class Peripheral24Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxBleOmron9200TReadingController( bluetoothDevice, bluetoothPeripheral);
        }

        /**
         * This override is declared public, wider than the protected base method, which Java
         * allows. Through the static make methods it behaves like the other overrides.
         */
        @Override
        public BluetoothController getScanningController(BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxBleOmronBpScanningController( bluetoothDevice, bluetoothPeripheral);
        }
    }

    static class Peripheral25Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new ChoiceMmedSPO2ReadingController( bluetoothDevice, bluetoothPeripheral);
        }
    }

    static class Peripheral26Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new ChoiceMMedScaleReadingController( bluetoothDevice, bluetoothPeripheral);
        }
    }

    static class Peripheral27Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxBleOmron290TReadingController( bluetoothDevice, bluetoothPeripheral);
        }

        @Override
        protected BluetoothController getScanningController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxBleOmronScanningController( bluetoothDevice, bluetoothPeripheral);
        }
    }

    static class Peripheral29Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxBleGlucoseReadingController( bluetoothDevice, bluetoothPeripheral);
        }

        @Override
        protected BluetoothController getScanningController( BluetoothPeripheral bluetoothPeripheral,  RxBleDevice bluetoothDevice) {
            return new RocheRxAccuCheckScanningController( bluetoothDevice, bluetoothPeripheral);
        }
    }

    static class Peripheral30Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral,  RxBleDevice bluetoothDevice) {
            return new RxBleGlucoseReadingController( bluetoothDevice, bluetoothPeripheral);
        }

        @Override
        protected BluetoothController getScanningController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RocheRxAccuCheckScanningController( bluetoothDevice, bluetoothPeripheral);
        }
    }




    /**
     * Both controllers take the application context from BelnovelMobile. This overload gets no
     * license file name.
     */
    static class Peripheral32Factory extends  BluetoothControllerFactory {
        /**
         * The application context is fetched from BelnovelMobile on each call, so whatever context
         * it holds when the controller is built is the one passed in.
         */
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral,  RxBleDevice bluetoothDevice) {
            return new RxBleAgamatrixReadingController(BelnovelMobile.getApplicationContext(), bluetoothDevice, bluetoothPeripheral);
        }

        @Override
        protected BluetoothController getScanningController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxBleAgamatrixScanningController(BelnovelMobile.getApplicationContext(),  bluetoothDevice, bluetoothPeripheral);
        }
    }

    static class Peripheral33Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            // Unlike id 32, both controllers here get a license file name as an extra argument.
            // The reading and scanning calls pass the same name, so keep them in step when
            // changing either.
            return new RxBleAgamatrixReadingController(BelnovelMobile.getApplicationContext(), bluetoothDevice, bluetoothPeripheral, "cvs_advanced.license");
        }

        @Override
        protected BluetoothController getScanningController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxBleAgamatrixScanningController(BelnovelMobile.getApplicationContext(),  bluetoothDevice, bluetoothPeripheral, "cvs_advanced.license");
        }
    }

    static class Peripheral35Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral,  RxBleDevice bluetoothDevice) {
            return new RxBleMicrolifeBPReadingController( bluetoothDevice,  bluetoothPeripheral);
        }

        @Override
        protected BluetoothController getScanningController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxBleMicrolifeBPScanningController( bluetoothDevice,  bluetoothPeripheral);
        }
    }

    /**
     * Id 37 gets its own reading controller instead of the one the base switch would pick from its
     * type, while scanning stays generic.
     */
    static class Peripheral37Factory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral,  RxBleDevice bluetoothDevice) {
            return new RxZewaPulseOxReadingController( bluetoothDevice,  bluetoothPeripheral);
        }
    }


    /**
     * Registered for ids 39 and 41, which therefore get identical controllers. Its scanning-phase
     * override returns a pairing controller, which covers the step before reading.
     */
    static class BuererScaleFactory extends BluetoothControllerFactory {
        @Override
        protected BluetoothController getReadingController( BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxBuererScaleReadingController(bluetoothDevice, bluetoothPeripheral);
        }

        @Override
        protected BluetoothController getScanningController(BluetoothPeripheral bluetoothPeripheral, RxBleDevice bluetoothDevice) {
            return new RxBuererScalePairingController(bluetoothDevice, bluetoothPeripheral);
        }
    }
}
