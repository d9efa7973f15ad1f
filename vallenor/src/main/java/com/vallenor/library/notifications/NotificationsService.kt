package com.vallenor.library.notifications

/**
 * The push-notifications server (RetrofitServiceBuilder.notificationsService).
 */
interface NotificationsService
