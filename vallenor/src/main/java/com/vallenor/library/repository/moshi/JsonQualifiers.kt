package com.vallenor.library.repository.moshi

import com.squareup.moshi.JsonQualifier

/*
 * The Moshi qualifiers that the adapters of this package (and the DTOs' generated adapters) select by.
 */

/** A JSON string holding encoded JSON ([AsStringAdapter]). */
@Retention(AnnotationRetention.RUNTIME) @JsonQualifier annotation class AsString

/** A colour as "#RRGGBB" / "#AARRGGBB" ([ColorAdapter]). */
@Retention(AnnotationRetention.RUNTIME) @JsonQualifier annotation class HexColor

/** An ISO date-time read into a java.util.Date ([ISODateTimeAsDateAdapter]). */
@Retention(AnnotationRetention.RUNTIME) @JsonQualifier annotation class ISODateTimeAsDate

/** An ISO instant with microseconds ([ISOInstantWithMicroAdapter]). */
@Retention(AnnotationRetention.RUNTIME) @JsonQualifier annotation class ISOInstantWithMicro

/** An ISO local date ([ISOLocalDateAdapter]). */
@Retention(AnnotationRetention.RUNTIME) @JsonQualifier annotation class ISOLocalDate

/** An instant read into a ZonedDateTime ([InstantWithMicroAdapter]). */
@Retention(AnnotationRetention.RUNTIME) @JsonQualifier annotation class Instant

/** An instant with a space separator and microseconds ([InstantWithMicroAdapter]). */
@Retention(AnnotationRetention.RUNTIME) @JsonQualifier annotation class InstantWithMicro

/** A local date read into a java.util.Date ([LocalDateAsDateAdapter]). */
@Retention(AnnotationRetention.RUNTIME) @JsonQualifier annotation class LocalDateAsDate

/** A "yyyy-MM-dd" date ([OnlyDateAdapter]). */
@Retention(AnnotationRetention.RUNTIME) @JsonQualifier annotation class OnlyDate

/** A "yyyy-MM-dd HH:mm:ssZ" date ([ZonedDateAdapter]). */
@Retention(AnnotationRetention.RUNTIME) @JsonQualifier annotation class ZonedDate
