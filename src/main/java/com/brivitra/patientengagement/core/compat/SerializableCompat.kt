package com.brivitra.patientengagement.core.compat

import android.content.Intent
import android.os.Build
import android.os.Bundle
import java.io.Serializable

/**
使用Bundle或Intent获取序列化对象的兼容方法。
 */
object SerializableCompat {
    /**
     * This method first checks the version of the SDK before calling [Bundle.getSerializable] to ensure the type
     * returned from the method is a subtype of the [Serializable] object that is being gotten.
     *
     * On API 33 and above the typed [Bundle.getSerializable] is called; below that the untyped one is called and
     * a value of another type yields null.
     *
     * @param bundle - the bundle to retrieve the serialized object from
     * @param name   - the key name of the serializable
     */
    @Suppress("DEPRECATION")
    fun <T : Serializable> getSerializable(
        bundle: Bundle,
        name: String?,
        clazz: Class<T>,
    ): T? {
        // API 33 (TIRAMISU) added the typed lookup; older versions only have the deprecated
        // untyped one.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getSerializable(name, clazz)
        } else {
            // takeIf turns a value of the wrong type into null, so cast sees only null or a
            // matching instance and cannot throw.
            clazz.cast(bundle.getSerializable(name).takeIf { clazz.isInstance(it) })
        }
    }

    /**
     * This method first checks the version of the SDK before calling [Intent.getSerializableExtra] to ensure the type
     * returned from the method is a subtype of the [Serializable] object that is being gotten.
     *
     * On API 33 and above the typed [Intent.getSerializableExtra] is called; below that the untyped one is called and
     * a value of another type yields null.
     *
     * @param intent    - the intent to retrieve the serialized object from
     * @param name      - the key name of the serializable
     */
    @Suppress("DEPRECATION")
    fun <T : Serializable> getSerializableExtra(
        intent: Intent,
        name: String?,
        clazz: Class<T>,
    ): T? {
        // Same version split as getSerializable, for intent extras.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(name, clazz)
        } else {
            // A wrong-typed extra yields null instead of a ClassCastException.
            clazz.cast(intent.getSerializableExtra(name).takeIf { clazz.isInstance(it) })
        }
    }
}
