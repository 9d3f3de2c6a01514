/*
 * Wraps one SMS decoded from a PDU; fromPdu is the only way to build one, and each getter returns
 * null if no message was decoded.
 */
package com.calvolia.adapter.versionlevel;

import android.telephony.SmsMessage;

public class SmsParser {
	private SmsMessage message;
	
	private SmsParser() {}

	public static SmsParser fromPdu(byte[] pdu) {
		SmsParser parser = new SmsParser();
		parser.message = SmsMessage.createFromPdu(pdu);
		return parser;
	}

	public String getSender() {
		return message != null ? message.getOriginatingAddress() : null;
	}

	public String getBody() {
		return message != null ? message.getMessageBody() : null;
	}

	public byte[] getUserData() {
		return message != null ? message.getUserData() : null;
	}
}
