package com.brivitra.patientengagement.core.mychartweb.cache

/**
 * Derived from the Cache-Control header by WebResourceConfig.cacheType.
 */
enum class CacheType {
    /**
     * Resource should not be cached
     */
    NoCache,

    /**
     * Resource can be cached, but only within RAM, not on disk
     */
    PrivateRAMOnly,

    /**
     * Resource can be cached within disk and RAM
     */
    FullCache
}
