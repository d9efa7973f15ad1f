package com.cyvaro.kmm.thub

import kotlinx.serialization.Serializable

/**
 * What the user entered so far in the sign-in/sign-up flow; sent whole with each step's action.
 *
 * @property useNewNumber On a phone selection, true to put the new number on the account
 */
@Serializable
class TCMTHubAuthFlowRequestBody {
    /**
     * Property names are the JSON keys THub reads, so renaming one changes what the flow receives.
     */
    var appPackageName: String? = null
    var email: String? = null
    var emailCode: String? = null
    var phoneCode: String? = null
    var pin: String? = null
    var password: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var phone: String? = null
    var useNewNumber: Boolean? = null
}
