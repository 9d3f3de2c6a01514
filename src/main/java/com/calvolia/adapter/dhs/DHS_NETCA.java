/*
 * Loads a NETCAManager plugin on init and passes login, online check and logout to its process
 * method as command codes 1 to 3, storing each reply at offset. There is no shared instance; each
 * object holds its own plugin.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.plugin.Plugin;
import com.calvolia.plugin.PluginLoader;
import com.google.a.b.b_2;
import com.google.a.b.g;

/**
 * <pre>
 * 维护网证Vpn的接口
 *
 */
public class DHS_NETCA extends g {

    public static final int ID_INIT = 990000;
    public static final int ID_LOGIN = 990001;
    public static final int ID_ISONLINE = 990002;
    public static final int ID_LOGOUT = 990003;

    /**
     * Each code is sent as a string through String.valueOf: for example, ISONLINE travels as "2".
     */
    public static final byte LOGIN = 1;
    public static final byte ISONLINE = 2;
    public static final byte LOGOUT = 3;

    /**
     * Null until init runs, and still null if loading fails. The other three calls use it without
     * a null check, so init must come first.
     */
    private Plugin netCAManager;

    public static final g _PROTOTYPE = new g(OBJECT_PROTOTYPE)
            .addNative("init", ID_INIT, 0)
            .addNative("login", ID_LOGIN, 2)
            .addNative("isOnline", ID_ISONLINE, 0)
            .addNative("logout", ID_LOGOUT, 0);

    public DHS_NETCA() {
        super(_PROTOTYPE);
    }

    @Override
    public void evalNative(int id, b_2 args, int offset, int arg1) {
        switch (id) {
            case ID_INIT:
                netCAManager = getVpnManager();
                break;
            case ID_LOGIN:
                String username = args.f(offset + 2);
                String pwd = args.f(offset + 3);
                // The username from offset + 2 and the password from offset + 3 are sent together
                // as a two-element array.
                args.a(offset, netCAManager.process(String.valueOf(LOGIN), new String[] { username, pwd }));
                break;
            case ID_ISONLINE:
                args.a(offset, netCAManager.process(String.valueOf(ISONLINE), null));
                break;
            case ID_LOGOUT:
                args.a(offset, netCAManager.process(String.valueOf(LOGOUT), null));
                break;
            default:
                super.evalNative(id, args, offset, arg1);
        }
    }

    /**
     * Any exception during loading or initialize is printed and swallowed. A plugin created before
     * initialize threw is still returned.
     */
    private Plugin getVpnManager() {
        Plugin manager = null;
        try {
            manager = (Plugin) PluginLoader.newInstance2("com.calvolia.adapter.dhs.plugin.NETCAManager");
            if(manager != null){
                manager.initialize(PlatformUtil2.context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manager;
    }

}
