/*
 * Adapts the fragment's download callback to a plain function by forwarding each Result<Uri?>
 * unchanged to onDownloadComplete.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.net.Uri

internal class PreloginInternalWebViewFragmentOnCreateViewClosure2(private val fragment: PreloginInternalWebViewFragment) :
    Function1<Result<Uri?>, Unit> {
    override fun invoke(result: Result<Uri?>) {
        fragment.onDownloadComplete(result)
    }
}
