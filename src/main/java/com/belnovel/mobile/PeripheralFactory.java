/*
 * A process-wide registry mapping connection-type strings to builders that make or list
 * peripherals. The static map is shared by all callers, and registering a key again replaces its
 * builder.
 */
package com.belnovel.mobile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeripheralFactory {

    public interface PeripheralBuilder<T extends Peripheral> {
        List<T> getSupportedPeripherals();
        T buildPeripheral(int peripheralId);
    }

    private static final Map<String, PeripheralBuilder> builders = new HashMap<>();

    /**
     * Null or empty keys are silently ignored.
     */
    public static void addPeripheralBuilder(String connectionType, PeripheralBuilder builder){
        if (connectionType != null && !connectionType.isEmpty()) {
            builders.put(connectionType, builder);
        }
    }

    /**
     * Unknown, null or empty types give null rather than an exception.
     */
    public static Peripheral getPeripheral(String connectionType, int peripheralId){
        if (connectionType != null && !connectionType.isEmpty() && builders.keySet().contains(connectionType)) {
            return builders.get(connectionType).buildPeripheral(peripheralId);
        } else {
            return null;
        }

    }

    public static List<Peripheral> getPeripherals(String connectionType){
        return builders.get(connectionType).getSupportedPeripherals();
    }

}
