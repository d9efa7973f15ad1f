package com.vallenor.library.features.alerts.db

import androidx.room.Dao

/**
 * AppDatabase's readAlertDao(). Its queries come with their callers (AlertsNotificationUtils, not
 * in the tree yet).
 */
@Dao
interface ReadAlertDao
