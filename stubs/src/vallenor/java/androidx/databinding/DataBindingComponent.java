package androidx.databinding;

/**
 * Stand-in for the data-binding runtime's DataBindingComponent (androidx.databinding:databinding-runtime is
 * not served): the type the *BindingImpl constructors take. The app's layouts use no binding adapters, so it
 * has no members.
 */
public interface DataBindingComponent {
}
