/*
 * Bundles the auth flow request body with a phone country code and previous phone value, both null
 * until set.
 */
package com.vallenor.library.features.thub.authflow

import android.content.Context

import com.cyvaro.kmm.thub.TCMTHubAuthFlowRequestBody

data class THubAuthData (
     val authData : TCMTHubAuthFlowRequestBody = TCMTHubAuthFlowRequestBody(),
     var phoneCountryCode : String? = null,
     var previousPhone : String? = null
)
{
     /**
      * Also stamps the request body with the context's package name.
      */
     constructor(cx : Context) : this() {
          authData.appPackageName = cx.packageName
     }
}
