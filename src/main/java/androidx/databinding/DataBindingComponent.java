package androidx.databinding;

/**
 * App-level component interface that a Gradle data-binding build generates; empty, since every
 * binding adapter of the app is static.
 */
public interface DataBindingComponent {
}
