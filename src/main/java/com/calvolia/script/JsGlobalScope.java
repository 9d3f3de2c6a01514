/*
 * Builds the global scope that scripts run in and runs script text against such a scope.
 * buildGlobalScope binds each script-visible name to a ScriptFunction that carries the shared
 * JsGlobalScope instance, a numeric id and a prototype. The ids given to those ScriptFunctions
 * match the case labels of a(int, scope), which returns the Java object for an id and hands
 * unlisted ids to the superclass. A few names, such as Log, Trace and network, are bound to
 * ready-made objects instead of constructors. runScript, loadScript and evalScript pass script
 * text and a scope to com.google.a.a.b_2.
 */
package com.calvolia.script;

import com.calvolia.adapter.dhs.AdapterDHS_System;
import com.calvolia.adapter.dhs.DHS_CardParser;
import com.calvolia.adapter.dhs.DHS_DataBase;
import com.calvolia.adapter.dhs.DHS_DragView;
import com.calvolia.adapter.dhs.DHS_GDCACert;
import com.calvolia.adapter.dhs.DHS_H3CVPN;
import com.calvolia.adapter.dhs.DHS_IDCReader;
import com.calvolia.adapter.dhs.DHS_IDCardParser;
import com.calvolia.adapter.dhs.DHS_IM;
import com.calvolia.adapter.dhs.DHS_ISIDCard;
import com.calvolia.adapter.dhs.DHS_JNSec;
import com.calvolia.adapter.dhs.DHS_JQPrinter;
import com.calvolia.adapter.dhs.DHS_KoalVpn;
import com.calvolia.adapter.dhs.DHS_MSCSign;
import com.calvolia.adapter.dhs.DHS_NETCA;
import com.calvolia.adapter.dhs.DHS_STT;
import com.calvolia.adapter.dhs.DHS_Senser;
import com.calvolia.adapter.dhs.DHS_ShenXinFu;
import com.calvolia.adapter.dhs.DHS_UPYun;
import com.calvolia.adapter.dhs.DHS_UlanKit;
import com.calvolia.adapter.dhs.DHS_WXPay;
import com.calvolia.adapter.dhs.DHS_idcard;
import com.calvolia.adapter.dhs.WXAuth.DHS_WXAuth;
import com.calvolia.adapter.dhs.Yg.DHS_YgPlan;
import com.calvolia.adapter.dhs.Yg.DHS_YgProposal;
import com.calvolia.adapter.dhs.Yg.DHS_YgTestCustomer;
import com.calvolia.adapter.dhs.Yg.DHS_Yglife;
import com.calvolia.adapter.mail.MailMessage;
import com.calvolia.lcdui.RouteSearchOptions;

import java.io.IOException;

/**
 * 构造javascript全局运作环境
 * 
 */
public class JsGlobalScope extends com.google.a.b.i implements com.google.a.b.h {

