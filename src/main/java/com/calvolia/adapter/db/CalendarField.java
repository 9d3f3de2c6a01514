package com.calvolia.adapter.db;

import com.calvolia.app.AppManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * The HTTPS socket factory of the certificate store's scheme: TLS sockets whose server
 * certificates EasyX509TrustManager checks (the system's trusted certificates, then the app's rule
 * or the user's answer).
 */
public class CalendarField implements LayeredSocketFactory {
	private SSLContext context;

	private synchronized SSLContext context() throws IOException {
		if (context == null) {
			try {
				context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { new EasyX509TrustManager(null) }, null);
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
		}
		return context;
	}

	public Socket createSocket() throws IOException {
		return context().getSocketFactory().createSocket();
	}

	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException, ConnectTimeoutException {
		SSLSocket ssl = (SSLSocket) (sock != null ? sock : createSocket());
		if (localAddress != null || localPort > 0) {
			ssl.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		}
		ssl.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		ssl.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		// An app that turns serverTrust off accepts the certificate whatever its host name.
		if (AppManager.currentApp != null && AppManager.currentApp.serverTrustEnabled) {
			try {
				SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, ssl);
			} catch (IOException e) {
				try {
					ssl.close();
				} catch (Exception ignored) {
				}
				throw e;
			}
		}
		return ssl;
	}

	public boolean isSecure(Socket sock) {
		return true;
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return context().getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
