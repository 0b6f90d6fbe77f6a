/*
 * On creation, this activity and its subclasses tell the application component API that the app
 * has resumed, passing the activity itself.
 */
package com.brivitra.patientengagement.core.midlogin

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

open class MidLoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Safe calls make this a no-op when the provider instance or the API is absent.
        ComponentAPIProvider.getInstance()?.getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
                ?.onAppResumed(this)
    }

}
