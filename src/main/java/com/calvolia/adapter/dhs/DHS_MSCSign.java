/*
 * Gives scripts one call, start, which sends service request 1 to PlatformUtil2 with two position
 * strings, plus one result callback. The callback, and the window fetched when it is set, are
 * later packed by onResult. getInstance creates one shared instance lazily.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_MSCSign extends g {

    public static final int ID_INIT = 930000;
    public static final int ID_START_SIGN = 930001;
    public static final int ID_ONRESULT = 930003;
    public static final int ID_SET_ONRESULT = 930004;

    /**
     * onResult is registered with -1, and its setter id ID_SET_ONRESULT is one above ID_ONRESULT.
     */
    public static final g _PROTOTYPE = new g(
            g.OBJECT_PROTOTYPE)
            .addNative("onResult", ID_ONRESULT, -1)
            .addNative("start", ID_START_SIGN, 2);

    private static DHS_MSCSign instance = null;

    private Object window = null;
    private f mOnResult = null;

    public DHS_MSCSign() {
        super(_PROTOTYPE);
    }

    public static DHS_MSCSign getInstance() {
        if (instance == null) {
            instance = new DHS_MSCSign();
        }
        return instance;
    }

    @Override
    public void evalNative(int id, b_2 args, int offset, int dot) {
        switch (id) {
            case ID_START_SIGN:
                // Zero selects the default: with 0 and 2.5 the service gets "1.0" and "2.5".
                // Nonzero values are formatted by String.valueOf on the Double, so 3 is sent as
                // "3.0".
                Double a = args.d(offset + 2);
                Double b = args.d(offset + 3);
                String posX = "1.0";
                String posY = "1.0";
                if (a != 0) {
                    posX = String.valueOf(a);
                }
                if (b != 0) {
                    posY = String.valueOf(b);
                }
                args.a(offset,PlatformUtil2.invokeService(1,new String[] { posX, posY }, this));
                break;
            case ID_SET_ONRESULT:
                window = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
                mOnResult = (f)args.e(offset);
                break;
            case ID_ONRESULT:
                args.a(offset, mOnResult);
                break;
            default:
                super.evalNative(id, args, offset, dot);
        }
    }

    /**
     * Slots 0 and 1 hold window, slot 2 the callback, slot 3 type and slot 4 data. Nothing happens
     * before a callback is set.
     */
    public void onResult(int type, String data) {
        if (mOnResult != null) {
            b_2 args = new b_2();
            args.a(0, window);
            args.a(1, window);
            args.a(2, mOnResult);
            args.a(3, type);
            args.a(4, data);
            mOnResult.a(args, 1, 2);
        }
    }
}
