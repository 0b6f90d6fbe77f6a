package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI

/**
 * Retrieves the [IMyChartRefComponentAPI] from the component registry.
 */
internal fun getMyChartRefApi() = ComponentAPIProvider.getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

/**
 * Retrieves the [IAuthenticationComponentHostingApplication] from the component registry.
 */
internal fun getAuthHostingApi() = ComponentAPIProvider.getApi(ComponentAPIKey.MyChartRef, Any::class.java) as IAuthenticationComponentHostingApplication?
