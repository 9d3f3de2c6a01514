/*
 * Wraps WifiController for scripts: evalNative maps each numeric ID to one controller call and
 * returns its result through args at offset ret. IDs without a case, including init, enable,
 * disable, scan, remember and disconnect, fall through to super.evalNative. Lists of access points
 * are copied into a new b_2, with each entry wrapped in DHS_AccessPoint at the same index. A
 * script sets a scan-complete function through ID_SET_ON_SCANCOMPLELE, and onScanComplete later
 * calls it; until one is set, onScanComplete does nothing.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.db.AccessPointInfo;
import com.calvolia.adapter.db.WifiController;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

import java.util.List;

public class DHS_WIFI extends g {

    /**
     * 初始化
     * @type {Number}
     */
    public final static int ID_INIT = 450000;
    
    /**
     * WIFI模块状态
     * @type {Number}
     */
    public final static int ID_STATE = 450001;
    
    /**
     * 设置WIFI模块状态
     * @type {Number}
     */
    public final static int ID_SET_STATE = 450002;
    
    /**
     * WIFI模块是否可用
     * @type {Number}
     */
    public final static int ID_ISENABLED = 450003;
    
    /**
     * 打开WIFI模块
     * @type {Number}
     */
    public final static int ID_ENABLE = 450004;
    
    /**
     * 关闭WIFI模块
     * @type {Number}
     */
    public final static int ID_DISABLE = 450005;
    
    /**
     * 扫描WIFI热点
     * @type {Number}
     */
    public final static int ID_SCAN = 450006;
    
    /**
     * 获取当前扫描到的热点列表
     * @type {Number}
     */
    public final static int ID_GET_SCAN_RESULTS = 450007;
    
    /**
     * 开始监听WIFI状态
     * @type {Number}
     */
    public final static int ID_START_LISTEN_WIFI_STATE = 450008;

    /**
     * 停止监听WIFI状态
     * @type {Number}
     */
    public final static int ID_STOP_LISTEN_WIFI_STATE = 450009;
    
    /**
     * 获取已经保存过密码的热点列表
     * @type {Number}
     */
    public final static int ID_GET_REMEMBERED_NETWORKS = 450010;

    /**
     * 记住指定的热点
     * @type {Number}
     */
    public final static int ID_REMEMBER = 450011;
    
    /**
     * 连接指定的一个热点
     * @type {Number}
     */
    public final static int ID_CONNECT = 450012;
    
    /**
     * 断开与指定热点的连接
     * @type {Number}
     */
    public final static int ID_DIS_CONNECT = 450013;
    
    /**
     * 获取当前已经连接的热点ID
     * @type {Number}
     */
    public final static int ID_GET_CURRENT_NETWORKID = 450014;

    /**
     * 获取当前已经连接的热点名称
     * @type {Number}
     */
    public final static int ID_GET_CURRENT_SSID = 450015;

    /**
     * 扫描结束的时候触发
     * @type {Number}
     */
    public final static int ID_ON_SCANCOMPLELE = 450016;


    /**
     * 指定扫描结束的事件回调
     * @type {Number}
     */
    public final static int ID_SET_ON_SCANCOMPLELE = 450017;

	private final static g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE);
	private static DHS_WIFI wifi = null;
	/**
	 * Fetched once per instance when it is built, so every case uses the same controller.
	 */
	private WifiController wifiManager = WifiController.getInstance();
	/**
	 * Captured when the scan callback is set, and passed as both this and scope when it fires.
	 */
	Object window;
	 
	/**
	 * Lazily creates the shared instance; the constructor is private, so this is the only way to
	 * get one.
	 */
	public static DHS_WIFI getInstance(){
		if(wifi == null){
			wifi = new DHS_WIFI();
		}
		return wifi;
	}
	private DHS_WIFI(){
		super(_PROTOTYPE);
	}
	
	f onScanComplete = null;

	@Override
	public void evalNative(int ref, b_2 args, int ret, int funcCallarg) {
		switch (ref) {
		case ID_STATE:{
			// The state is widened to double before being handed back, while the network ID case
			// below hands back an Integer.
			args.a(ret, (double)wifiManager.getWifiState());
			break;
		}
		case ID_ISENABLED:{
			args.a(ret, wifiManager.isWifiEnabled2());
			break;
		}
		case ID_GET_SCAN_RESULTS:{
			List<AccessPointInfo> result = wifiManager.getScanResults();
			b_2 aa = new b_2();
			// A null list is treated as empty, so scripts still get a list, possibly with no
			// entries.
			int size = result == null ? 0 : result.size();
			for(int i=0;i<size;i++){
				aa.a(i, new DHS_AccessPoint(result.get(i)));
			}
			args.a(ret, aa);
			break;
		}
		case ID_START_LISTEN_WIFI_STATE:{
			wifiManager.startMonitoring();
			break;
		}
		case ID_STOP_LISTEN_WIFI_STATE:{
			wifiManager.stopMonitoring();
			break;
		}
		// Saved networks go through the same copy-and-wrap steps as scan results.
		case ID_GET_REMEMBERED_NETWORKS:{
			List<AccessPointInfo> result = wifiManager.getSavedNetworks();
			b_2 aa = new b_2();
			int size = result == null ? 0 : result.size();
			for(int i=0;i<size;i++){
				aa.a(i, new DHS_AccessPoint(result.get(i)));
			}
			args.a(ret, aa);
			break;
		}
		case ID_CONNECT:{
			// The ID arrives as a double and the cast truncates it, so 3.9 selects network 3.
			double networkId = args.d(ret+2);
			wifiManager.selectNetwork((int)networkId);
			break;
		}
		case ID_GET_CURRENT_NETWORKID:{
			int result = wifiManager.getConnectedNetworkId();
			args.a(ret, Integer.valueOf(result));
			break;
		}
		case ID_GET_CURRENT_SSID:{
			String result = wifiManager.getSsid();
			args.a(ret, result);
			break;
		}
		case ID_SET_ON_SCANCOMPLELE:{
			this.window=ScriptBridge.processor.processSrc((byte)42, null, null, this, null);
			// Replaces any earlier callback; the ID_ON_SCANCOMPLELE case returns whichever one is
			// stored, or null if none was set.
			onScanComplete = (f) args.e(ret);
			break;
		}
		case ID_ON_SCANCOMPLELE:{
			args.a(ret, onScanComplete);
			break;
		}
		
		
		default:
			super.evalNative(ref, args, ret, funcCallarg);
		}
		
	}
	
	public void onScanComplete(){
		// Only slots 0 to 2 are filled, so the callback receives no scan data as arguments.
		if (onScanComplete != null) {
			b_2 arg = new b_2();
			arg.a(0, window);// set this Object
			arg.a(1, window);// set scope Object
			arg.a(2, onScanComplete);// set callback function
			onScanComplete.a(arg, 1, 0);
		}
	}
	
}
