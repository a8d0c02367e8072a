package com.Bralatro.iMeter.sketch;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import server.VendorServer;

/** The vendor server stand-in on a free port for each test; the app reaches it through `imeter.server`. */
public class VendorServerRule extends ExternalResource {
	public HttpServer server;
	/** http://127.0.0.1:port/ */
	public String address;

	@Override
	protected void before() throws Exception {
		server = VendorServer.start(0);
		address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("imeter.server", address);
	}

	@Override
	protected void after() {
		// Clearing the property means later code cannot reach the stopped port.
		server.stop(0);
		System.clearProperty("imeter.server");
	}
}
