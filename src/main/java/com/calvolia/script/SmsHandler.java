/*
 * Single script object, obtained through getInstance, that sends text messages and holds the
 * script callbacks for sent and received messages. Script calls arrive in evalNative, which hands
 * listen and send requests to the shared processor as numbered commands or sends directly through
 * DHSMSHandle. notifySent and notifyReceived later call the stored callbacks with the scope
 * captured when a callback was last set.
 */
package com.calvolia.script;

import com.calvolia.adapter.sms.DHSMSHandle;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

/**
 * Script object used to send short messages and to notify the script of
 * sent and received messages.
 *
 */
public class SmsHandler extends g {
	
	public static final g proto = new g(OBJECT_PROTOTYPE)
	.addNative("listenTextSMS", 150001, 2)
	.addNative("ontextsmssent", 150005, -1)
	.addNative("ontextsmsreceived", 150003, -1)
	.addNative("send", 150002, 2)
	.addNative("createMessage", 150000, 0)
	.addNative("sendSmsInSys", 150007, 2)
	;
	private SmsHandler(){
		super(proto);
	}
	
	public static SmsHandler instance;
	public static SmsHandler getInstance(){
		if(instance == null){
			instance = new SmsHandler();
		}
		return instance;
	}
	
	public void evalNative(int key, b_2 args, int argsPos, int args_length) {
		switch(key){
		 
		case 150001:{// listenTextSMS(portname, force)
			try{
				// Script arguments start two slots after argsPos; the result goes back at argsPos
				// and is true only if the command was handed over without an exception.
				int index = argsPos + 2;
				String portName = args.f(index++);
				boolean force = args.a(index++);
				ScriptBridge.processor.processCmd(null, (byte)32,
						new String[]{String.valueOf(force),portName});
				args.a(argsPos, true);
			} catch(Exception e){
				args.a(argsPos, false);
			}
			break;
		}
		
		case 150002:{// send(address, content)
			try{
				int index = argsPos + 2;
				String address = args.f(index++);
				String content = args.f(index++);
				ScriptBridge.processor.processCmd(null, (byte)31,
						new String[]{address,content,"false","true"});
				args.a(argsPos, true);
			} catch(Exception e){
				args.a(argsPos, false);
			}
			break;
		}
		
		case 150003: {
			args.a(argsPos, receiveCallback);
			break;
		}
		
		// Setting either callback refreshes the one shared scope from processSrc, so both
		// notifications use the scope from the most recent assignment.
		case 150004: {
			// ontextsmsreceived
			scope = ScriptBridge.processor.processSrc((byte)42, null, null, this, null);// scope
			this.receiveCallback = (f) args.e(argsPos);
			break;
		}
		
		case 150005: {
			args.a(argsPos, sentCallback);					
			break;
		}
		
		case 150006: {
			// ontextsmssent
			scope = ScriptBridge.processor.processSrc((byte)42, null, null, this, null);//scope
			this.sentCallback = (f) args.e(argsPos);	
			break;
		}
		case 150007:
			sendSmsNative(key, args, argsPos, args_length);
			break;
		default:
			super.evalNative(key, args, argsPos, args_length);
			break;
		}
	}
	
	/**
	 * Sends only when exactly two arguments were passed; any other count does nothing.
	 */
	public static void sendSmsNative(int key, b_2 args, int argPos, int args_length) {
		if (args_length == 2) {
			int index = 2 + argPos;
			String phoneNum = args.f(index++);
			String text = args.f(index++);
			DHSMSHandle.sendSms(phoneNum, text);
		}
	}
	
	Object scope = null;
	
	public static f sentCallback;
	/**
	 * Builds the call frame with scope in slots 0 and 1, the function in slot 2 and the number in
	 * slot 3, then calls it with one argument.
	 */
	public void notifySent(String number){
		b_2 args = new b_2();
		args.a(0, scope);
		args.a(1, scope);
		args.a(2, sentCallback);
		args.a(3, number);
		sentCallback.a(args, 1, 1);
	}
	
	public static f receiveCallback;
	/**
	 * Same frame layout as notifySent, with the received message object in slot 3.
	 */
	public void notifyReceived(Object msg){
		b_2 args = new b_2();
		args.a(0, scope);
		args.a(1, scope);
		args.a(2, receiveCallback);
		args.a(3, msg);
		receiveCallback.a(args, 1, 1);
	}
	
	public String toString(){
		return "[object SMSHandler]";
	}
}
