/*
 * Stand-in for the update server, which cannot be had here: a small HTTP server on 127.0.0.1
 * serving the files of a folder (stubs/updates). The app's URL names the real host; the JVM's
 * http.proxyHost and http.proxyPort point it here, and the request's path picks the file.
 */
package com.jalvetra.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	/** java -cp target/test-classes com.jalvetra.stubs.UpdateServer [port] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = start(port, new File("stubs/updates"));
		System.out.println("Update server on 127.0.0.1:" + server.getAddress().getPort());
	}
}
