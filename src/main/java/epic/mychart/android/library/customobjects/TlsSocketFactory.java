/*
 * Wraps the platform's default SSL context so that every socket made through any createSocket
 * overload has all of its supported protocols enabled except those in the disabled list. A single
 * shared instance is handed out by getInstance.
 */
package epic.mychart.android.library.customobjects;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This socket factory removes the disabled protocols from the sockets it creates.
 */
public class TlsSocketFactory extends SSLSocketFactory
{
	private final SSLContext sslContext;
	/**
	 * Protocol names removed from each socket; here only SSLv3.
	 */
	private static final List disabledProtocols = Arrays.asList(
		"SSLv3"
	);
	private static TlsSocketFactory instance = null;

	/**
	 * Cipher suite lists come straight from the default context's factory; this class leaves
	 * ciphers unchanged.
	 */
	@Override
	public String[] getDefaultCipherSuites()
	{
		return sslContext.getSocketFactory().getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return sslContext.getSocketFactory().getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		Socket socket = sslContext.getSocketFactory().createSocket(host, port);
		enforceProtocols(socket);
		return socket;
	}

	@Override public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
	{
		Socket socket = sslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
		enforceProtocols(socket);
		return socket;
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
	{
		Socket socket = sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
		enforceProtocols(socket);
		return socket;
	}

	@Override public Socket createSocket(InetAddress host, int port) throws IOException
	{
		Socket socket = sslContext.getSocketFactory().createSocket(host, port);
		enforceProtocols(socket);
		return socket;
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
	{
		Socket socket = sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
		enforceProtocols(socket);
		return socket;
	}

	private TlsSocketFactory() throws NoSuchAlgorithmException
	{
		sslContext = SSLContext.getDefault();
	}

	/**
	 * Synchronized so only one instance is built; returns null when SSLContext.getDefault throws
	 * NoSuchAlgorithmException, and a later call tries again.
	 */
	public static synchronized TlsSocketFactory getInstance()
	{
		if (instance == null)
		{
			try
			{
				instance = new TlsSocketFactory();
			}
			catch (NoSuchAlgorithmException ignored)
			{
				// The instance stays null when no default SSL context is available.
			}
		}

		return instance;
	}

	/**
	 * Only SSLSocket instances have their protocols changed; other sockets are returned as they
	 * are.
	 */
	private void enforceProtocols(Socket socket)
	{
		if (socket instanceof SSLSocket)
		{
			applyProtocols((SSLSocket) socket);
		}
	}

	private void removeDisabled(HashSet protocolSet)
	{
		protocolSet.removeAll(disabledProtocols);
	}

	private void applyProtocols(SSLSocket socket)
	{
		// Starts from the supported rather than the default-enabled protocols, so supported
		// {SSLv3, TLSv1, TLSv1.2} becomes enabled {TLSv1, TLSv1.2}. The set does not keep the
		// original order, so the enabled array may come out in any order.
		HashSet protocolSet = new HashSet(Arrays.asList(socket.getSupportedProtocols()));
		removeDisabled(protocolSet);
		String[] protocols = new String[protocolSet.size()];
		protocolSet.toArray(protocols);
		socket.setEnabledProtocols(protocols);
	}
}
