package androidx.databinding;

/**
 * Interface : DataBindingComponent
 * The build tools generate this per app; the app has no binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