	/**
	 * Single factory shared by every ScriptFunction built below; each call to buildGlobalScope
	 * makes a new scope, but all of them are given this one object.
	 */
	public static JsGlobalScope instance = new JsGlobalScope();
	public static com.google.a.b.g createScope(){
		return buildGlobalScope();
	}
	/**
	 * Each call creates new constructor objects, while the prototypes they reference are static
	 * fields of their classes and so are shared by every scope built here.
	 */
	public static com.google.a.b.g buildGlobalScope() {
		com.google.a.b.g scope = com.google.a.a.b_2.a();
		// The id appears twice in each constructor call here. a() builds an object only for ids in
		// its switch, so a new binding needs a matching case there.
		scope.addVar("DOMParser", new ScriptFunction(instance,
				140000, DOMParser.parserPrototype,
				140000, 0));
		scope.addVar("RegExp", new ScriptFunction(instance,
				120000, RegExpObject.regExpProto,
				120000, 2));
		scope.addVar("XMLHttpRequest", new ScriptFunction(instance,
				100000, XMLHttpRequest.PROTOTYPE,
				100000, 0));

		scope.addVar("HttpRequest", new ScriptFunction(instance,
				880000, XmlHttpRequest.prototype,
				880000, 0));

		// SORTBY_FILENAME_ASC (110001) and SORTBY_FILENAME_DES (110002) are hung on the Fso
		// constructor itself as Double values, so no Fso instance is needed to reach them.
		scope.addVar("Fso", new ScriptFunction(instance, 110000,
				FsoObject.prototype, 110000, 0).addVar(
				"SORTBY_FILENAME_DES", new Double(
						110002.0)).addVar(
				"SORTBY_FILENAME_ASC", new Double(
						110001.0)));

		// Besides the 960000 constructor id, dragview gets natives numbered 960001 to 960011
		// (show, UpImg, DownImg, width, height, close), attached to the constructor object rather
		// than to DHS_DragView's prototype.
		scope
				.addVar(
						"dragview",
						new ScriptFunction(instance, 960000,
								DHS_DragView._PROTOTYPE,
								960000, 0).addNative("show",
								960001, 0)
								.addNative("UpImg", 960004,
										1).addNative("DownImg",
										960011, 1).addNative(
										"width", 960006, 1).addNative("height", 960008, 1).addNative("close", 960010, 0));

		// For id 150000, a() returns SmsHandler.getInstance() instead of constructing a new object
		// as most ids do.
		scope.addVar("SMSHandler", new ScriptFunction(instance,
				150000, SmsHandler.proto,
				150000, 0).addNative("sendSmsInSys",
				150007, 2));
		scope.addVar("Login", new ScriptFunction(instance, 190000,
				JsLogin.loginPrototype, 190000, 0));
		// Calendar is backed by LocalStore (180000), with get, insert and del attached to the
		// constructor.
		scope.addVar("Calendar", new ScriptFunction(instance,
				180000, LocalStore.storePrototype,
				180000, 0).addNative("get",
				180004, 1).addNative("insert",
				180001, 1).addNative("del",
				180002, 1));
		// GPS and PositionInfo share id 220000 and GpsObject.prototype, so both names produce a
		// new GpsObject from a().
		scope.addVar("GPS", new ScriptFunction(instance, 220000,
				GpsObject.prototype, 220000, 0));

		scope.addVar("PositionInfo", new ScriptFunction(instance, 220000,
				GpsObject.prototype, 220000, 0));

		scope.addVar("Search", new ScriptFunction(instance, 350000,
				SearchBridge.PROTOTYPE, 350000, 0));
		scope.addVar("Position", new ScriptFunction(instance,
				320000, PositionObject.positionProto,
				320000, 0));
		scope.addVar("Line", new ScriptFunction(instance, 330000,
				Line.linePrototype, 330000, 2));
		scope.addVar("Circle", new ScriptFunction(instance, 380000,
				Circle.circlePrototype, 380000, 2));
		scope.addVar("Polyline", new ScriptFunction(instance,
				520000, PolylineObject.polylineProto,
				520000, 1));
		scope.addVar("Polygon", new ScriptFunction(instance,
				530000, PolygonObject.polygonProto,
				530000, 1));
		scope.addVar("Camera", new ScriptFunction(instance, 240000,
				Camera2.prototype, 240000, 0));

		scope.addVar("Recorder", new ScriptFunction(instance,
				250000, RecorderObject.recorderProto,
				250000, 0));
		scope.addVar("SUSManager", new ScriptFunction(instance,
				260000, SUSManager.PROTOTYPE,
				260000, 0));
		// The adapter class receives this same, partly built scope, so any bindings it makes share
		// this scope object; it runs after SUSManager is bound and before CallManager.
		AdapterDHS_System.initAdapterDhsGlobal(scope);
		scope.addVar("CallManager", new ScriptFunction(instance,
				230000, CallManager.prototype,
				230000, 0));

		// Telephony is a second name for the CallManager constructor, with the same id 230000 and
		// prototype.
		scope.addVar("Telephony", new ScriptFunction(instance,
				230000, CallManager.prototype,
				230000, 0));

		scope.addVar("Contact", new ScriptFunction(instance,
				300000, Contact.contactPrototype,
				300000, 0).addNative("insert",
				300002, 1).addNative("exist",
				300003, 1).addNative("query",
				300004, 2).addNative("del",
				300007, 1).addNative("openSysContactList",
				300005, 0));

		scope.addVar("FileManager", new ScriptFunction(instance,
				340000,
				FileManager.fileManagerPrototype, 340000,
				0).addNative("openSysFileManager",
				3400004, 0));

		scope.addVar("Library", new ScriptFunction(instance,
				360000, LibraryObject.prototype,
				360000, 0));
		// Log and Trace are bound to single instances, not constructors. Trace's five ids are the
		// ones TraceObject.evalNative switches on.
		scope.addVar("Log", new JsLog().addNative("write", 370001, 0).addNative("turnon", 370002, 0).addNative("turnoff", 370003, 0).addNative("isturnon", 370004, 0));
		scope.addVar("Trace", new TraceObject().addNative("verbose",
				400001, 0).addNative("debug",
				400002, 0).addNative("inf",
				400003, 0).addNative("warn",
				400004, 0).addNative("error",
				400005, 0));

		scope.addVar("Mail", new ScriptFunction(instance, 470000,
				MailMessage.prototype, 470000, 3));
		scope.addVar("Accelerometer", new ScriptFunction(instance,
				540000, DHS_Senser._PROTOTYPE,
				540000, 0));
		scope.addVar("DataBase", new ScriptFunction(instance,
				550000, DHS_DataBase._PROTOTYPE,
				550000, 0));

		scope.addVar("CardParser", new ScriptFunction(instance,
				600000, DHS_CardParser._PROTOTYPE,
				600000, 0));
		scope.addVar("Yglife", new ScriptFunction(instance,
		  660000, DHS_Yglife._PROTOTYPE,
		  660000, 0));
		  
		  scope.addVar("YgTestCustomer", new
		  ScriptFunction(instance, 690000,
		  DHS_YgTestCustomer._PROTOTYPE, 690000,
		  1));
		 
		scope.addVar("YgPlan", new ScriptFunction(instance,
		  700000, DHS_YgPlan._PROTOTYPE,
		  700000, 0));
		
		scope.addVar("IDCard", new ScriptFunction(instance,
				620000,
				DHS_IDCardParser._PROTOTYPE, 620000, 0));
		 
		scope.addVar("YgProposal", new ScriptFunction(instance,
		  790000, DHS_YgProposal._PROTOTYPE,
		  790000, 0));
		 
        scope.addVar("WXPay", new ScriptFunction(instance,
				630000, DHS_WXPay._PROTOTYPE,
				630000, 0));
        
        scope.addVar("GDCAcert", new ScriptFunction(instance,
		  800000, DHS_GDCACert._PROTOTYPE,
		  800000, 0));
		   
		scope.addVar("JNSec", new ScriptFunction(instance,
		  820000, DHS_JNSec._PROTOTYPE,
		  820000, 0));
		 
		scope.addVar("MscIM", new ScriptFunction(instance,
				850000, DHS_IM._PROTOTYPE,
				850000, 0));
		 
		scope.addVar("WXAuth", new ScriptFunction(instance,
				810000, DHS_WXAuth._PROTOTYPE,
				810000, 0));
		 
		scope.addVar("KoalVpn", new ScriptFunction(instance,
		  650000, DHS_KoalVpn._PROTOTYPE,
		  650000, 0));
		 
		 
		 scope.addVar("UlanKit", new ScriptFunction(instance,
		   830000, DHS_UlanKit._PROTOTYPE,
		  830000, 0));
		                
		// network is bound to the object from CallbackHolder.getInstance(), not to a constructor,
		// with onResponseError (640000) and onReceiveServermsg (640002) attached.
		scope.addVar(
				"network",
				CallbackHolder
						.getInstance()
						.addNative("onResponseError", 640000, -1)
						.addNative(
								"onReceiveServermsg",
								640002,
								-1));
		scope.addVar("SDNHSSO", new ScriptFunction(instance, 890000,
				SsoObject.nativeProto, 890000, 0));
		 
		scope.addVar("ShenXinFu", new ScriptFunction(instance,
		  900000, DHS_ShenXinFu._PROTOTYPE,
		  900000, 0));
		
		scope.addVar("picbox", new ScriptFunction(instance,
				930000, DHS_MSCSign._PROTOTYPE,
				930000, 0));
		 
		scope.addVar("JQPrinter", new ScriptFunction(instance,
		  920000, DHS_JQPrinter._PROTOTYPE,
		  920000, 0));
		 

		scope.addVar("idcard", new ScriptFunction(instance,
		  950000, DHS_idcard._PROTOTYPE,
		  950000, 0));
		 

		scope.addVar("ISIDCard", new ScriptFunction(instance,
		  970000, DHS_ISIDCard._PROTOTYPE,
		  970000, 0));
		  
		scope.addVar("H3CVPN", new ScriptFunction(instance,
		  980000, DHS_H3CVPN._PROTOTYPE,
		  980000, 0));
		  
		scope.addVar("NETCA", new ScriptFunction(instance,
				  990000, DHS_NETCA._PROTOTYPE,
				  990000, 0));
		  
		scope.addVar("UPYun", new ScriptFunction(instance,
				  1100000, DHS_UPYun._PROTOTYPE,
				  1100000, 0));
		scope.addVar("IDCReader", new ScriptFunction(instance,
				1200000, DHS_IDCReader._PROTOTYPE,
				1200000, 0));

		return scope;
	}

