package com.calvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvolia.config2.Strings;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;
import com.calvolia.script.ScriptBridge;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The licence check of an app's msc.dat stays in force: no msc.dat restricts, a bad one quits. */
@RunWith(ProgramRunner.class)
public class VerifyTest {
    private static boolean alerts(String text) throws Exception {
        return Program.waitFor(() -> UiManager.getInstance() != null && UiManager.getInstance().secondaryPanel != null
                && text.equals(UiManager.getInstance().secondaryPanel.messageLabel.text));
    }

    @Test
    public void anAppWithoutMscDatIsRestrictedAndOneWithABadMscDatCloses() throws Exception {
        AppStartTest.writeApp("APPONE", "home", "home.xml");
        AppStartTest.writeApp("APPTWO", "home", "home.xml");
        Program.writeApp("APPTWO", "msc.dat", "not a signature");
        Activity activity = Program.start("APPONE");
        assertTrue(alerts(Strings.MSG_ALERT_FIRST));
        assertFalse(AppManager.currentApp.isVerified());
        ScriptBridge.processor.processCmd(null, (byte) 57, new String[] {"APPTWO"});
        assertTrue(alerts(Strings.MSG_ALERT_THIRD));
        MscVerifier verifier = AppManager.currentApp.verifier;
        assertEquals(1, verifier.state);
        for (int i = 0; i <= verifier.checkInterval; i++) verifier.excute();
        assertTrue(activity.isFinishing());
    }
}
