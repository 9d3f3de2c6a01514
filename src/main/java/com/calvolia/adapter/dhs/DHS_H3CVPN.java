/*
 * Exposes VPN login, status, logout, connect and web-view transform calls to script by forwarding
 * each one to a plugin loaded by class name. ID_INIT has to run first, because the other ids call
 * vpnManager directly. Each operation is a byte code sent to the plugin as its decimal string, so
 * CONNECT becomes "3". The plugin's return value is written back into the script slot at pOffset.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.plugin.Plugin;
import com.calvolia.plugin.PluginLoader;
import com.google.a.b.b_2;
import com.google.a.b.g;

public class DHS_H3CVPN extends g {
    public static final int ID_INIT                         = 980000;
    public static final int ID_LOGIN                        = 980001;
    public static final int ID_ISONLINE                     = 980002;
    public static final int ID_LOGOUT                       = 980003;
    public static final int ID_CONNECT                      = 980004;
    public static final int ID_WEBVIEWHTTPTRANSFORM         = 980005;

    /**
     * Operation codes are turned into strings with String.valueOf before they reach the plugin's
     * process method.
     */
    public final static byte LOGIN = 0x00;
    public final static byte ISONLINE = 0x01;
    public final static byte LOGOUT = 0x02;
    public final static byte CONNECT = 0x03;
    public final static byte WEBVIEWHTTPTRANSFORM = 0x04;

    public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
            .addNative("init", ID_INIT, 0)
            .addNative("login", ID_LOGIN, 4)
            .addNative("isOnline", ID_ISONLINE, 0)
            .addNative("logout", ID_LOGOUT, 0).addNative("connect", ID_CONNECT, 2)
            .addNative("webviewHttpTransForm", ID_WEBVIEWHTTPTRANSFORM, 1);

    /**
     * Null until ID_INIT runs; running init again replaces it with a fresh plugin instance.
     */
    private Plugin vpnManager;

    public DHS_H3CVPN() {
        super(DHS_H3CVPN._PROTOTYPE);
    }
    
    @Override
    public void evalNative(int pNativeId, b_2 pArgs, int pOffset, int pNumArgs) {
        switch (pNativeId) {
            case ID_INIT:
                vpnManager = getVpnManager();
                break;
            case ID_LOGIN: {
                    String user = pArgs.f(pOffset + 2);
                    String psw = pArgs.f(pOffset + 3);
                    String gw = pArgs.f(pOffset + 4);
                    String interfaceNumber = pArgs.f(pOffset + 5);
                    // Script arguments start at pOffset + 2 and are passed in the order user,
                    // password, gateway, interface number.
                    pArgs.a(pOffset, vpnManager.process(String.valueOf(LOGIN), new String[] { user, psw, gw, interfaceNumber }));
                }
                break;
            case ID_ISONLINE:
                pArgs.a(pOffset, vpnManager.process(String.valueOf(ISONLINE), null));
                break;
            case ID_LOGOUT:
                pArgs.a(pOffset, vpnManager.process(String.valueOf(LOGOUT), null));
                break;
            case ID_CONNECT: {
                    String user = pArgs.f(pOffset + 2);
                    String psw = pArgs.f(pOffset + 3);
                    pArgs.a(pOffset, vpnManager.process(String.valueOf(CONNECT), new String[] { user, psw }));
                }
                break;
            case ID_WEBVIEWHTTPTRANSFORM: {
                    // Passed to the plugin as the raw object, without converting it to a string.
                    Object protocolString = pArgs.e(pOffset + 2);
                    pArgs.a(pOffset, vpnManager.process(String.valueOf(WEBVIEWHTTPTRANSFORM), protocolString));
                }
                break;
            default:
                super.evalNative(pNativeId, pArgs, pOffset, pNumArgs);
                break;
        }
    }

    /**
     * Any exception during loading or initialising is printed and swallowed. The method then
     * returns null, or an instance whose initialize threw before completing.
     */
    private Plugin getVpnManager() {
        Plugin vpnManager = null;
        try {
            vpnManager = (Plugin) PluginLoader.newInstance2("com.calvolia.adapter.dhs.plugin.H3CVPNManager");
            if(null != vpnManager) {
                vpnManager.initialize(PlatformUtil2.context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return vpnManager;
    }
}
