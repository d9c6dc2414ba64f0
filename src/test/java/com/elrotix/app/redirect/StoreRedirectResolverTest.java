/*
 * Runs StoreRedirectResolver.resolve against a local HttpServer whose paths either answer with a
 * 302 to a Location or serve an HTML page, and checks where each chain ends. The cases cover
 * relative and absolute redirects, links set by window.location.href in a script, meta refresh
 * tags in either letter case and a direct redirect to the store. A redirect loop and a page with
 * no link must both yield LIST_URL.
 */
package com.elrotix.app.redirect;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calls resolve as a caller does, against redirect chains served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreRedirectResolverTest {
    private static final String LIST_URL = "http://recommend.example/list";
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.example";

    private HttpServer server;
    private String base;
    /**
     * Only redirect handlers add to this, so it counts the 302 responses the resolver asked for.
     */
    private int requests;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void redirect(String path, String location) {
        server.createContext(path, exchange -> {
            requests++;
            exchange.getResponseHeaders().set("Location", location);
            // A length of -1 sends no body, so the response ends after its headers.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
    }

    private void page(String path, String html) {
        server.createContext(path, exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Test
    public void relativeRedirectToAScriptedMarketLink() {
        // The Location here is relative, so the resolver has to resolve it against the server base
        // before fetching the page.
        redirect("/start", "/landing");
        page("/landing", "<script>\n  window.location.href = \"market://details?id=com.example\";\n</script>");
        assertEquals("market://details?id=com.example", StoreRedirectResolver.resolve(base + "/start", context));
    }

    @Test
    public void scriptedLinkBeforeLaterMarketingTextIsFollowed() {
        // The scripted link comes before more markup, so the resolver must find it even when it is
        // not at the end of the page.
        page("/promo", "<script>window.location.href = \"" + base + "/store\";</script><p>marketing</p>");
        redirect("/store", STORE_LINK);
        assertEquals(STORE_LINK, StoreRedirectResolver.resolve(base + "/promo", context));
    }

    @Test
    public void redirectToTheStoreEndsThere() {
        redirect("/start", STORE_LINK);
        assertEquals(STORE_LINK, StoreRedirectResolver.resolve(base + "/start", context));
    }

    @Test
    public void loopsAndPagesWithoutLinksEndInTheListAndMetaRefreshIsFollowed() {
        redirect("/loop", "/back");
        redirect("/back", "/loop");
        page("/plain", "<html><body>Nothing to see</body></html>");
        page("/refresh", "<meta http-equiv=\"refresh\" content=\"0; url=" + base + "/store\">");
        // Same tag written in upper case, so meta refresh matching has to ignore case.
        page("/upper", "<META HTTP-EQUIV=\"Refresh\" CONTENT=\"0; URL=" + base + "/store\">");
        redirect("/store", STORE_LINK);

        assertEquals(LIST_URL, StoreRedirectResolver.resolve(base + "/loop", context));
        // Only two 302s are served for the loop, so the resolver stops before asking for /loop a
        // second time.
        assertEquals(2, requests);
        assertEquals(LIST_URL, StoreRedirectResolver.resolve(base + "/plain", context));
        assertEquals(STORE_LINK, StoreRedirectResolver.resolve(base + "/refresh", context));
        assertEquals(STORE_LINK, StoreRedirectResolver.resolve(base + "/upper", context));
    }
}
