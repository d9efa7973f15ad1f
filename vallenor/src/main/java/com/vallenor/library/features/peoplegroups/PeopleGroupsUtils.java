/*
 * Declares an empty final class in the people-groups package, with no fields or methods.
 */
package com.vallenor.library.features.peoplegroups;

public final class PeopleGroupsUtils {
}
