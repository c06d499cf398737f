package com.me.opstor.utils.storageapi;

import com.me.opstor.common.SANLogger;
import com.me.opstor.framework.exception.StorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Utilities for the requests made to storage devices over their API.
 */
public class StorageAPIUtil
{
	private SANLogger out = new SANLogger(StorageAPIUtil.class.getName());
	private StorageException exception = null;

	public StorageAPIUtil(StorageException exception)
	{
		this.exception = exception;
	}

	/**
	 * Reads the certificate chain the device at the URL presents, without trusting it first, and
	 * stores it in the truststore file named by javax.net.ssl.trustStore (storage.truststore when
	 * unset), so later polls trust the device. A failure is recorded as a minor exception.
	 */
	public void addCertificateFromURL(String url)
	{
		try
		{
			URI uri = URI.create(url);
			// A URL without a port gives -1, so the HTTPS default 443 is used.
			int port = (uri.getPort() == -1 ? 443 : uri.getPort());
			// This context accepts any chain, only to read it; it is used for nothing else.
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new X509TrustManager()
			{
				public void checkClientTrusted(X509Certificate[] chain, String authType)
				{
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType)
				{
				}

				public X509Certificate[] getAcceptedIssuers()
				{
					return new X509Certificate[0];
				}
			} }, null);
			Certificate[] chain = null;
			// The socket is closed right after the handshake. Only the chain is kept.
			try(SSLSocket socket = (SSLSocket)context.getSocketFactory().createSocket(uri.getHost(), port))
			{
				socket.startHandshake();
				chain = socket.getSession().getPeerCertificates();
			}
			// The default file name is relative to the working directory.
			File trustStore = new File(System.getProperty("javax.net.ssl.trustStore", "storage.truststore"));
			// This must be the password the file was stored with. Otherwise the load fails and a
			// minor exception is recorded.
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// A missing file starts as an empty store and is created by the write below.
			if(trustStore.exists())
			{
				try(InputStream in = new FileInputStream(trustStore))
				{
					keyStore.load(in, password);
				}
			}
			else
			{
				// Loading from null initialises an empty store.
				keyStore.load(null, password);
			}
			for(int i = 0; i < chain.length; i++)
			{
				keyStore.setCertificateEntry(uri.getHost() + ":" + port + "-" + i, chain[i]);
			}
			// Rewrites the whole file, including entries loaded from it.
			try(OutputStream outStream = new FileOutputStream(trustStore))
			{
				keyStore.store(outStream, password);
			}
			out.info("Stored " + chain.length + " certificates of " + url + " in " + trustStore);
		}
		catch(Exception e)
		{
			out.throwing(e);
			// Component type 0. The caller goes on after this.
			exception.addMinorException(0, "Certificate of " + url + " not stored: " + e.getMessage());
		}
	}
}
