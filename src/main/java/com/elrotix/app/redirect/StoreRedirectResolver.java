package com.elrotix.app.redirect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Resolves redirect chains that end in Play Store links, such as
 * market:// links or https://play.google.com/store/apps/ URLs.
 */
public class StoreRedirectResolver {
    /**
     * Cached after the first successful lookup. A failed lookup returns "" without caching, so the
     * next call tries again.
     */
    private static String userAgent = null;
    private static String storeUrl = "https://play.google.com/store/apps/";
    /**
     * Budget in milliseconds for a whole resolve chain, not per request. The remainder is also
     * used as connect and read timeout.
     */
    public static int timeoutMs = 8000;

	@SuppressLint("NewApi")
	private static synchronized String getUserAgent(Context context) {
        
        if (userAgent != null) {
            return userAgent;
        }
        // Fetch user agent
        try {
            // Below API 19 the agent is read from a throwaway WebView's settings. From 19 on, the
            // static default is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                WebView webView = new WebView(context);
                WebSettings webSettings = webView.getSettings();
                userAgent = webSettings.getUserAgentString();
            } else {
                userAgent = WebSettings.getDefaultUserAgent(context);
            }
        } catch (Exception ignored) {
            // On error return an empty string without caching it
            return "";
        }
        return userAgent;
    }

	/**
     * Lets only Play Store links pass through; anything else is replaced
     * by the default list URL.
     *
     * @param url - a market link that needs to be checked
     * @return the link itself if it is a Play Store link, otherwise the default list URL
     */
    private static String sanitizeUrl(String url) {
        if (url != null && (url.startsWith("market://") || url.startsWith(storeUrl))) {
            return url;
        } else {
            return "http://recommend.example/list";
        }

    }

	private static String extractLink(String html, int start) {
        StringBuilder link = null;
        int startIndex = html.indexOf("market", start);
        int httpIndex = html.indexOf("http", start);
        if (startIndex == -1 || (httpIndex != -1 && httpIndex < startIndex)) {
            startIndex = httpIndex;
        }
        if (startIndex != -1) {
            int endIndex = startIndex + "market".length();
            for (; html.charAt(endIndex) != '\''; endIndex++)
            ;
            link = new StringBuilder(html.substring(startIndex, endIndex));
        }
        return (link == null) ? null : link.toString();
    }
	/**
     * Follows redirects of the specified <tt>url</tt> and returns the (resolved)
     * redirect URL.
     * <p>
     * The method also recursively reads html body and extract links inside which seems to redirect
     *
     * @param url     the URL to be followed to find the actual URL which is not a
     *                redirect. Cannot be <tt>null</tt>.
     * @param context - Application context (cannot be null)
     * @return the followed to the end <tt>url</tt>.
     */
    public static String resolve(String url, Context context) {
        Set<String> prevUrls = new HashSet<>(); //guards against redirect loops
        // One start time is shared by every recursive step, so timeoutMs bounds the whole chain.
        long startTime = System.currentTimeMillis();
        return resolveRecursive(url, context, false, null, prevUrls, startTime, 0);
    }

    /**
     * hopCount counts hops across recursion. With createdLinks given, it records hops in order as
     * nextLocation0, nextLocation1 and so on.
     */
    private static String resolveRecursive(String url, Context context, boolean followMarketLinks, Map<String, String> createdLinks, Set<String> prevUrls, long startTime, int hopCount) {
        HttpURLConnection urlConnection = null;
        String curUrl = url;
        try {
            String userAgent = getUserAgent(context);
            while (true) {
                // A URL already seen means a loop, so the chain stops there.
                if (!prevUrls.add(curUrl)) {
                    return sanitizeUrl(curUrl);
                }
                if (hopCount > 20) {
                    return sanitizeUrl(curUrl);
                }
                if (Math.abs(System.currentTimeMillis() - startTime) > timeoutMs) {
                    return sanitizeUrl(curUrl);
                }
                if (curUrl.contains("market://")) {
                    String storeWebUrl = storeUrl + curUrl.substring("market://".length());
                    if (followMarketLinks) {
                        resolveRecursive(storeWebUrl, context, followMarketLinks, createdLinks, prevUrls, startTime, hopCount);
                    }
                    return sanitizeUrl(curUrl);
                }
                URL requestUrl = new URL(curUrl);
                if (createdLinks != null) {
                    createdLinks.put("nextLocation" + hopCount, curUrl);
                    hopCount++;
                } else {
                    hopCount++;
                }

                // Skip it if this is already a Play Store URL (we will be scanning this as it is)
                if ((!curUrl.contains("play.google.com")) || followMarketLinks) {

                    urlConnection = (HttpURLConnection) requestUrl.openConnection();
                    urlConnection.setRequestProperty("User-Agent", userAgent);
                    // Redirects are followed by hand so that each hop passes the loop, hop-count
                    // and time checks.
                    urlConnection.setInstanceFollowRedirects(false);
                    // Remaining budget: after 3000 ms have elapsed, both timeouts become 5000 ms.
                    int waitMillis = (int) Math.abs(System.currentTimeMillis() - startTime);
                    urlConnection.setConnectTimeout(timeoutMs - waitMillis);
                    urlConnection.setReadTimeout(timeoutMs - waitMillis);
                    int responseCode = urlConnection.getResponseCode();

                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            if (!curUrl.contains("play.google.com")) {// If this is not a play store url - we should scan the content
                                // Scan url response to see if there is any link that seems redirecting
                                String bodyString = readBody(urlConnection);
                                String scannedUrl = findRedirectUrl(bodyString);
                                if (scannedUrl != null) {
                                    return resolveRecursive(scannedUrl, context, followMarketLinks, createdLinks, prevUrls, startTime, hopCount);
                                }
                            }
                            return sanitizeUrl(curUrl);

                        default:
                            String location = urlConnection.getHeaderField("location");
                            if (location.startsWith("http") || location.startsWith("market")) {
                                curUrl = location;
                            } else {
                                int startIndex = 10;
                                int pathIndex = curUrl.indexOf("/", startIndex);
                                String parentUrl = pathIndex == -1 ? curUrl : curUrl.substring(0, pathIndex);
                                curUrl = parentUrl + location;
                            }
                            curUrl = curUrl.replace("{", "%7b");
                            curUrl = curUrl.replace("}", "%7d");
                            urlConnection.disconnect();
                            // Only redirect codes are followed further
                            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                                    || responseCode == 307
                                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                                // This break leaves only the switch; the while loop then requests
                                // the new curUrl.
                                break;
                            }
                            return sanitizeUrl(curUrl);
                    }
                } else { // This is already a play store url
                    return sanitizeUrl(curUrl); //Since we don't want resolve playstore url
                }
            }
        } catch (Exception e) {
            // The failing URL is appended only when an earlier hop was recorded and this URL
            // differs from it.
            if (createdLinks != null) {
                if (createdLinks.get("nextLocation" + (hopCount - 1)) != null) {
                    if (!createdLinks.get("nextLocation" + (hopCount - 1)).equals(curUrl)) {
                        createdLinks.put("nextLocation" + hopCount, curUrl);
                        hopCount++;
                    }
                }
            }
            e.printStackTrace();
            return sanitizeUrl(curUrl);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

	/**
     * Read the body of the connection as string, so we can scan the resource content and determine URLs
     * which look like play store URLs
     *
     * @param urlConnection - the connection from which we will read the body bytes
     * @return - The body of the path that this connection represents
     * @throws IOException - if IO fails
     */
    private static String readBody(HttpURLConnection urlConnection) throws IOException {

        // Bodies declared longer than 1600 bytes are not read at all.
        int maxBodySize = 800 * 2;
        int cLength = urlConnection.getContentLength();
        String result;

        if (cLength > maxBodySize) {
            // If content length is larger than body size - then we don't read any more
            return null;
        } else if (cLength <= 0) {
            // If content length is not defined, read the whole body line by line
            InputStream inputStream = urlConnection.getInputStream();
            // An unknown length (-1) reads the whole body with no cap here; findRedirectUrl then
            // rejects anything over 1600 characters.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer buffer = new StringBuffer();
            String line;

            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
            }

            result = buffer.toString();
        } else {
            // read the exact number of bytes
            InputStream inputStream = urlConnection.getInputStream();
            BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);

            byte[] bytes = new byte[cLength];

            // A read may return fewer bytes than asked for. The loop ends at full length or end of
            // stream, and a short stream leaves the tail zero-filled.
            int bytesRead = 0;
            int currentRead;

            // We can't be sure that in one read we can read all, so lets be safe
            while (bytesRead < cLength &&
                    (currentRead = bufferedStream.read(bytes, bytesRead, cLength - bytesRead)) > 0) {
                bytesRead += currentRead;
            }
            result = new String(bytes);
        }

        return result;
    }

	/**
     * Scan the body of response for play store links
     *
     * @param body - the string body in which we will scan for link
     * @return - The play store URL inside the body or null if none was found
     */
    @SuppressLint("DefaultLocale")
    private static String findRedirectUrl(String body) {
        // This is the same 1600 limit as readBody, and it also covers bodies read without a
        // declared length.
        if (body == null || body.equals("") || body.equals("\n") || body.length() > 800 * 2) {
            return null;
        }

        // If no pattern matches, this stays Integer.MAX_VALUE. indexOf from past the end then
        // returns -1, so extractLink gives null.
        int currentCharIndex = Integer.MAX_VALUE;

        // Strip all space and replace all " to '

        String compactBody = body.replaceAll("\\s+", "");
        // Turning double quotes into single ones lets extractLink end every link at a single
        // quote.
        compactBody = compactBody.replaceAll("\"", "'");

        // Patterns are tried in priority order, and only the first match sets the scan start.
        if (compactBody.toLowerCase().contains("market://details")) {
            currentCharIndex = Math.min(currentCharIndex, compactBody.toLowerCase().indexOf("market://details"));
        } else if (compactBody.toLowerCase().contains("refresh") && compactBody.toLowerCase().contains("http-equiv")) {
            currentCharIndex = Math.min(currentCharIndex, compactBody.toLowerCase().indexOf("refresh"));
        } else if (compactBody.toLowerCase().contains("window.location.href")) {
            currentCharIndex = Math.min(currentCharIndex, compactBody.toLowerCase().indexOf("window.location.href"));
        } else if (compactBody.toLowerCase().contains("window.location")) {
            currentCharIndex = Math.min(currentCharIndex, compactBody.toLowerCase().indexOf("window.location"));
        } else if (compactBody.toLowerCase().contains("onload") && compactBody.toLowerCase().contains("document.location.replace")) {
            currentCharIndex = Math.min(currentCharIndex, compactBody.toLowerCase().indexOf("document.location.replace"));
        }

        if (currentCharIndex == -1) {
            return null;
        }

        return extractLink(compactBody, currentCharIndex);
    }
}
