/*
 * Region codes for the Region presets; all but EPIC are two-letter uppercase ISO 3166-1 codes, the
 * length fromTag expects for a lone region subtag.
 */
package com.brivitra.patientengagement.core.locales

enum class RegionCodes(val code: String) {

    UNITEDARABEMIRATES("AE"),
    AUSTRALIA("AU"),
    BELGIUM("BE"),
    BRAZIL("BR"),
    CANADA("CA"),
    SWITZERLAND("CH"),
    CHINA("CN"),
    GERMANY("DE"),
    DENMARK("DK"),
    FINLAND("FI"),
    FRANCE("FR"),
    UNITEDKINGDOM("GB"),
    IRELAND("IE"),
    LEBANON("LB"),
    NETHERLANDS("NL"),
    NORWAY("NO"),
    SAUDIARABIA("SA"),
    SWEDEN("SE"),
    SINGAPORE("SG"),
    UNITEDSTATES("US"),
    RUSSIA("RU"),
    EPIC("Epic")
}
