package com.brivitra.patientengagement.core.compat

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.IntentCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.BundleCompat
import java.io.Serializable

/**
 使用兼容性类而不是直接调用可能已弃用的方法的集合
 */


/**
 * 使用[ResourcesCompat]获取一个颜色
 */
fun Resources.getColorCompat(
    @ColorRes
    id: Int,

    theme: Resources.Theme? = null,
): Int = ResourcesCompat.getColor(this, id, theme)

/**
 * 使用[AppCompatResources]获取一个drawable
 */
fun Context.getDrawableCompat(
    @DrawableRes
    resId: Int
): Drawable? = AppCompatResources.getDrawable(this, resId)

/**
 *使用[AppCompatResources]获取其动态类型的drawable，类型不符时返回null
 */
fun <T : Drawable> Context.getDrawableOfType(
    @DrawableRes
    resId: Int,
    clazz: Class<T>,
): T? = getDrawableCompat(resId)?.takeIf { clazz.isInstance(it) }?.let { clazz.cast(it) }

/**
 * 使用[IntentCompat]从意图中获得一个可解析的Arraylist
 *
 * 更多内容参阅[IntentCompat]
 */
fun <T : Any> Intent.getParcelableArrayListExtraCompat(
    name: String?,
    clazz: Class<T>,
): ArrayList<T>? = IntentCompat.getParcelableArrayListExtra(this, name, clazz)

/**
 * 使用[BundleCompat]从bundle中获得一个可解析的
 *
 * 更多内容参阅[BundleCompat]
 */
fun <T : Any> Bundle.getParcelableCompat(
    key: String?,
    clazz: Class<T>,
): T? = BundleCompat.getParcelable(this, key, clazz)

/**
 * 使用[IntentCompat]从意图中获得一个可解析的
 *
 * 更多内容参阅[IntentCompat]
 */
fun <T : Any> Intent.getParcelableExtraCompat(
    name: String?,
    clazz: Class<T>,
): T? = IntentCompat.getParcelableExtra(this, name, clazz)

/**
 * 使用[SerializableCompat]从一个bundle获得一个可序列化的
 *
 * 更多内容参阅[SerializableCompat]
 */
fun <T : Serializable> Bundle.getSerializableCompat(
    name: String?,
    clazz: Class<T>,
): T? = SerializableCompat.getSerializable(this, name, clazz)

/**
 * 使用[SerializableCompat]从意图中获得一个可序列化的内容
 *
 * 更多内容参阅[SerializableCompat]
 */
fun <T : Serializable> Intent.getSerializableExtraCompat(
    name: String?,
    clazz: Class<T>,
): T? = SerializableCompat.getSerializableExtra(this, name, clazz)

/**
 * The same as [getParcelableArrayListExtraCompat].
 */
fun <T : Any> Intent.getParcelableArrayListCompat(
    name: String?,
    clazz: Class<T>,
): ArrayList<T>? = getParcelableArrayListExtraCompat(name, clazz)
