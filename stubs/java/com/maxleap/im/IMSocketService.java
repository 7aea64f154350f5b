// Stand-in for the MaxLeap IM SDK (not served): only the connection options of the IM socket; nothing connects here.
package com.maxleap.im;

public class IMSocketService {

    public static class Options {
        String app;
        String key;
        String client;
        String install;
        int reconnectionAttempts;

        public Options app(String app) {
            this.app = app;
            return this;
        }

        public Options key(String key) {
            this.key = key;
            return this;
        }

        /** The id the user logs in with. */
        public Options client(String client) {
            this.client = client;
            return this;
        }

        public Options install(String install) {
            this.install = install;
            return this;
        }

        public Options enableReconnection(int attempts) {
            this.reconnectionAttempts = attempts;
            return this;
        }
    }
}
