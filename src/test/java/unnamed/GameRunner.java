/*
 * Takes Robolectric's normal class-loader configuration and rebuilds it as an anonymous subclass
 * that differs in one rule only: javax.microedition classes are acquired too.
 */
package unnamed;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric leaves every javax.* class to the JVM's own class loader, so the porting layer's
 * javax.microedition classes would see other copies of the game's classes than the sandbox's.
 * This runner loads them in the sandbox with the rest of the app.
 */
public class GameRunner extends RobolectricTestRunner {

    public GameRunner(final Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(final FrameworkMethod method) {
        // Copies every setting of the default configuration into a builder, so passing all its
        // fields on below leaves nothing else changed.
        final InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses,
                b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(final String name) {
                // The prefix check runs first; every other name falls back to Robolectric's own
                // rule.
                return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
            }
        };
    }
}
