/*
 * Holds one Recognizer built from the context and the owning VoiceRecognizer, and passes start,
 * stop, volume monitoring and parameter access to it. Each call does nothing when that Recognizer
 * is absent.
 */
package com.lansalix.recognizer;

import android.content.Context;

import com.zalravan.recognizer.Recognizer;

public class EngineController
{
    Recognizer core = null;

    public EngineController(Context p, VoiceRecognizer r)
    {
        core = new Recognizer(p, r);
    }

    /**
     * Returns 0 whether or not core exists; start5 runs only when it does.
     */
    public int start()
    {
        if (core != null)
        {
            core.start5();
        }
        return 0;

    }

    public void setEnabled(boolean enabled)
    {
        if (core != null)
        {
            core.setVolumeMonitor(enabled);
        }

    }

    /**
     * Returns the Recognizer's own status for the key, or 0 when there is no core.
     */
    public int setParam(String key, Object value)
    {
        if (core != null)
        {
            return core.setParam(key, value);
        }

        return 0;

    }

    public Object getParam(String key)
    {
        if (core != null)
        {
            return core.getParam(key);
        }
        return null;
    }

    public int stop()
    {
        if (core != null)
        {
            core.stop();
        }

        return 0;
    }
}
