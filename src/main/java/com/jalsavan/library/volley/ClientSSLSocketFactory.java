/*
 * Wraps the platform's default SSLSocketFactory and passes each method straight to it with the
 * same arguments. Sockets and cipher suite lists therefore come out exactly as the default factory
 * returns them.
 */
package com.jalsavan.library.volley;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * The SSLSocketFactory ApiRequestHelper gives Volley's HurlStack: it hands every call on to the
 * platform's default factory, so certificates are checked as usual.
 */
public class ClientSSLSocketFactory extends SSLSocketFactory {
	/**
	 * Taken once per factory instance from SSLSocketFactory.getDefault(), which is built on the
	 * default SSLContext.
	 */
	private final SSLSocketFactory delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();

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
		// Layers TLS over the already connected socket s; autoClose decides whether closing the
		// TLS socket also closes s.
		return delegate.createSocket(s, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return delegate.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return delegate.createSocket(address, port, localAddress, localPort);
	}
}
