/*
 * Declares an empty final class with no fields or methods.
 */
package com.vallenor.library.features.thub.authflow;

public final class AuthFlowHolder {
}
