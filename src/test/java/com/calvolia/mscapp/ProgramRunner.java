package com.calvolia.mscapp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadow.api.Shadow;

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

    /**
     * The program watches its app folders until its process ends; each test's program would keep
     * its watchers (one inotify instance each, a limited number per user) open for the whole run.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            Class<?> apps = bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("com.calvolia.app.AppManager");
            Field installed = apps.getDeclaredField("installedApps");
            installed.setAccessible(true);
            List<Object> all = new ArrayList<>();
            if (installed.get(null) != null) all.addAll((List<?>) installed.get(null));
            all.add(apps.getField("currentApp").get(null));
            for (Object app : all) {
                Object watcher = app == null ? null : app.getClass().getField("pageHelper").get(app);
                if (watcher == null) continue;
                Field subDirs = watcher.getClass().getDeclaredField("watchers");
                subDirs.setAccessible(true);
                List<Object> observers = new ArrayList<>();
                observers.add(watcher);
                if (subDirs.get(watcher) != null) observers.addAll((List<?>) subDirs.get(watcher));
                watcher.getClass().getMethod("stopWatching").invoke(watcher);
                // Robolectric's FileObserver opens its watch service when it is made and never closes it
                for (Object observer : observers) {
                    Object shadow = Shadow.extract(observer);
                    Field service = shadow.getClass().getDeclaredField("watchService");
                    service.setAccessible(true);
                    ((AutoCloseable) service.get(shadow)).close();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }
}
