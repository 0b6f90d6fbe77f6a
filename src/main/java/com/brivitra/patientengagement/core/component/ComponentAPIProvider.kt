/*
 * Holds a single registry that maps each ComponentAPIKey to one IComponentAPI implementation.
 * Components register once per key. Callers then look an API up by its key and the type they
 * expect. A lookup gives null when the key has nothing registered or the registered object is not
 * of the requested type. Every accessor and static helper goes through one eagerly created
 * instance, so a registration is seen by all callers.
 */
package com.brivitra.patientengagement.core.component

/**
 * 一个Singleton，它持有对已注册的组件API的引用。
 */
class ComponentAPIProvider private constructor() {
    /**
     * Holds at most one API per key, because registerApi refuses to replace an existing entry.
     */
    private val apiMap: HashMap<ComponentAPIKey, IComponentAPI>

    init {
        apiMap = HashMap()
    }

    fun <T> getApi(componentAPIKey: ComponentAPIKey, clazz: Class<T>): T? {
        val api = apiMap[componentAPIKey]
        // The type check comes before the cast. Asking for IChecklistComponentAPI under a key that
        // holds an IVisitsComponentAPI gives null instead of a ClassCastException.
        return api?.takeIf { clazz.isInstance(it) }?.let { clazz.cast(it) }
    }

    /**
     * Same as [getApi].
     */
    fun <T> getComponentAPI(componentAPIKey: ComponentAPIKey, clazz: Class<T>): T? = getApi(componentAPIKey, clazz)

    /**
     * Adds the given [IComponentAPI] to the registry of tracked APIs.  Throws an exception if an API has
     * already been registered for the given [componentAPIKey].
     */
    @Throws(Exception::class)
    fun registerApi(componentAPIKey: ComponentAPIKey, componentAPI: IComponentAPI) {
        // A second registration for the same key throws, and the first registration stays in
        // place.
        if (apiMap.containsKey(componentAPIKey)) {
            throw Exception(
                "An object is already registered for key: $componentAPIKey"
            )
        }
        apiMap[componentAPIKey] = componentAPI
    }

    companion object {
        /**
         * 获取组件API提供者的实例
         * @return [ComponentAPIProvider] - 实例
         */
        private val instance: ComponentAPIProvider = ComponentAPIProvider()

        /**
         * All three accessors return the same object, which is created when the companion is
         * initialized.
         */
        @JvmStatic
        fun getInstance(): ComponentAPIProvider = instance

        @JvmStatic
        fun getDefaultInstance(): ComponentAPIProvider = instance

        @JvmStatic
        fun getProvider(): ComponentAPIProvider = instance

        fun <T> getApi(componentAPIKey: ComponentAPIKey, clazz: Class<T>): T? {
            return instance.getApi(componentAPIKey, clazz)
        }

        /**
         * The reified T lets a caller write getApi<IChecklistComponentAPI>(key); it passes
         * T::class.java to the Class-based overload.
         */
        inline fun <reified T> getApi(componentAPIKey: ComponentAPIKey): T? = getApi(componentAPIKey, T::class.java)

        fun <T> getComponentAPI(componentAPIKey: ComponentAPIKey, clazz: Class<T>): T? = getApi(componentAPIKey, clazz)
    }
}
