/*
 * Wraps the socket factory of a newly initialised TLS SSLContext and forwards each call to it.
 * Every createSocket variant passes its socket through enableTLS before returning it. The cipher
 * suite lists come from the delegate unchanged, so only the enabled protocol versions differ from
 * the delegate's.
 */
package com.dorvarix.flip.gallery;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The default TLS socket factory, with TLSv1.1 and TLSv1.2 switched on for every socket it makes
 * (older Android versions support them but leave them off).
 */
public class TLSSocketFactory extends SSLSocketFactory {

	/**
	 * A version is added only when the socket reports it as supported, so a version the socket
	 * lacks is never requested.
	 */
	private static final String[] TLS_PROTOCOLS = { "TLSv1.1", "TLSv1.2" };

	private SSLSocketFactory delegate;

	public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext context = SSLContext.getInstance("TLS");
		// Null key managers, trust managers and random source select the platform defaults for
		// each.
		context.init(null, null, null);
		delegate = context.getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return enableTLS(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableTLS(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableTLS(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTLS(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
	}

	/** Adds the TLS versions the socket supports to those it already has enabled. */
	private Socket enableTLS(Socket socket) {
		// A socket that is not an SSLSocket is returned unchanged.
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			// The enabled list is copied into an ArrayList because Arrays.asList is fixed-size and
			// rejects add. Example: enabled {TLSv1} and supported {TLSv1, TLSv1.1, TLSv1.2} gives
			// {TLSv1, TLSv1.1, TLSv1.2}.
			List<String> enabled = new ArrayList<String>(Arrays.asList(sslSocket.getEnabledProtocols()));
			List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
			for (String protocol : TLS_PROTOCOLS) {
				// The contains check keeps an already enabled version from being listed twice.
				if (supported.contains(protocol) && !enabled.contains(protocol)) {
					enabled.add(protocol);
				}
			}
			sslSocket.setEnabledProtocols(enabled.toArray(new String[enabled.size()]));
		}
		return socket;
	}
}
