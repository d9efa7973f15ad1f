package com.vallenor.library.features.common.chats.db

import androidx.room.Dao

/** AppDatabase's chatSettingsDao(); no file calls it yet, so it has no queries. */
@Dao
interface ChatSettingsDao