	/**
	 * Any Exception is printed and swallowed, so a failed script and one whose value is null both
	 * return null. Use evalScript when the caller must see the failure.
	 */
	public static Object runScript(String script, com.google.a.b.g scope)
			throws Exception, IOException {
		Object value = null;
		try {

			value = com.google.a.a.b_2.a(script, scope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Also passes a name along with the script. Unlike runScript it does not catch, so whatever
	 * the call throws reaches the caller.
	 */
	public static void loadScript(String name, String script, com.google.a.b.g scope)
			throws com.google.a.a.a_2, IOException {
		com.google.a.a.b_2.a(name, script, scope);
	}

	/**
	 * Goes through b_2.b rather than the b_2.a used by runScript, and lets exceptions propagate.
	 */
	public static Object evalScript(String script, com.google.a.b.g scope)
			throws Exception, IOException {
		Object value = com.google.a.a.b_2.b(script, scope);
		return value;
	}

	public JsGlobalScope() {
	}

	/**
	 * Most cases build a new object on each call, but 150000 and 440000 use getInstance(). Only
	 * 100000 and 880000 receive newScope. 510000 (StyleSheet) and 440000 (DHS_STT) are not used by
	 * any constructor in buildGlobalScope. Unlisted ids go to super.a.
	 */
	@Override
	public com.google.a.b.g a(int id, com.google.a.b.g newScope) {
		com.google.a.b.g source = null;
		switch (id) {

		case 110000:
			source = new FsoObject();
			break;
		case 150000:
			source = SmsHandler.getInstance();
			break;
		case 190000:
			source = new JsLogin();
			break;
		case 180000:
			source = new LocalStore();
			break;
		case 220000:
			source = new GpsObject();
			break;
		case 330000:
			source = new Line();
			break;
		case 380000:
			source = new Circle();
			break;
		case 520000:
			source = new PolylineObject();
			break;
		case 530000:
			source = new PolygonObject();
			break;
		case 230000:
			source = new CallManager();
			break;
		case 300000:
			source = new Contact();
			break;
		case 340000:
			source = new FileManager();
			break;
		case 350000:
			// Every SearchBridge gets its own new RouteSearchOptions.
			source = new SearchBridge(new RouteSearchOptions());
			break;
		case 360000:
			source = new LibraryObject();
			break;
		case 320000:
			source = new PositionObject();
			break;
		case 260000:
			source = new SUSManager();
			break;
		case 510000:
			source = new StyleSheet();
			break;
		case 250000:
			source = new RecorderObject();
			break;
		case 240000:
			source = new Camera2();
			break;
		case 120000:
			source = new RegExpObject();
			break;
		case 100000:
			source = new XMLHttpRequest(newScope);
			break;
		case 880000:
			source = new XmlHttpRequest(newScope);
			break;
		case 140000:
			source = new DOMParser();
			break;
		case 540000:
			source = new DHS_Senser();
			break;
		case 550000:
			source = new DHS_DataBase();
			break;
		case 600000:
			source = new DHS_CardParser();
			break;
		case 660000:
			source = new DHS_Yglife();
			break;
		case 690000:
			source = new DHS_YgTestCustomer();
			break;
		case 700000:
			source = new DHS_YgPlan();
			break;
		case 620000:
			source = new DHS_IDCardParser();
			break;
		case 790000:
			source = new DHS_YgProposal();
			break;
			case 630000:
			source = new DHS_WXPay();
			break;
		case 850000:
			source = new DHS_IM();
			break;
		case 800000:
			source = new DHS_GDCACert();
			break;
		case 810000:
			source = new DHS_WXAuth();
			break;
		case 820000:
			source = new DHS_JNSec();
			break;
		case 650000:
			source = new DHS_KoalVpn();
			break;
		case 830000:
			source = new DHS_UlanKit();
			break;
		case 890000:
			source = new SsoObject();
			break;
		case 900000:
			source = new DHS_ShenXinFu();
			break;
		case 930000:
			source = new DHS_MSCSign();
			break;
		case 920000:
			source = new DHS_JQPrinter();
			break;
		case 950000:
			source = new DHS_idcard();
			break;
		case 970000:
			source = new DHS_ISIDCard();
			break;
		case 980000:
			source = new DHS_H3CVPN();
			break;
		case 990000:
			source = new DHS_NETCA();
			break;
		case 1100000:
			source = new DHS_UPYun();
			break;
		case 1200000:
			source = new DHS_IDCReader();
			break;
		case 440000:
			source = DHS_STT.getInstance();
			break;
		case 470000:
			source = new MailMessage();
			break;
		case 960000:
			source = new DHS_DragView();
			break;
		default:
			source = super.a(id, newScope);
		}
		return source;
		}
}
