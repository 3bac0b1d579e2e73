package net.jalvovia.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.net.ProtocolException;

import okhttp3.Protocol;

public class StatusLineTest {
    @Test
    public void parsesHttpAndIcyStatusLines() throws Exception {
        StatusLine ok = StatusLine.parse("HTTP/1.1 200 OK");
        assertEquals(Protocol.HTTP_1_1, ok.protocol);
        assertEquals(200, ok.code);
        assertEquals("OK", ok.reason);
        assertEquals("HTTP/1.1 200 OK", ok.toString());

        StatusLine old = StatusLine.parseUnchecked("HTTP/1.0 404");
        assertEquals(Protocol.HTTP_1_0, old.protocol);
        assertEquals(404, old.code);
        assertEquals("", old.reason);

        StatusLine icy = StatusLine.parse("ICY 200 OK");
        assertEquals(Protocol.HTTP_1_0, icy.protocol);
        assertEquals(200, icy.code);
        assertEquals("OK", icy.reason);
    }

    @Test
    public void malformedStatusLinesAreRefused() {
        for (String line : new String[]{"FTP 200 OK", "HTTP/1.2 200 OK", "HTTP/1.1200 OK", "HTTP/1.1 2x0 OK",
                "HTTP/1.1 20", "HTTP/1.1 200OK", "ICY 20"}) {
            assertThrows(line, ProtocolException.class, () -> StatusLine.parse(line));
            assertThrows(line, ProtocolException.class, () -> StatusLine.parseUnchecked(line));
        }
    }
}
