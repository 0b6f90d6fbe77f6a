package com.brivitra.patientengagement.core.mychartweb.cache

import android.content.Context
import android.util.LruCache
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.google.gson.JsonParseException
import java.io.File

/**
 * This class persists RAM/Disk/NoCache.
 */
internal class WebViewDeepCache private constructor() {
    companion object {
        // Divide the memory by this for memory management
        private const val MEMORY_DIVISOR = 8

        // Keep an instance of this
        private val instance = WebViewDeepCache()

        /**
         * Adds the given url as a prefix WebResources should match to be cached. It takes a url, and
         * removes everything after /authentication
         */
        @JvmStatic
        fun addCacheablePrefixForUrl(urlPrefix: String?) {
            // Null, empty and whitespace-only input are all ignored.
            if (urlPrefix?.isNotBlank() != true) {
                return
            }
            val index = urlPrefix.indexOf("/authentication")
            if (index == -1) {
                return
            }

            instance.addCacheablePrefix(urlPrefix.substring(0, index))
        }

        /**
         * Deletes all RAM only cached data
         */
        @JvmStatic
        fun clearRamCache() {
            instance.removeRamOnlyEntries()
        }

        /**
         * Deletes all cached files on disk
         */
        @JvmStatic
        fun deleteAllFilesStatic() {
            instance.deleteAllFiles()
        }

        /**
         * Clears the cached data in ram. This does not delete cache files on disk
         */
        @JvmStatic
        fun evictAllMemory() {
            instance.memoryCache.evictAll()
        }

        /**
         * Deletes all cached data in Ram and on disk
         */
        @JvmStatic
        fun clearAll() {
            // Configs are cleared first, so no lookup can find an entry whose RAM or disk copy is
            // being removed.
            instance.configs.clear()
            instance.memoryCache.evictAll()
            instance.deleteAllFiles()
        }

        /**
         * Retrieve the cached response. If the request is not contained in the cache, it will still check to
         * load the file, usually from disk. If it is not able to, it will load it from the server
         * @param request The web resource request, most likely from the WebViewClient
         * @param loadAndCacheLater true to load the resource in the background and cache it for later if it is not cached yet
         */
        @JvmStatic
        fun getCachedResponse(request: WebResourceRequest?, loadAndCacheLater: Boolean): WebResourceResponse? {
            // No caching enabled means no response
            if (!instance.enabled) {
                return null
            }

            return instance.processRequest(request, loadAndCacheLater)
        }

        /**
         * Configures the WebViewDeepCache
         */
        @JvmStatic
        fun configure(cacheableResources: List<WebCachableResource>, maxDiskBytes: Long, cachingEnabled: Boolean) {
            // The order matters here. maxDiskBytes is assigned after loadDiskCache, so loading
            // never consults it, and only later writes are limited by the new value.
            setCachingEnabled(cachingEnabled)
            instance.cacheableResources = cacheableResources
            instance.loadDiskCache()
            instance.maxDiskBytes = maxDiskBytes
        }

        /**
         * Sets the caching enabled flag
         * @param cachingEnabled true if caching should be used
         */
        @JvmStatic
        fun setCachingEnabled(cachingEnabled: Boolean) {
            instance.enabled = cachingEnabled
        }
    }

    // Should caching be done? true if so
    private var enabled = false
    // URLs that match these prefixes and are included with each resource will be cached
    private val cacheableUrls = mutableListOf<String>()
    private val memoryCache: LruCache<String, String>
    // Configuration for each resource
    private val configs = mutableMapOf<String, WebResourceConfig>()
    // These are resources that should always be included when any of the prefixes match
    private var cacheableResources: List<WebCachableResource> = listOf()
    // Keep track of all cached bytes. Initialize the count with the number of bytes in the cacheDir
    private var diskBytes = computeDiskUsage()
    // The max number of bytes allowed for disk cache
    private var maxDiskBytes = 100000000L
    // If an WebResourceRequest's url is exactly equal to one of these, it will not be loaded from the cache
    private val noCacheUrls = mutableListOf<String>()


    /**
     * Is this resource cached?
     * @param request The web resource request
     * @return true if it is
     */
    private fun isCacheable(request: WebResourceRequest): Boolean {
        // The match is exact and case-sensitive, while prefix matching below ignores case.
        if (noCacheUrls.contains(request.url.toString())) {
            return false
        }

        // Only the first matching prefix is considered. If that prefix matches but no resource
        // does, the result is false without trying later prefixes.
        cacheableUrls.forEach { urlPrefix ->
            if (request.url.toString().startsWith(urlPrefix, ignoreCase = true)) {

                // The url matches a prefix; it is only cacheable if one of the resources matches the request
                cacheableResources.forEach { resource ->
                    if (resource.matchesRequest(request)) {
                        return@isCacheable true
                    }
                }

                return false
            }
        }
        return false
    }

