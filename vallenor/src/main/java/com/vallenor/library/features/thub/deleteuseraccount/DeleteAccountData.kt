/*
 * A mutable holder for the values gathered while deleting an account: contact details, password,
 * and each channel's codes and tokens, all initially null.
 */
package com.vallenor.library.features.thub.deleteuseraccount

data class DeleteAccountData(
    var email: String? = null,
    var phone: String? = null,
    var password: String? = null,
    var phoneCode: String? = null,
    var emailCode: String? = null,
    var phoneToken: String? = null,
    var emailToken: String? = null,
    var phoneVerificationToken: String? = null,
    var emailVerificationToken: String? = null,
)
