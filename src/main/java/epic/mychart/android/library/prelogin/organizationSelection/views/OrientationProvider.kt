/*
 * Returns the given Configuration's orientation, read anew on every call rather than captured
 * once.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.res.Configuration

internal class OrientationProvider(
    private val configuration: Configuration
) : Function0<Int> {
    override fun invoke(): Int = configuration.orientation
}
