package com.brivitra.patientengagement.core.component.util

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI

/**
 * Returns the instance of [IApplicationComponentAPI] provided by [ComponentAPIProvider]
 * for [ComponentAPIKey.Application].
 * @return The instance of [IApplicationComponentAPI] provided by [ComponentAPIProvider].
 */
val componentApi: IApplicationComponentAPI
    get() = ComponentAPIProvider.getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java) as IApplicationComponentAPI

/**
 * Returns the instance of [IAuthenticationComponentAPI] provided by [ComponentAPIProvider]
 * for [ComponentAPIKey.Authentication].
 * @return The instance of [IAuthenticationComponentAPI] provided by [ComponentAPIProvider].
 */
val authenticationApi: IAuthenticationComponentAPI
    get() = ComponentAPIProvider.getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java) as IAuthenticationComponentAPI

/**
 * Returns the instance of [IMyChartRefComponentAPI] provided by [ComponentAPIProvider]
 * for [ComponentAPIKey.MyChartRef].
 * @return The instance of [IMyChartRefComponentAPI] provided by [ComponentAPIProvider].
 */
val myChartRefApi: IMyChartRefComponentAPI
    get() = ComponentAPIProvider.getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java) as IMyChartRefComponentAPI

/**
 * Returns the [IApplicationComponentAPI] registered for [ComponentAPIKey.Application], or null when none is.
 */
fun getApplicationComponentAPI(): IApplicationComponentAPI? =
    ComponentAPIProvider.getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)

/**
 * Returns the [IAuthenticationComponentAPI] registered for [ComponentAPIKey.Authentication], or null when none is.
 */
fun getAuthenticationComponentAPI(): IAuthenticationComponentAPI? =
    ComponentAPIProvider.getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)

/**
 * Returns the [IMyChartRefComponentAPI] registered for [ComponentAPIKey.MyChartRef], or null when none is.
 */
fun getMyChartRefComponentAPI(): IMyChartRefComponentAPI? =
    ComponentAPIProvider.getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
