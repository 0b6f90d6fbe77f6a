/*
 * Confirms that, in a build without a licence, the Bluetooth entry points refuse work. The static
 * peripheral listings throw PackageAccessException. Reading and pairing return false, report
 * INVALID_LICENSE to the listener, and never touch the radio or the record queue. A separate test
 * checks the bundled bluetooth.json table for unique IDs, a real type and all service and
 * characteristic fields, and checks that it covers every ID the controller factory maps.
 */
package com.belnovel.mobile.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belnovel.common.GsonUtil;
import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.Peripheral;
import com.belnovel.mobile.SdkTestApp;
import com.belnovel.mobile.Session;
import com.belnovel.mobile.User;
import com.belnovel.mobile.auth.PackageAccessException;
import com.belnovel.mobile.record.Record;
import com.belnovel.stub.StandInBleClient;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Bluetooth jobs stand behind the licence gate, and this build has no licence.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestApp.class)
public class BluetoothLicenceGateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listingSupportedDevicesNeedsTheLicence() {
        // The SDK is initialized first, so the exceptions come from the listing calls themselves.
        BelnovelMobile.getInstance().initialize(app);
        assertThrows(PackageAccessException.class, BluetoothPeripheral::getSupportedPeripherals);
        assertThrows(PackageAccessException.class, () -> BluetoothPeripheral.getPeripheralsForType(Peripheral.PeripheralType.WeightScale));
    }

    @Test
    public void pairingAndReadingAMonitorStopAtTheLicence() {
        BelnovelMobile.getInstance().initialize(app);
        Session.getInstance().startSessionWithUser(new User("u1", "org1", "t1"));
        StandInBleClient radio = new StandInBleClient().addDevice("AA:BB:CC:DD:EE:02", "A&D BP");
        // Resetting the static instance before getInstance keeps a manager from an earlier test
        // from being reused with a different testing radio.
        BelnovelBluetoothManager.instance = null;
        BelnovelBluetoothManager.getInstance().setTestingInstance(radio);
        // The peripheral is parsed from JSON with the same keys the bundled table uses.
        BluetoothPeripheral peripheral = GsonUtil.getInstance().fromJson(
                "{\"ID\":2,\"Type\":\"Blood Pressure Monitor\",\"BroadcastingName\":\"A&D\",\"BroadcastingServiceID\":\"1810\","
                        + "\"ReadingServiceID\":\"1810\",\"CharacteristicID\":\"2A35\",\"RequiresPairing\":true,"
                        + "\"ConnectionTimeout\":5,\"ReadingTimeout\":5}", BluetoothPeripheral.class);
        final List<BluetoothError> errors = new ArrayList<>();
        BluetoothPeripheralControllerListener listener = new BluetoothPeripheralControllerListener() {
            @Override
            public void onPeripheralDiscovered(BluetoothPeripheralController controller, BluetoothPeripheral p) {
            }

            @Override
            public boolean onSuccess(BluetoothPeripheralController controller, BluetoothPeripheral p, List<Record> records) {
                return true;
            }

            @Override
            public void onFail(BluetoothPeripheralController controller, BluetoothPeripheral p, BluetoothError error) {
                errors.add(error);
            }
        };

        BluetoothPeripheralController controller = new BluetoothPeripheralController();
        // Each call returns false and reports one error, which is why exactly two INVALID_LICENSE
        // entries are expected.
        assertFalse(controller.readFromPeripheral(peripheral, listener));
        assertFalse(controller.pairPeripheral(peripheral, listener));

        assertEquals(Arrays.asList(BluetoothError.INVALID_LICENSE, BluetoothError.INVALID_LICENSE), errors);
        // Zero scans and zero connections show that the refusal comes before any radio use, and
        // the empty queue shows that no record was produced.
        assertEquals(0, radio.scans.get());
        assertEquals(0, radio.connections.get());
        assertTrue(Session.getInstance().getQueuedRecords().isEmpty());
    }

    @Test
    public void peripheralTableNamesEveryDeviceTheFactoryKnows() throws Exception {
        // The asset is read straight into an array with Gson, the same way the SDK's peripheral
        // table is read.
        BluetoothPeripheral[] table = GsonUtil.getInstance().fromJson(
                new InputStreamReader(app.getAssets().open("json/bluetooth.json")), BluetoothPeripheral[].class);
        Set<Integer> ids = new HashSet<>();
        for (BluetoothPeripheral p : table) {
            // Set.add returns false for an ID already seen, so a duplicate fails with that ID in
            // the message.
            assertTrue("duplicate id " + p.getPeripheralID(), ids.add(p.getPeripheralID()));
            assertNotEquals(Peripheral.PeripheralType.None, p.getType());
            assertNotNull(p.getBroadcastingService());
            assertNotNull(p.getReadingService());
            assertNotNull(p.getCharacteristic());
        }
        // Only one direction is checked: every factory key must appear in the table, but table IDs
        // without a factory entry are allowed.
        assertTrue(ids.containsAll(BluetoothControllerFactory.FACTORY_MAP.keySet()));
    }
}