    /**
     * Loads the cache from disk. Deletes old files in the way too
     */
    private fun loadDiskCache() {
        val cacheDir = getCacheDir() ?: return
        cacheDir.listFiles()?.forEach { fileInCache ->
            if (fileInCache.name.endsWith(".config")) {
                try {
                    val gson = GsonUtil.createGson()
                    val configJson = fileInCache.readText()
                    val config = gson.fromJson(configJson, WebResourceConfig::class.java)
                        ?: throw JsonParseException("Empty config")

                    // Check to see if a data file exists for the config
                    val dataFile = File(cacheDir, config.guid + ".data")
                    // A config whose data file is gone is orphaned, so only the config is deleted.
                    if (!dataFile.exists()) {
                        // Delete old config
                        deleteCachedFile(fileInCache)
                    } else {
                        // Only continue if the file still belongs in the cache
                        val expiration = config.expirationDate
                        // A FullCache entry without an expiration is treated as expired, so both
                        // files are removed. Only entries with a future expiration are restored
                        // into configs and RAM.
                        if (expiration == null || DateUtil.isExpired(expiration)) {
                            // Delete both the config and data, as it might have been expired in the cache
                            deleteCachedFile(fileInCache)
                            deleteCachedFile(dataFile)
                        } else {
                            val content = dataFile.readText()
                            configs[config.forRequestUrl] = config
                            memoryCache.put(config.guid, content)
                        }
                    }
                } catch (e: JsonParseException) {
                    // A malformed config leaves no fileId to read. The data file's name is built
                    // from the config file's own name instead, since both share the fileId stem.
                    deleteCachedFile(fileInCache)

                    // Also try deleting the data file
                    val name = fileInCache.name.substring(0, fileInCache.name.lastIndexOf(".")) + ".data"
                    val data = File(cacheDir, "$name")

                    deleteCachedFile(data)
                }
            }
        }
    }

    /**
     * Processes a web resource request and returns the response.
     * @param request The web resource request. If this is null or the request is not cacheable, null is returned
     * @param [loadAndCacheLater] If the request url is not found, we return null. However, if this is set to true, then
     * the response will load and cache, so that it can be returned later immediately
     * @return the web resource respone if it is available
     */
    private fun processRequest(request: WebResourceRequest?, loadAndCacheLater: Boolean): WebResourceResponse? {
        // A null request, or one that is not cacheable, is never loaded and gives null.
        if (request?.let { isCacheable(it) } == true) {
            val response = loadCachedResponse(request)
            if (response != null) {
                return response
            }
            // Response wasn't found, check if it should be loaded and cached for next time
            if (loadAndCacheLater) {
                // Load async and put it in the cache for next time
                WebResourceLoader.enqueueRequest(request) { resource ->
                    if (resource != null) {
                        storeResource(resource)
                    }
                }
            } else {
                // Load synchronously
                val resource = WebResourceLoader.loadResource(request)
                if (resource != null) {
                    storeResource(resource)
                    // A NoCache resource is stored only as a noCacheUrls entry. It has no config,
                    // so this lookup returns null and the caller loads it normally.
                    return loadCachedResponse(request)
                }
            }
        }
        return null
    }

    /**
     * Adds the size of the files to the total disk bytes used
     */
    private fun addFileSizes(files: List<File>) {
        files.forEach { file ->
            diskBytes += file.length()
        }
    }

    /**
     * Adds the given urlPrefix.
     * @param urlPrefix Prefix of the URL to prioritize caching. This is checked with a starts-with
     */
    private fun addCacheablePrefix(urlPrefix: String) {
        cacheableUrls.add(urlPrefix)
    }

    /**
     * Writes the config and data files of the resource to disk, if the disk cache has room for them
     * @param resource Resource to be written
     */
    private fun writeToDisk(resource: WebResource) {
        val path = getCacheDir() ?: return
        // Content length is in chars; at two bytes per char, 1,000 chars is budgeted as 2,000
        // bytes. The check uses >=, so a write that would land exactly on maxDiskBytes is skipped.
        val size = resource.bodyString.length * 2
        if (diskBytes + size >= maxDiskBytes) {
            return
        }
        val configFile = File(path, resource.config.guid + ".config")
        val dataFile = File(path, resource.config.guid + ".data")

        try {
            val newConfigJson = resource.config.toJson()
            configFile.writeText(newConfigJson)
            dataFile.writeText(resource.bodyString)
        } catch (e: Exception) {
            configFile.delete()
            dataFile.delete()
            return
        }

        addFileSizes(listOf(configFile, dataFile))
        // diskBytes now counts the real file lengths, which can differ from the estimate above. If
        // the true sizes push the total past the limit, both files are removed again. The entry
        // stays in configs and in RAM, so it can still be served from memory.
        if (diskBytes > maxDiskBytes) {
            deleteCachedFile(configFile)
            deleteCachedFile(dataFile)
        }
    }

    /**
     * Computes the number of bytes in the cached directory on disk
     * @return Number of bytes
     */
    private fun computeDiskUsage(): Long {
        val cacheDir = getCacheDir() ?: return 0L
        var total = 0L
        cacheDir.listFiles()?.forEach { fileInCache ->
            total += fileInCache.length()
        }
        return total
    }

