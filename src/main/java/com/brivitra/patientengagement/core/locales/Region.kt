/*
 * Wraps a region code string with case-insensitive equality and keeps named presets built from
 * RegionCodes. PELocale treats the empty-code unspecified instance as "no region" when building
 * tags and Java locales.
 */
package com.brivitra.patientengagement.core.locales

class Region(val code: String) {
    /**
     * Copies the enum entry's code string.
     */
    constructor(code: RegionCodes): this(code.code)
    companion object {
        // An empty code marks no region, and any Region whose code is "", including one built from
        // Locale.country, equals this one.
        val unspecified = Region("")
        val australia = Region(RegionCodes.AUSTRALIA)
        val belgium = Region(RegionCodes.BELGIUM)
        private val BRAZIL = Region(RegionCodes.BRAZIL)
        val canada = Region(RegionCodes.CANADA)
        private val CHINA = Region(RegionCodes.CHINA)
        private val DENMARK = Region(RegionCodes.DENMARK)
        private val FINLAND = Region(RegionCodes.FINLAND)
        private val FRANCE = Region(RegionCodes.FRANCE)
        val germany = Region(RegionCodes.GERMANY)
        val ireland = Region(RegionCodes.IRELAND)
        val lebanon = Region(RegionCodes.LEBANON)
        private val NETHERLANDS = Region(RegionCodes.NETHERLANDS)
        private val NORWAY = Region(RegionCodes.NORWAY)
        val saudiArabia = Region(RegionCodes.SAUDIARABIA)
        val singapore = Region(RegionCodes.SINGAPORE)
        private val SWEDEN = Region(RegionCodes.SWEDEN)
        val switzerland = Region(RegionCodes.SWITZERLAND)
        val unitedArabEmirates = Region(RegionCodes.UNITEDARABEMIRATES)
        @JvmStatic
        val unitedStates = Region(RegionCodes.UNITEDSTATES)
        val unitedKingdom = Region(RegionCodes.UNITEDKINGDOM)
        val russia = Region(RegionCodes.RUSSIA)
        val epic = Region(RegionCodes.EPIC)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Region)
            return false

        // Codes "us" and "US" compare equal.
        return code.equals(other.code, true)
    }

    override fun hashCode(): Int { return code.hashCode() }
    override fun toString(): String { return "Region(code=$code)" }
}
