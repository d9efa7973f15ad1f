/*
 * Declares an empty final class with no members.
 */
package com.vallenor.library.features.notes;

final public class NotesMarker {
}
