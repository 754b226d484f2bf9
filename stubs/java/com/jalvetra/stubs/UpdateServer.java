/*
 * Stand-in for the update server, which cannot be had here: a small HTTPS server on 127.0.0.1
 * serving the files of a folder (stubs/updates). The app's URL names the real host; the JVM's
 * https.proxyHost and https.proxyPort point it here. It takes the proxy's CONNECT, then answers
 * over TLS as updates.example with the key in stubs/updates/updates.p12, which the app's JVM
 * trusts through javax.net.ssl.trustStore, and the request's path picks the file.
 */
package com.jalvetra.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class UpdateServer {

	/** The server's key and certificate; as the app's trust store, it makes the app trust them. */
	public static final String KEY_STORE = "stubs/updates/updates.p12";
	public static final String PASSWORD = "updates";

	public static ServerSocket start(int port, File folder) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEY_STORE)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		ServerSocket server = new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket proxied = server.accept()) {
					head(proxied.getInputStream());
					proxied.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
					try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(proxied, null, 0, true)) {
						secure.setUseClientMode(false);
						File file = new File(folder, new File(head(secure.getInputStream()).split(" ")[1]).getName());
						byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
						OutputStream out = secure.getOutputStream();
						out.write(("HTTP/1.1 " + (file.isFile() ? "200 OK" : "404 Not Found") + "\r\nContent-Length: "
								+ body.length + "\r\nConnection: close\r\n\r\n").getBytes());
						out.write(body);
						out.flush();
					}
				} catch (IOException e) {
					// The server was stopped, or the app left.
				}
			}
		}, "update server").start();
		return server;
	}

	/** Reads a request's head byte by byte, so that nothing after it is taken; returns its first line. */
	private static String head(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		while (head.indexOf("\r\n\r\n") < 0) {
			int b = in.read();
			if (b == -1) {
				throw new IOException("request ended early");
			}
			head.append((char) b);
		}
		return head.substring(0, head.indexOf("\r\n"));
	}

	/** java -cp target/test-classes com.jalvetra.stubs.UpdateServer [port] */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		ServerSocket server = start(port, new File("stubs/updates"));
		System.out.println("Update server on 127.0.0.1:" + server.getLocalPort());
	}
}
