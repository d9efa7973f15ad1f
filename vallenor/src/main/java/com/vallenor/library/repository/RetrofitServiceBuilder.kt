/*
 * Builds and caches Retrofit clients for the app's backends, all sharing one OkHttp client and,
 * for JSON, one Moshi instance. Each service property is created lazily on first access through
 * buildJSONService or buildXMLService, which choose the converter chain for the wire format. The
 * DEBUG constant picks QA or production base URLs for the apps, chats and notifications backends,
 * while the init block fixes the THub environment when the object initializes. Extension helpers
 * decode a failed response's error body with the same Moshi setup.
 */
package com.vallenor.library.repository

import com.vallenor.library.LibApplication
import com.vallenor.library.features.common.chats.AppsChatsService
import com.vallenor.library.features.livestream.LiveStreamService
import com.vallenor.library.features.livestream.RSSLiveStreamService
import com.vallenor.library.features.peoplegroups.AppsGroupsService
import com.vallenor.library.features.peoplegroups.GroupAccess
import com.vallenor.library.features.peoplegroups.GroupEventAction
import com.vallenor.library.features.peoplegroups.GroupStatus
import com.vallenor.library.features.prayerwall.PrayerWallService
import com.vallenor.library.notifications.AppsDevicesService
import com.vallenor.library.notifications.NotificationsService
import com.vallenor.library.repository.moshi.AsStringAdapter
import com.vallenor.library.repository.moshi.BigDecimalAdapter
import com.vallenor.library.repository.moshi.ColorAdapter
import com.vallenor.library.repository.moshi.ISODateTimeAsDateAdapter
import com.vallenor.library.repository.moshi.ISOInstantWithMicroAdapter
import com.vallenor.library.repository.moshi.ISOLocalDateAdapter
import com.vallenor.library.repository.moshi.InstantWithMicroAdapter
import com.vallenor.library.repository.moshi.LocalDateAsDateAdapter
import com.vallenor.library.repository.moshi.OnlyDateAdapter
import com.vallenor.library.repository.moshi.ZonedDateAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.cyvaro.kmm.pay.TCMPay
import com.cyvaro.kmm.thub.TCMTHubManager
import com.cyvaro.kmm.thub.TCMTHubService
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import java.lang.reflect.Type
import java.time.ZonedDateTime
import java.util.Date

object RetrofitServiceBuilder {

    /**
     * Because this is false, all three switchable base URLs resolve to production; setting it true
     * moves only those three to QA, not the hosted-service URLs or the THub environment.
     */
    private const val DEBUG = false

    private val TAG = RetrofitServiceBuilder::class.java.simpleName

    val TCM_PAY_ENV = TCMPay.ENV.PRODUCTION

    private const val APPS_BASE_URL_PRODUCTION = "https://apps.service.example/v1/"
    private const val APPS_BASE_URL_QA = "https://apps.qa-service.example/v1/"

    internal val APPS_BASE_URL =
        if (DEBUG) APPS_BASE_URL_QA else APPS_BASE_URL_PRODUCTION

    private const val CHATS_BASE_URL_PRODUCTION = "https://chat.service.example/v1/"
    private const val CHATS_BASE_URL_QA = "https://chat.qa-service.example/v1/"

    internal val CHATS_BASE_URL =
        if (DEBUG) CHATS_BASE_URL_QA else CHATS_BASE_URL_PRODUCTION

    private const val NOTIFICATIONS_BASE_URL_PRODUCTION =
        "https://notifications.service.example/v1/"
    private const val NOTIFICATIONS_BASE_URL_QA =
        "https://notifications.qa-service.example/v1/"


    const val IS_THUB_PRODUCTION = true


    /**
     * Runs once, when the object is first accessed, so THub is set to production before any
     * service here is used, regardless of DEBUG.
     */
    init {
        // Set THub production.
        TCMTHubManager.setEnv(TCMTHubService.ENV.PRODUCTION)
    }

    internal val NOTIFICATIONS_BASE_URL =
        if (DEBUG) NOTIFICATIONS_BASE_URL_QA else NOTIFICATIONS_BASE_URL_PRODUCTION

    /**
     * The base URL comes from the app config at first access, so LibApplication must already be
     * set up by then; this service uses the XML converter only.
     */
    val appDevicesService: AppsDevicesService by lazy {
        val baseUrl = LibApplication.getInstance().config.baseUrl
        buildXMLService(baseUrl, AppsDevicesService::class.java)
    }

    val appsGroupService: AppsGroupsService by lazy {
        buildJSONService(APPS_BASE_URL, AppsGroupsService::class.java)
    }

    val appsChatsService: AppsChatsService by lazy {
        buildJSONService(CHATS_BASE_URL, AppsChatsService::class.java)
    }

    val notificationsService: NotificationsService by lazy {
        buildJSONService(NOTIFICATIONS_BASE_URL, NotificationsService::class.java)
    }

    /**
     * Shares its host with rssLiveStreamService but decodes JSON, while that one decodes XML.
     */
    val liveStreamService: LiveStreamService by lazy {
        buildJSONService(
            "https://apps.hosted-service.example/api/v1/",
            LiveStreamService::class.java
        )
    }

