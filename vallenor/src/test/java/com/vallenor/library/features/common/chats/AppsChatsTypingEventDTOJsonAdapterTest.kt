/*
 * Checks that Moshi, built with the app's adapters, turns a typing-event JSON object into
 * AppsChatsTypingEventDTO. It reads snake-case keys and a space-separated UTC timestamp with six
 * fraction digits, and it rejects an event whose timestamp is null.
 */
package com.vallenor.library.features.common.chats

import com.vallenor.library.repository.moshi.InstantWithMicroAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.time.ZoneOffset
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class AppsChatsTypingEventDTOJsonAdapterTest {

    // as RetrofitServiceBuilder.moshi registers them
    private val adapter = Moshi.Builder()
        .addLast(InstantWithMicroAdapter())
        .addLast(KotlinJsonAdapterFactory())
        .build()
        .adapter(AppsChatsTypingEventDTO::class.java)

    @Test
    fun decodesAPusherTypingEvent() {
        val event = adapter.fromJson(
            """{"chat_id":"chat-42","user_id":"user-7","timestamp":"2024-03-01 10:15:30.123456Z",
               "startedTyping":true,"socket_id":"1234.5678"}"""
        )!!
        // The fraction .123456 is microseconds, which is 123456000 nanoseconds in
        // ZonedDateTime.of; the trailing Z gives UTC.
        assertEquals(
            AppsChatsTypingEventDTO(
                "chat-42", "user-7",
                ZonedDateTime.of(2024, 3, 1, 10, 15, 30, 123456000, ZoneOffset.UTC), true
            ),
            event
        )
        // The name shows the generated adapter serves the class ahead of the reflective factory
        // added last, wrapped by nullSafe so a JSON null reads as null.
        assertEquals("GeneratedJsonAdapter(AppsChatsTypingEventDTO).nullSafe()", adapter.toString())
        assertThrows(JsonDataException::class.java) {
            // A null timestamp, with startedTyping absent too, must make decoding fail rather than
            // yield a DTO.
            adapter.fromJson("""{"chat_id":"chat-42","user_id":"user-7","timestamp":null}""")
        }
    }
}
