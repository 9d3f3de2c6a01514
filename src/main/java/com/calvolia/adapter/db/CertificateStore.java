/*
 * Keeps X.509 certificates in a BKS keystore file under the engine's directory, and builds an
 * https Scheme on the configured port from a CalendarField socket factory. importCertificate
 * parses a certificate file, identifies it by its serial number in hex, and adds it under a
 * timestamp alias unless the store already holds that serial. A missing store file is created
 * fresh. getInstance keeps one shared instance until dispose clears it.
 */
package com.calvolia.adapter.db;

import com.calvolia.net2.Disposable;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import org.apache.http.conn.scheme.Scheme;

public class CertificateStore implements Disposable {
	public static int port = 8443;
	public static String host = "127.0.0.1";
	public static Scheme scheme = null;
	private static CertificateStore instance;
	private static String keyStorePath = PlatformInfo.rootDisk + DisplayConfig.engineName + "/root.bks";
	
	public static CertificateStore getInstance() {
		if(instance == null) {
			instance = CertificateStore.create();
		}
		return instance;
	}
	
	public static void saveCertificate(String alias, String varPath, Certificate certificate, boolean reuseExisting) throws Exception {
		InputStream is = null;
		FileOutputStream fos = null;
		
		try {
			// Nothing is read or written without a path. A file that cannot be opened throws into
			// the catch below, which, like every failure here, is only printed.
			String path = (varPath instanceof String) ? (String) varPath : null;
			is = (path != null) ? new FileInputStream(path) : null;
			
			if (is == null)
				return;
			
			if (certificate == null)
				certificate = CertificateFactory.getInstance("X.509").generateCertificate(is);
			
			// With reuseExisting the saved store is loaded and extended. Otherwise a new empty
			// store is made, and load(null, null) initialises it, since a KeyStore rejects entries
			// before it is loaded.
			KeyStore keyStore = (reuseExisting) ?loadKeyStore() : KeyStore.getInstance("BKS");
			
			if (keyStore != null) {
				if (!reuseExisting) {
					keyStore.load(null, null);
				}
				keyStore.setCertificateEntry(alias, certificate);

				char[] password = "000000".toCharArray();
				// The whole store is written back, replacing the file.
				fos = new FileOutputStream(new File(keyStorePath));
				keyStore.store(fos, password);
				fos.flush();
			}
		} catch (java.lang.Exception ex) {
			ex.printStackTrace();
		} finally {
			StreamUtil.closeQuietly(is);
			StreamUtil.closeQuietly(fos);
		}
	}
	
	public static CertificateStore create() {
		try {
			// On failure scheme stays as it was (null on first use), yet an instance is still
			// returned.
			scheme = new Scheme("https", new CalendarField(), port);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
		return new CertificateStore();
	}
	
	public Scheme getScheme() {
		try {
			// Rebuilt on every call, and if construction fails the previously built scheme is
			// returned.
			scheme = new Scheme("https", new CalendarField(), port);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
		return scheme;
	}
	
	private static KeyStore loadKeyStore() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		KeyStore keyStore = KeyStore.getInstance("BKS");
		InputStream is = new FileInputStream(new File(keyStorePath));
		char[] password = "000000".toCharArray();
		keyStore.load(is, password);
		is.close();
		return keyStore;
	}
	
	/**
	 * Compares the hex serial of each entry with certificateId, so every entry is taken as an
	 * X509Certificate. A failure to list aliases gives false.
	 */
	public static boolean containsCertificate(KeyStore keyStore, String certificateId) throws Exception {
		try {
            Enumeration<String> aliases = keyStore.aliases();
            String alias, id;
            Certificate certificate;
    		while (aliases.hasMoreElements()) {
                alias = aliases.nextElement();
    			certificate = keyStore.getCertificate(alias);
    			id = certificateId(certificate);
    			if (id != null && id.equals(certificateId))
    				return true;
        	}
		} catch (KeyStoreException ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	public static Certificate loadCertificate(String path) throws Exception {
		InputStream is = null;
		java.security.cert.Certificate certificate = null;
		
		if (path != null) {
			is = (path instanceof String) ? new FileInputStream(path) : null;
		    if (is != null) {
		    	certificate = CertificateFactory.getInstance("X.509").generateCertificate(is);
		    	is.close();
            }
		}
		return certificate;
	}
	
	private static String serialOf(java.security.cert.Certificate certificate) {
		BigInteger serialNumber = ((X509Certificate)certificate).getSerialNumber();
		// Serial 255 gives "ff".
		String str = serialNumber.toString(16);
		
		if (str.equals("")) {
			str=null;
		}
		return str;
	}
	
	private static String certificateId(java.security.cert.Certificate certificate) {
		return serialOf(certificate);
	}
	
	public static void importCertificate(String path) {
		 try {
			 Certificate certificate = loadCertificate(path);
			 if (certificate != null) {
				 String certId = certificateId(certificate);
				 if(certId != null) {
					 File file = new File(keyStorePath);
					 Date d = new Date();  
					 SimpleDateFormat sdf2=new SimpleDateFormat("yyyyMMddHHmmssSSS");
					 // The alias is the current time as 17 digits, from year to milliseconds.
					 String alias = sdf2.format(d);
					 if(!file.exists()) {
						 // saveCertificate reopens path even though the parsed certificate is
						 // passed in, so the file must still be readable.
						 saveCertificate(alias, path,certificate, false);
					 }else {
						 KeyStore keyStore = loadKeyStore();
						 if (!containsCertificate(keyStore, certId)) {
							 saveCertificate(alias, path, certificate, true);
						 }
					 }
				 }
			 }
		 } catch (java.lang.Exception ex) {
			 ex.printStackTrace();
		 }
	}

	@Override
	public void dispose() {
		// The next getInstance call creates a new store and rebuilds the scheme.
		instance = null;
	}
}
