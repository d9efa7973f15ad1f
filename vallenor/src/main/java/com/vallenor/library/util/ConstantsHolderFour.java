/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.vallenor.library.util;

public final class ConstantsHolderFour {
}
