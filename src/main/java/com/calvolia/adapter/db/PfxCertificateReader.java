/*
 * Reads PKCS12 keystores and returns one named property of the first X509 certificate found, as
 * text. invoke maps string method names onto three paths: getPfxProperty loads from a byte buffer
 * and caches the certificate with its name and keystore password, verify loads from a file without
 * touching that cache, and destroy clears the cache. getCertProperty answers later lookups from
 * the cached certificate only.
 */
package com.calvolia.adapter.db;

import com.calvolia.adapter.MscLogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

/**
 * 读取pfx证书属性
 */
public class PfxCertificateReader {

	private static String cachedPfxId = null;
	private static String cachedPassword = null;
	private static X509Certificate cachedCertificate = null;
	public static String cachedProperty = null;
	public static String cachedPropertyB = null;
	public static String cachedPropertyC = null;
	public static String cachedPropertyD = null;
	public static String cachedPropertyE = null;
	public static String cachedPropertyF = null;
	
	/**
	 * parameters must be an Object[] of four elements of the types cast below, or a
	 * ClassCastException reaches the caller; an unknown name, and destroy, return null.
	 */
	public static Object invoke(java.lang.String methodName,java.lang.Object parameters){
		Object result = null;
		if("getPfxProperty".equals(methodName)){
			result = getPfxPropertyCached(
					(String)((Object[])parameters)[0], 
					(String)((Object[])parameters)[1], 
					(String)((Object[])parameters)[2], 
					(byte[])((Object[])parameters)[3]);
		}else if("verify".equals(methodName)){
			result = loadPfxProperty(
					(String)((Object[])parameters)[0], 
					(String)((Object[])parameters)[1], 
					(String)((Object[])parameters)[2], 
					(String)((Object[])parameters)[3]);
		}else if("destroy".equals(methodName)){
			reset();
		}
		return result;
	}
	
