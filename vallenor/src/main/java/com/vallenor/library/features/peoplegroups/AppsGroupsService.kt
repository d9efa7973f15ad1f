package com.vallenor.library.features.peoplegroups

/**
 * The groups server (RetrofitServiceBuilder.appsGroupService).
 */
interface AppsGroupsService
