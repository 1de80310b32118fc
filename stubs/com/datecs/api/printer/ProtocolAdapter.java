package com.datecs.api.printer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Datecs printer SDK's ProtocolAdapter, which wraps a Bluetooth link in the
 * printer's framed protocol. The recording Printer speaks no framed protocol, so it is never
 * enabled and a channel is just the raw streams.
 */
public class ProtocolAdapter {

    private final InputStream in;
    private final OutputStream out;

    public ProtocolAdapter(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public boolean isProtocolEnabled() {
        return false;
    }

    public Channel getChannel(int number) {
        return new Channel(in, out);
    }

    /** One logical channel of the link. */
    public static class Channel {

        private final InputStream in;
        private final OutputStream out;

        Channel(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        public InputStream getInputStream() {
            return in;
        }

        public OutputStream getOutputStream() {
            return out;
        }
    }
}