    /**
     * Deletes all RAM only resources from memory
     */
    private fun removeRamOnlyEntries() {
        val ramOnlyUrls = mutableListOf<String>()
        // Collect the RAM only urls from the configs
        configs.forEach { (url, config) ->
            // Add to cleanup array if RAM Only
            if (config.cacheType == CacheType.PrivateRAMOnly) {
                ramOnlyUrls.add(url)
            }
        }

        // Remove from the configs and from ram cache if present
        ramOnlyUrls.forEach { url ->
            val config = configs[url]
            // The URL list is collected first because removing from configs while iterating over
            // it would fail.
            configs.remove(url)
            config?.guid?.let {
                memoryCache.remove(it)
            }
        }
    }

    /**
     * Deletes all files in the cache directory. Bytes are computed as well
     */
    private fun deleteAllFiles() {
        val cacheDir = getCacheDir() ?: return
        cacheDir.listFiles()?.forEach { file ->
            deleteCachedFile(file)
        }
    }

    /**
     * Deletes the given file and removes the number of bytes used in the file from the total
     * @param file The file to delete
     */
    private fun deleteCachedFile(file: File) {
        // The length is read before deleting. A file that does not exist has length 0 and leaves
        // the total unchanged.
        diskBytes -= file.length()
        file.delete()
    }

    /**
     * Stores a cachable resource.
     * @param resource Resource to be cached
     */
    private fun storeResource(resource: WebResource) {
        // Remember the url as not cacheable and return
        val cacheType = resource.config.cacheType
        if (cacheType == CacheType.NoCache) {
            // Once a URL is listed here, isCacheable rejects it permanently. It is never taken out
            // of the list, not even by clearAll.
            noCacheUrls.add(resource.config.forRequestUrl)
            return
        }
        configs[resource.config.forRequestUrl] = resource.config
        memoryCache.put(resource.config.guid, resource.bodyString)

        // Disk cache should just write the file
        if (cacheType == CacheType.FullCache) {
            // PrivateRAMOnly resources stay in memory only. They are dropped by clearRamCache.
            writeToDisk(resource)
        }
    }

    /**
     * Returns the cached web resource response for the request, from ram or from disk.
     * @param request The web resource request
     * @return the web resource response, or null if it could not be loaded
     */
    private fun loadCachedResponse(request: WebResourceRequest): WebResourceResponse? {
        val config = this.configs[request.url.toString()] ?: return null

        when (config.cacheType) {
            CacheType.NoCache -> {
                return null
            }
            CacheType.PrivateRAMOnly -> {
                // A PrivateRAMOnly entry without an expiration never expires. A FullCache entry
                // without one is always refused.
                config.expirationDate?.let {
                    if (DateUtil.isExpired(it)) {
                        return null
                    }
                }
            }
            CacheType.FullCache -> {
                // Check if expired
                if (config.expirationDate == null || DateUtil.isExpired(config.expirationDate)) {
                    return null
                }
            }
        }

        // Is it in ram?
        val content = memoryCache.get(config.guid)
        // A blank or missing RAM value falls through to disk. LRU eviction can remove the RAM copy
        // while the config remains.
        if (content?.isNotBlank() == true) {
            return config.toWebResourceResponse(content)
        }

        // It's not in ram. If it's on disk, return it
        val cacheDir = getCacheDir()
        // If cacheDir is null, File resolves the name against the working directory.
        val file = File(cacheDir, config.guid + ".data")
        if (file.exists()) {
            val fileContent = file.readText()
            if (fileContent.isNotBlank()) {
                // Add to ram cache
                memoryCache.put(config.guid, fileContent)
                return config.toWebResourceResponse(fileContent)
            }
        }
        // Could not load a response
        return null
    }

    /**
     * Retrieves the application context
     * @return the application context from the application component interface
     */
    private fun getContext(): Context? {
        val applicationAPI = ComponentAPIProvider.getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        return applicationAPI?.context
    }

    /**
     * Retrieves the cache save directory
     * @return the cache directory
     */
    private fun getCacheDir(): File? {
        getContext()?.let { context ->
            val cacheDir = File(FileUtil.FileType.MYCHART_EXTERNAL_PERMANENT.getPath(context), "WebCache")
            // Create if it doesn't exist
            cacheDir.mkdirs()
            // Returns null when the application component or its context is unavailable. Every
            // disk operation then becomes a no-op.
            return cacheDir
        }
        return null
    }

    // Creates a cache by retrieving the max RAM available in the heap, and uses a portion of that for cache
    init {
        // LruCache here counts kilobytes, as measured by the sizeOf override below. With a
        // 256 MB heap this gives 262144 KB, and the cache holds about 32768 KB.
        val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()

        // Use 1/MEMORY_DIVISOR of total available ram for memory cache
        val cacheSize = maxMemory / MEMORY_DIVISOR

        memoryCache = object : LruCache<String, String>(cacheSize) {
            override fun sizeOf(key: String, value: String): Int = value.length / 512 + 1
        }
    }
}
