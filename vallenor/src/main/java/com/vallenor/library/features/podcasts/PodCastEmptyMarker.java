/*
 * Declares an empty final class with no fields or methods.
 */
package com.vallenor.library.features.podcasts;

public final class PodCastEmptyMarker
{
}
