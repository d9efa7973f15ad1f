package androidx.test.ext.truth.content;

import android.content.Intent;

import com.google.common.base.Objects;
import com.google.common.truth.Correspondence;

/**
 * A collection of common {@link Correspondence} instances that can be used to facilitate assertions
 * associated with {@link android.content.Intent}s.
 */
public final class IntentCorrespondences {
  private IntentCorrespondences() {}

  /** Compares two {@link Intent}s and determines if their URI values are equal. */
  public static Correspondence<Intent, Intent> data() {
    // Objects.equal counts two null URIs as equal.
    return Correspondence.from(
        (actual, expected) -> Objects.equal(actual.getData(), expected.getData()),
        "has getData() equal to");
  }

  /** Compares two {@link Intent}s and determines if their action strings are equal. */
  public static Correspondence<Intent, Intent> action() {
    return Correspondence.from(
        (actual, expected) -> Objects.equal(actual.getAction(), expected.getAction()),
        "has getAction() equal to");
  }

  /**
   * Compares two {@link Intent}s and determines if all of their qualities match that of the given
   * correspondences.
   */
  public static Correspondence<Intent, Intent> all(Correspondence<Intent, Intent>... expected) {
    StringBuilder description = new StringBuilder();
    // Joins each correspondence's toString() with " and ", so two give "A and B" and none gives an
    // empty description.
    for (int i = 0; i < expected.length; ++i) {
      description.append(expected[i]);
      if (i + 1 < expected.length) {
        description.append(" and ");
      }
    }
    return Correspondence.from(
        (actual, expected2) -> {
          // With no correspondences given, every pair of intents matches; otherwise checking stops
          // at the first condition that fails.
          for (Correspondence<Intent, Intent> condition : expected) {
            if (!condition.compare(actual, expected2)) {
              return false;
            }
          }
          return true;
        },
        description.toString());
  }
}
