/*
 * Runnable that calls the server's fetchServerFeatures when run.
 */
package com.zalletia.belnenex;

class HeartBeatRunnable
implements Runnable {
    final HeartBeatServer server;

    HeartBeatRunnable(final HeartBeatServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        this.server.fetchServerFeatures();
    }
}
