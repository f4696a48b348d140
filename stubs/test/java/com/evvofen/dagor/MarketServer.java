package com.evvofen.dagor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/*
 * Stand-in for the game's server, which is not rebuilt here: a small HTTP server on 127.0.0.1, at
 * the port of the address that the app's manifest gives, serving the market info file of an app
 * id, market/<app id>.txt from the class path, to GET <address><app id>. It logs each request
 * under the tag "server".
 */
public class MarketServer {
	private static final String TAG = "server";

	private final HttpServer server;

	private MarketServer(HttpServer server) {
		this.server = server;
	}

	public static MarketServer start(Context app) throws Exception {
		Uri address = Uri.parse(app.getPackageManager().getApplicationInfo(app.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("market_server"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", address.getPort()), 0);
		server.createContext(address.getPath(), exchange -> {
			String appId = exchange.getRequestURI().getPath().substring(address.getPath().length());
			try (InputStream info = MarketServer.class.getResourceAsStream("/market/" + appId + ".txt")) {
				Log.i(TAG, "GET market info of " + appId + (info == null ? ": none" : ""));
				byte[] body = info == null ? new byte[0] : info.readAllBytes();
				exchange.sendResponseHeaders(info == null ? 404 : 200, body.length == 0 ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
		return new MarketServer(server);
	}

	public void stop() {
		server.stop(0);
	}
}
