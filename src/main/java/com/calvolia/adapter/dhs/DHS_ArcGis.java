/*
 * Starts an Activity whose class is loaded by name through PluginLoader, with arguments taken from
 * script, and passes results back to script through one shared instance. ID_START refreshes
 * window, reads nine string arguments, logs them to both MscLogger and the Android log, and calls
 * startArcGis. startArcGis turns those arguments into Intent extras and starts the Activity only
 * when server address, port and name are all present. onCompleted is stored and read through its
 * setter and getter IDs. onResult and the static callbackArcGis send values back using the stored
 * window, and dispose clears both window and onCompleted.
 */
package com.calvolia.adapter.dhs;

import android.content.Intent;
import android.util.Log;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.plugin.PluginLoader;
import com.calvolia.script.ScriptBridge;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_ArcGis extends g {
	/**
	 * IDs evalNative switches on; ID_ONCOMPLETED and ID_SET_ONCOMPLETED read and store
	 * onCompleted.
	 */
	public static final int ID_INIT_ARCGIS		   = 600000;//初始化地图方法
	public static final int ID_START               = 600001;//唤起地图页面方法
	public static final int ID_ONCOMPLETED             = 600002;    // getter
    public static final int ID_SET_ONCOMPLETED         = 600003;    // setter
    
    
    //下面的这些属性是要传递给地图页面的
    public static final String SERVER_ADDRESS_KEY="serveraddress";
    /**
     * Extra keys written by startArcGis; changing one of these values changes the key under which
     * the started Activity receives that extra.
     */
    public static final String SERVER_ADDRESS_PORT_KEY="serveraddressport";
    public static final String SERVER_ADDRESS_NAME_KEY="serveraddressname";
    public static final String IS_NEED_OPEN_GPS_KEY ="is_need_open_gps";
    public static final String IS_SHOW_EVENT_ADDRESS_KEY = "IS_SHOW_EVENT_ADDRESS_KEY";
    public static final String MLATITUDE_KEY ="latitude";
    public static final String LONGITUDE_KEY="longitude";
    public static final String CASE_TYPE_KEY="caseType";
    public static final String SMALL_CLASSLAYER_DESCRIPTION_KEY="smallClassLayerDescription";
    /**
     * Shared instance, null until getInstance runs; isSttInstanced and callbackArcGis test it.
     */
    private static DHS_ArcGis mArcGis= null;
	/**
	 * Set from processSrc on each ID_START and passed at indices 0 and 1 to callbacks; null before
	 * the first start and after dispose.
	 */
	protected Object window;
    protected f onCompleted = null; 
    
    /**
     * The constructor is private, so getInstance is the only way to obtain an instance; it uses
     * the plain OBJECT_PROTOTYPE.
     */
    private DHS_ArcGis() {
        super(OBJECT_PROTOTYPE);
    }
    
    public static DHS_ArcGis getInstance() {
    	if (mArcGis == null) {
    		mArcGis = new DHS_ArcGis();
    	}
        return mArcGis;
    }
    
    public static boolean isSttInstanced() {
        return mArcGis!=null;
    }
    
    
	@Override
	public void evalNative(int id, b_2 args, int offset, int length) {
		// The superclass call is deferred until after the switch and made only for IDs without a
		// case here.
		boolean evalSuper = false;
		switch (id) {
		
		case ID_START:{
            window = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
            // The first three values are trimmed, so surrounding spaces do not count when
            // startArcGis checks them for emptiness; the other six pass through unchanged.
            String serverAddress = args.f(offset + 2).trim();
            String serverPort = args.f(offset + 3).trim();
            String serverName = args.f(offset + 4).trim();
            String longitude = args.f(offset + 5);// 经度
            String latitude = args.f(offset + 6);// 纬度
            String caseType = args.f(offset + 7);// 案件类型
            String smallClassLayerDescription = args.f(offset + 8);// 选中图层的名字
            String isNeedOpenGPS = args.f(offset + 9);// 是否需要打开位置权限
            String showEventAddress = args.f(offset + 10);// 是否显示事件地址
            MscLogger.logMessage("DHS_ArcGis server_address = " + serverAddress);
            MscLogger.logMessage("DHS_ArcGis server_address_port = " + serverPort);
            MscLogger.logMessage("DHS_ArcGis server_address_name = " + serverName);
            MscLogger.logMessage("DHS_ArcGis ID_START _X = " + longitude);
            MscLogger.logMessage("DHS_ArcGis ID_START _Y = " + latitude);
            MscLogger.logMessage("DHS_ArcGis 事件类型" + caseType);
            MscLogger.logMessage("DHS_ArcGis slectedLayer = " + smallClassLayerDescription);
            MscLogger.logMessage("DHS_ArcGis openGps = " + isNeedOpenGPS);
            MscLogger.logMessage("DHS_ArcGis showEventAddress = " + showEventAddress);
            Log.d("arcgis", "DHS_ArcGis server_address = " + serverAddress);
            Log.d("arcgis", "DHS_ArcGis server_address_port = " + serverPort);
            Log.d("arcgis", "DHS_ArcGis server_address_name = " + serverName);
            Log.d("arcgis", "DHS_ArcGis ID_START _X = " + longitude);
            Log.d("arcgis", "DHS_ArcGis ID_START _Y = " + latitude);
            Log.d("arcgis", "DHS_ArcGis 事件类型" + caseType);
            Log.d("arcgis", "DHS_ArcGis slectedLayer = " + smallClassLayerDescription);
            Log.d("arcgis", "DHS_ArcGis openGps = " + isNeedOpenGPS);
            Log.d("arcgis", "DHS_ArcGis showEventAddress = " + showEventAddress);
            startArcGis(serverAddress,serverPort,serverName,longitude,latitude,caseType,smallClassLayerDescription,isNeedOpenGPS,showEventAddress);
		}
			break;
		case ID_ONCOMPLETED: {
			// Writes the stored handler, possibly null, back at offset.
			args.a(offset, onCompleted);
			break;
		}
		case ID_SET_ONCOMPLETED: {
			onCompleted = (f) args.e(offset);
			break;
		}
		default:
			evalSuper = true;
			break;
		}
		if (evalSuper) {
			super.evalNative(id, args, offset, length);
		}
	}
	
	/**
	 * Returns without effect until an instance exists. Otherwise it passes the shared instance's
	 * window, the instance itself and the number 35 to ScriptBridge.invoke, with longitude and
	 * latitude boxed as Double ahead of province and district.
	 */
	public static void callbackArcGis(final double longitude,final double latitude,final String province,final String district){
		if (!isSttInstanced()) {
			return;
		}
		ScriptBridge.invoke(mArcGis.window, mArcGis,35,
                new Object[]{
				Double.valueOf(longitude),
				Double.valueOf(latitude),
				province,
				district});
	}
	
	 public void onResult(String pX, String pY, String vin,String licence)
	    {
	        
	        // Does nothing while onCompleted is null. Otherwise window goes at 0 and 1, the
	        // handler at 2 and the four values at 3 to 6, with 4 as the count given to the call.
	        if (onCompleted != null)
	        {
	        	MscLogger.logMessage("ArcGis onResult pX :"+pX+",pY:"+pY);
	            b_2 callArgs = new b_2();
	            callArgs.a(0, window);
	            callArgs.a(1, window);
	            callArgs.a(2, onCompleted);
	            callArgs.a(3, pX);
	            callArgs.a(4, pY);
	            callArgs.a(5, vin);
	            callArgs.a(6, licence);
	            onCompleted.a(callArgs, 1, 4);
	        }
	    }
	 
	 @Override
	public String toString() {
		return "[object ArcGis]";
	}
	 /**
	     * 唤起地图页面
	     */
	    public void startArcGis(String serverAddress,String serverAddressPort,String serverAddressName,String longitude,String latitude,String caseType,String smallClassLayerDescription,String isNeedOpenGPS_str,String showEventAddress_str) {
	    	// Nothing happens unless the loader returns a Class; any other result, null included,
	    	// ends the method silently.
	    	Object obj = PluginLoader.loadClass("com.calvolia.arcgis.MapArcGis");

	        if (obj instanceof Class) {
	            Intent intent = new Intent();
	            intent.setClass(PlatformUtil2.context, (Class<?>) obj);
	            // All three server values must be non-empty according to StringUtils.isEmpty;
	            // otherwise the method returns before startActivity.
	            if (
	            		 !StringUtils.isEmpty(serverAddress)
	            		&&  !StringUtils.isEmpty(serverAddressPort)
	            		&&  !StringUtils.isEmpty(serverAddressName)
	            		){
	            	intent.putExtra(SERVER_ADDRESS_KEY, serverAddress);
	            	intent.putExtra(SERVER_ADDRESS_PORT_KEY, serverAddressPort);
	            	intent.putExtra(SERVER_ADDRESS_NAME_KEY, serverAddressName);
	            }else{
	            	return;
	            }
            	
	            // Coordinates are added only as a pair; if either one is empty, neither extra is
	            // set.
	            if (!StringUtils.isEmpty(latitude) && !StringUtils.isEmpty(longitude)) {
	            	intent.putExtra(LONGITUDE_KEY, longitude);
	            	intent.putExtra(MLATITUDE_KEY, latitude);
				}
            	// Any caseType other than "CASE_TYPE_PART" (ignoring case) becomes
            	// "CASE_TYPE_EVENT". For example, null or "foo" gives "CASE_TYPE_EVENT", while
            	// "case_type_part" is kept with its original casing.
            	intent.putExtra(CASE_TYPE_KEY, !"CASE_TYPE_PART".equalsIgnoreCase(caseType) ? "CASE_TYPE_EVENT" : caseType);
            	intent.putExtra(SMALL_CLASSLAYER_DESCRIPTION_KEY, smallClassLayerDescription);
            	// These boolean extras are only ever put as true, when the string equals "openGPS"
            	// or "showEventAddress" ignoring case; otherwise the key is absent rather than
            	// false.
            	if("openGPS".equalsIgnoreCase(isNeedOpenGPS_str)){
            		intent.putExtra(IS_NEED_OPEN_GPS_KEY, true);
            	}
            	if ("showEventAddress".equalsIgnoreCase(showEventAddress_str)) {
            		intent.putExtra(IS_SHOW_EVENT_ADDRESS_KEY, true);
    			}
	            // Both setClass and startActivity use the static PlatformUtil2.context.
	            PlatformUtil2.context.startActivity(intent);
	        }
	    	
	    }

    @Override
    public void dispose() {
        // Clears the references used by callbacks before the superclass dispose; the shared
        // instance itself stays in mArcGis.
        window = null;
        onCompleted = null;
        super.dispose();
    }

}
