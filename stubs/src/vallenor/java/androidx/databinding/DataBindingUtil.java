package androidx.databinding;

/**
 * Stand-in for the data-binding runtime's DataBindingUtil (androidx.databinding:databinding-runtime is not
 * served): the one member the *Binding classes call.
 */
public class DataBindingUtil {
    private DataBindingUtil() {
    }

    /** No app sets a default component, so the bindings get none. */
    public static DataBindingComponent getDefaultComponent() {
        // Always null here; the runtime returns what setDefaultComponent was given, and this stub
        // has no setter.
        return null;
    }
}
