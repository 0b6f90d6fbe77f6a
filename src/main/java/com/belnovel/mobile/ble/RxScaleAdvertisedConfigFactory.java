/*
 * Maps a peripheral ID to the ScaleConfig that RxAdvertisedReadingController uses to read weights
 * from advertisements; the class has no instances and no state.
 */
package com.belnovel.mobile.ble;

/**
 * Advertisement layouts of the scales that broadcast their reading (peripherals 16 and 17) instead
 * of serving it over a connection.
 */
final class RxScaleAdvertisedConfigFactory {

    /**
     * No company identifier is named for these scales; 0xFFFF is the identifier the Bluetooth SIG
     * keeps for none.
     */
    private static final int MANUFACTURER_ID = 0xFFFF;

    /**
     * Private so the class stays a holder of static lookups.
     */
    private RxScaleAdvertisedConfigFactory() {
    }

    /**
     * The weight digits are XOR-ed with 0xC9, and bits 1-2 of byte 6 give the unit: 0 kilograms,
     * 2 stones, 4 pounds. Peripheral 16 marks a settled reading with bit 0 set, 17 with it clear.
     * Null for any other peripheral.
     */
    static RxAdvertisedReadingController.ScaleConfig getScaleConfig(int peripheralId) {
        switch (peripheralId) {
            case 16:
                // The two configs share every argument but the last, so both scales use one layout
                // and differ only in the settled flag.
                return new RxAdvertisedReadingController.ScaleConfig(MANUFACTURER_ID, 0xC9, 0x00, 0x04, 0x02, 1);
            case 17:
                return new RxAdvertisedReadingController.ScaleConfig(MANUFACTURER_ID, 0xC9, 0x00, 0x04, 0x02, 0);
            default:
                return null;
        }
    }
}
