package com.calvolia.mscapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ActivityMain → AndroidAccess → MscMain → AppLauncher → MscCore: with no app, the app list shows. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    @Test
    public void withNoAppTheAppListBecomesTheCurrentFrame() throws Exception {
        Program.start(null);
        Program.waitFor(() -> "_applist_".equals(Program.currentFrame().pageId));
        assertEquals("_applist_", Program.currentFrame().pageId);
    }
}
