package com.vallenor.library.features.thub.authflow

/**
 * Enummerable types available for THub authentication process screen's.
 */
enum class THubAuthFlowEmailScreenType {
    SIGN_IN,
    IN_FLOW,
}
