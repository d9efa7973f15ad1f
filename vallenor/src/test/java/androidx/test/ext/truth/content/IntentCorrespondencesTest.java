/*
 * Checks IntentCorrespondences. action() compares only actions and data() compares only data URIs.
 * all() requires each of its parts to match and builds its description from theirs.
 */
package androidx.test.ext.truth.content;

import static com.google.common.truth.Truth.assertThat;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentCorrespondencesTest {

    /**
     * A null data string gives an intent with no data URI, which the data tests rely on.
     */
    private static Intent intent(String action, String data) {
        return new Intent(action, data == null ? null : Uri.parse(data));
    }

    @Test
    public void actionComparesTheActionOnly() {
        assertThat(IntentCorrespondences.action().compare(intent("a", "x://1"), intent("a", "x://2"))).isTrue();
        assertThat(IntentCorrespondences.action().compare(intent("a", null), intent("b", null))).isFalse();
    }

    @Test
    public void dataComparesTheUriAndTwoNullsMatch() {
        assertThat(IntentCorrespondences.data().compare(intent("a", "x://1"), intent("b", "x://1"))).isTrue();
        // Two intents without data count as having equal data.
        assertThat(IntentCorrespondences.data().compare(intent("a", null), intent("b", null))).isTrue();
        assertThat(IntentCorrespondences.data().compare(intent("a", "x://1"), intent("a", null))).isFalse();
    }

    @Test
    public void allNeedsEveryCorrespondence() {
        // The combined description is the parts' descriptions joined by " and ".
        assertThat(IntentCorrespondences.all(IntentCorrespondences.action(), IntentCorrespondences.data()).toString())
                .isEqualTo("has getAction() equal to and has getData() equal to");
        assertThat(IntentCorrespondences.all(IntentCorrespondences.action(), IntentCorrespondences.data())
                .compare(intent("a", "x://1"), intent("a", "x://1"))).isTrue();
        assertThat(IntentCorrespondences.all(IntentCorrespondences.action(), IntentCorrespondences.data())
                .compare(intent("a", "x://1"), intent("a", "x://2"))).isFalse();
        // With no parts, all() accepts any pair of intents and has an empty description.
        assertThat(IntentCorrespondences.all().compare(intent("a", null), intent("b", "x://2"))).isTrue();
        assertThat(IntentCorrespondences.<Intent>all().toString()).isEmpty();
    }
}