    val rssLiveStreamService: RSSLiveStreamService by lazy {
        buildXMLService(
            "https://apps.hosted-service.example/api/v1/",
            RSSLiveStreamService::class.java
        )
    }

    val prayerWallsService: PrayerWallService by lazy {
        buildJSONService("https://apps.hosted-service.example/api/v1/", PrayerWallService::class.java)
    }

    /**
     * Entries added with add take precedence over addLast ones, and KotlinJsonAdapterFactory comes
     * last so every custom adapter wins over reflection. Unknown enum strings map to UNKNOWN,
     * PUBLIC or CLOSED instead of failing, and only GroupAccess and GroupStatus are wrapped with
     * nullSafe, letting a JSON null pass as null. This property is public because the inline
     * helpers below read it from caller code.
     */
    val moshi by lazy {
        Moshi.Builder()
            .add(AsStringAdapter.FACTORY)
            .add(
                GroupEventAction::class.java,
                EnumJsonAdapter.create(GroupEventAction::class.java)
                    .withUnknownFallback(GroupEventAction.UNKNOWN)
            )
            .add(
                GroupAccess::class.java,
                EnumJsonAdapter.create(GroupAccess::class.java)
                    .withUnknownFallback(GroupAccess.PUBLIC)
                    .nullSafe()
            )
            .add(
                GroupStatus::class.java,
                EnumJsonAdapter.create(GroupStatus::class.java)
                    .withUnknownFallback(GroupStatus.CLOSED)
                    .nullSafe()
            )
            .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
            .addLast(BigDecimalAdapter())
            .addLast(ColorAdapter())
            .addLast(OnlyDateAdapter())
            .addLast(LocalDateAsDateAdapter())
            .addLast(ZonedDateAdapter())
            .addLast(InstantWithMicroAdapter())
            .addLast(ISOLocalDateAdapter())
            .addLast(ISODateTimeAsDateAdapter())
            .addLast(ISOInstantWithMicroAdapter())
            .addLast(KotlinJsonAdapterFactory())
            .build()
    }

    private val moshiConverterFactory: MoshiConverterFactory by lazy {
        MoshiConverterFactory.create(moshi)
    }

    private val okHttpClient: OkHttpClient by lazy {
        HttpClientFactory.okHttpClient
    }

    /**
     * Retrofit asks this for converting parameters such as query and path values; returning null
     * hands every type but ZonedDateTime to the next factory or the default toString.
     */
    private val retrofitConverterFactory = object : Converter.Factory() {
        override fun stringConverter(
            type: Type,
            annotations: Array<Annotation>,
            retrofit: Retrofit
        ): Converter<*, String>? {
            return if (type == ZonedDateTime::class.java) {
                ZonedDateTimeQueryConverter
            } else {
                null
            }
        }
    }

    /**
     * Formats with the millisecond formatter from InstantWithMicroAdapter, so ZonedDateTime
     * parameters are sent in that fixed pattern rather than via toString.
     */
    private object ZonedDateTimeQueryConverter : Converter<ZonedDateTime, String> {
        override fun convert(date: ZonedDateTime?): String =
            InstantWithMicroAdapter.dateTimeWithMillisFormatter.format(date)
    }

    /**
     * Retrofit tries converter factories in order: the ZonedDateTime string converter first, then
     * scalars so String and primitive bodies stay raw text, then Moshi for everything else. A new
     * Retrofit is built on each call, and the lazy properties make that happen once per service.
     */
    internal fun <T> buildJSONService(baseUrl: String, service: Class<T>): T {
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(retrofitConverterFactory)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(moshiConverterFactory)
            .client(okHttpClient)
            .build()
        return retrofit.create(service)
    }

    /**
     * XML services get only the SimpleXml converter, without the ZonedDateTime parameter converter
     * or scalars.
     */
    internal fun <T> buildXMLService(baseUrl: String, service: Class<T>): T {
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(SimpleXmlConverterFactory.create())
            .client(okHttpClient)
            .build()
        return retrofit.create(service)
    }

    val appsBaseUrl: String
        get() = APPS_BASE_URL


    /**
     * Reified T supplies the class for the adapter. The error body string is read once and returns
     * null when there is no body or when a JsonDataException occurs; malformed JSON raises
     * JsonEncodingException, an IOException, which is not caught and reaches the caller.
     */
    inline fun <reified T> Response<*>.parseErrJsonResponse(): T? {
        val adapter = moshi.adapter(T::class.java)
        return errorBody()?.string()?.let {
            try {
                adapter.fromJson(it) as T
            } catch (e: JsonDataException) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Reads the error body once and tries to decode the same text as E and then as T, returning
     * only the T result or null.
     */
    inline fun <reified T, reified E> Response<*>.parseErrJsonResponseWithError(): T? {
        val adapter = moshi.adapter(T::class.java)
        val errorAdapter = moshi.adapter(E::class.java)
        return errorBody()?.string()?.let {
            try {
                // A JsonDataException here is swallowed so decoding as T still happens; other
                // exceptions escape before it.
                errorAdapter.fromJson(it)
            } catch (e: JsonDataException) {
                // The error body may not match the error type; ignored.
            }
            try {
                adapter.fromJson(it) as T
            } catch (e: JsonDataException) {
                e.printStackTrace()
                null
            }
        }
    }
}
