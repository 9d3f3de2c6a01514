/*
 * Gives scripts four calls that forward to PlatformUtil2's JnSec service. getParam and login send
 * request codes 1 and 2 with one and four strings, logout sends code 3 with no data, and isPlugin
 * asks whether the service is available. The class keeps no state beyond a shared instance created
 * lazily.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.PlatformUtil2;
import com.google.a.b.b_2;
import com.google.a.b.g;

public class DHS_JNSec extends g{
    public static final int ID_INIT_JNSec = 820000;
    public static final int ID_GetParam = 820001;
    public static final int ID_Login = 820002;
    public static final int ID_IsPlugin = 820003;
    public static final int ID_Logout = 820004;

    public static final g _PROTOTYPE = new g(
            g.OBJECT_PROTOTYPE)
            .addNative("getParam", ID_GetParam, 4)
            .addNative("login", ID_Login, 4)
            .addNative("isPlugin", ID_IsPlugin, 4)
            .addNative("logout", ID_Logout, 4)
            ;

    private static DHS_JNSec instance = null;

    public DHS_JNSec() {
        super(_PROTOTYPE);
    }

    public static DHS_JNSec getInstance() {
        if (instance == null) {
            instance = new DHS_JNSec();
        }
        return instance;
    }

    @Override
    public void evalNative(int id, b_2 args, int offset, int dot) {

        switch (id) {
            case ID_GetParam:
                // Each result, including the boolean from isJnSecAvailable, is stored at offset.
                // Arguments are read from offset + 2 onward, so login uses offset + 2 through
                // offset + 5.
                args.a(offset, PlatformUtil2.invokeJnSecService(1, new String[]{args.f(offset + 2)}));
                break;
            case ID_Login:
                args.a(offset, PlatformUtil2.invokeJnSecService(2, new String[]{
                        args.f(offset + 2),
                        args.f(offset + 3),
                        args.f(offset + 4),
                        args.f(offset + 5)
                }));
                break;
            case ID_IsPlugin:
                args.a(offset, PlatformUtil2.isJnSecAvailable());
                break;
            case ID_Logout:
                // Logout sends null rather than an empty array.
                args.a(offset, PlatformUtil2.invokeJnSecService(3, null));
                break;
            default:
                super.evalNative(id, args, offset, dot);
        }
    }

}
