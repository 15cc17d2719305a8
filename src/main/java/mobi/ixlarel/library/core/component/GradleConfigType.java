package mobi.ixlarel.library.core.component;

/**
 * Lets the library read the app's build type.
 */
public interface GradleConfigType {
    boolean isGradleDebugMode();
}
