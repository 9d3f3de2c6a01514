package com.calvolia.mscapp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that gives each test method classes of its own, as a fresh process would:
 * the program keeps its state in static fields (Android ends the process when it closes), so a
 * test that calls Program.start more than once in a test run uses this runner.
 */
public class ProgramRunner extends RobolectricTestRunner {
    private static int runs;

    public ProgramRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // A configuration no other test has makes Robolectric load the classes anew.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("com.calvolia.mscapp.Run" + (++runs)).build();
    }
}
