package com.zalletia.belnenex;

/**
 * The binder of WebServer: hands the calls to its running HTTP server.
 */
class WebServerBinder extends HttpServerStub {

	final WebServer webServer;

	WebServerBinder(WebServer webServer) {
		this.webServer = webServer;
	}

	@Override
	public void reset() {
		webServer.server.reset();
	}

	@Override
	public void setShareFile(String path) {
		webServer.server.setShareFile(path);
	}

	@Override
	public boolean isRunning() {
		return webServer.server.isRunning();
	}

	@Override
	public int getPort() {
		return webServer.server.getPort();
	}
}