	/**
	 * Returns null when pfxId is null or empty. The file is opened from name and unlocked with
	 * password. The first X509 certificate found is read without changing the cached key, password
	 * or certificate.
	 */
	private static String loadPfxProperty(String name, String pfxId, String password, String fieldName){
		// Any failure while opening, loading or reading, including a wrong password, is printed
		// and gives null, as does a keystore without an X509 certificate.
		try {
			if(null != pfxId && !pfxId.equals("")){
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				Object stream1 = FileUtil.open(name);
				InputStream stream = FileUtil.openInputStream(stream1);
				long before = System.currentTimeMillis();
				keyStore.load(stream, password.toCharArray());
				long after = System.currentTimeMillis();
				MscLogger.log("MSC LOG", "cert load use time:" + (after - before));
				stream.close();
				FileUtil.close(stream1);
				Enumeration<String> aliases = keyStore.aliases();
				while (aliases.hasMoreElements()) {
					Object alias = aliases.nextElement();
					if (alias instanceof String){
						Certificate cert = keyStore.getCertificate((String)alias);
						if(cert instanceof X509Certificate){
							X509Certificate loaded = (X509Certificate)cert;
							return getCertificateProperty(loaded, fieldName);
						}
					}
				}
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
		
	/**
	 * The second argument, pfxId, serves as the keystore password and the third, password, as the
	 * property name. A repeat call with the same name and pfxId and a cached certificate answers
	 * without reading buffer; for example a call for a loads and caches, a second for a returns
	 * another field from memory, and a call for b reloads.
	 */
	private static Object getPfxPropertyCached(String name, String pfxId, String password, byte[] buffer){
		InputStream stream = null;
		try {
			if(null != cachedPfxId && null!= cachedPassword){
				if(cachedPfxId.equals(name) && cachedPassword.equals(pfxId)){
					if(null != cachedCertificate){
						return getCertificateProperty(cachedCertificate, password);
					}
				}else{
					cachedPfxId = name;
					cachedCertificate = null;
				}
			}else{
				cachedPfxId = name;
			}
			stream = new ByteArrayInputStream(buffer);
			long before = System.currentTimeMillis();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(stream, pfxId.toCharArray());
			stream.close();
			// Recorded only after load succeeds; any exception clears name, password and
			// certificate so the next call reloads.
			cachedPassword = pfxId;
			long after = System.currentTimeMillis();
			MscLogger.log("MSC LOG", "cert load use time:" + (after - before));
			Enumeration<String> aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				Object alias = aliases.nextElement();
				if (alias instanceof String){
					Certificate cert = keyStore.getCertificate((String)alias);
					if(cert instanceof X509Certificate){
						// If no alias holds an X509 certificate, null is returned and the cached
						// certificate stays null, so the next call with the same key loads again.
						cachedCertificate = (X509Certificate)cert;
						return getCertificateProperty(cachedCertificate, password);
					}
				}
			}
		} catch (Exception e) {
			MscLogger.logException("cert error", e);
			cachedPfxId = null;
			cachedCertificate = null;
			cachedPassword = null;
		}finally{
			if (stream != null){
				try {
					stream.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null until getPfxPropertyCached has cached a certificate, after reset, or for a
	 * field name getCertificateProperty does not know.
	 */
	public static String getCertProperty(String fieldName) {
		try {
			if(null != cachedPfxId && null!= cachedPassword){
				if(null != cachedCertificate){
					return getCertificateProperty(cachedCertificate, fieldName);
				}
			}
		} catch (Exception e) {
			MscLogger.logException("get cer property" + fieldName + " error", e);
		}
		return null;
	}
	
	/**
	 * Field names match exactly and case-sensitively; an unknown name gives null. SerialNumber is
	 * lowercase hex without leading zeros, and PublicKeyCode is the key's encoding format name,
	 * not its bytes.
	 */
	private static String getCertificateProperty(X509Certificate cert, String fieldName){
		String dst = null;
		if("Version".equals(fieldName)){
			dst = String.valueOf(cert.getVersion());
		}
		else if("SerialNumber".equals(fieldName)){
			dst = cert.getSerialNumber().toString(16);
		}
		else if("SignatureAlgorithm".equals(fieldName)){
			dst = cert.getSigAlgName();
		}
		else if("IssuerName".equals(fieldName)){
			dst = cert.getIssuerDN().getName();
		}
		else if("ValidityFrom".equals(fieldName)){
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(cert.getNotBefore());
			dst = formatDate(calendar);
		}
		else if("ValidityTo".equals(fieldName)){
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(cert.getNotAfter());
			dst = formatDate(calendar);
		}
		else if("SubjectName".equals(fieldName)){
			dst = cert.getSubjectDN().getName();
		}
		else if("PublicKeyAlgorithm".equals(fieldName)){
			dst = cert.getPublicKey().getAlgorithm();
		}
		else if("PublicKeyCode".equals(fieldName)){
			dst = cert.getPublicKey().getFormat();
		}
		else if("keyEncode".equals(fieldName)){
			StringBuffer keycode = new StringBuffer();
			byte[] bs = cert.getPublicKey().getEncoded();
			// Bytes before index 22 are skipped; each remaining byte is written as unpadded
			// lowercase hex plus a space, so 0x0A gives a and 0xFF gives ff, and a key of 22 bytes
			// or fewer gives an empty string.
			for (int i = 22; i < bs.length; i++) {
				String tmp = Integer.toHexString(bs[i] & 0XFF);
				keycode.append(tmp).append(" ");
			}
			dst = keycode.toString();
		}
		return dst;
	}
	
	/**
	 * Month and day are zero-padded but hours, minutes and seconds are not, so month index 0, day
	 * 5 at 9:07:03 gives -01-05 9:7:3 after the year. The calendar uses the default time zone.
	 */
	private static String formatDate(GregorianCalendar calendar){
		if(calendar == null){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(calendar.get(Calendar.YEAR)).append('-');
		int month = (calendar.get(Calendar.MONTH) + 1);
		if (month < 10) sb.append('0');
		sb.append(month).append('-');
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (day < 10) sb.append('0');
		sb.append(day).append(' ');
		sb.append(calendar.get(Calendar.HOUR_OF_DAY)).append(':');
		sb.append(calendar.get(Calendar.MINUTE)).append(':');
		sb.append(calendar.get(Calendar.SECOND));
		return sb.toString();
	}
	
	/**
	 * After this the next getPfxProperty call reloads its buffer, and getCertProperty returns null
	 * until then.
	 */
	public static void reset(){
		cachedPfxId = null;
		cachedPassword = null;
		cachedCertificate = null;
		cachedProperty = null;
		cachedPropertyB = null;
		cachedPropertyC = null;
		cachedPropertyD = null;
		cachedPropertyE = null;
		cachedPropertyF = null;
	}
}
