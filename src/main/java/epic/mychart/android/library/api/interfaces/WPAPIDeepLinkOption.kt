/*
 * Options an IWPDeepLink can carry, returned by its getOptions method.
 */
package epic.mychart.android.library.api.interfaces

enum class WPAPIDeepLinkOption {
    SwitchPersonContext
}
