/*
 * Lists the states the delete-account flow can be in: entry, method choice, three verification
 * routes, cancel, invalid account, confirmation, deletion in progress and done.
 */
package com.vallenor.library.features.thub.deleteuseraccount

enum class DeleteUserAccountSteps {
    START,
    SELECT_VERIFICATION_METHOD,
    VERIFICATION_PASSWORD,
    VERIFICATION_EMAIL,
    VERIFICATION_PHONE,
    CANCEL,
    INVALID_ACCOUNT,
    CONFIRM_DELETE_ACCOUNT,
    DELETING_ACCOUNT,
    ACCOUNT_DELETED
}
