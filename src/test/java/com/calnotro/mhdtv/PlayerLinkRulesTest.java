/*
 * Checks two PlayerActivity helpers: the HTTP data source factory built from a piped link, whose
 * sent headers a local capture server records, and the ClearKey licence JSON built from hex kid
 * and key.
 */
package com.calnotro.mhdtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the player's link syntax url|Header=value&...|kid:key. */
@RunWith(RobolectricTestRunner.class)
public class PlayerLinkRulesTest {

    @Test
    public void pipeHeadersAreUrlDecodedOntoTheRequestAndTheUserAgentFallsBackToTheDefault() throws Exception {
        try (PlayerActivityTest.Capture cap = new PlayerActivityTest.Capture()) {
            // The first pipe starts the header part, which '&' splits, and the second pipe starts
            // the kid:key part, which must never become a header.
            String link = cap.url("/s.mpd") + "|User-Agent=Box%2F2.0&Referer=http%3A%2F%2F127.0.0.1%2Fr&Token=50%&junk|0123abcd:4567ef01";
            fetch(PlayerActivity.createHttpDataSourceFactory(Uri.parse(link), "Default/1").createDataSource(), cap.url("/s.mpd"));
            assertEquals("Box/2.0", cap.header(0, "User-Agent"));
            assertEquals("http://127.0.0.1/r", cap.header(0, "Referer"));
            // a value that is not valid URL encoding goes as it is; parts without '=' add nothing
            assertEquals("50%", cap.header(0, "Token"));
            assertNull(cap.header(0, "junk"));
            assertNull(cap.header(0, "0123abcd"));

            // With no pipe no User-Agent is given, so the factory's second argument is sent; index
            // 1 reads this second captured request.
            fetch(PlayerActivity.createHttpDataSourceFactory(Uri.parse(cap.url("/p.mp4")), "Default/1").createDataSource(), cap.url("/p.mp4"));
            assertEquals("Default/1", cap.header(1, "User-Agent"));
        }
    }

    @Test
    public void clearKeyLicenceCarriesKidAndKeyAsUnpaddedBase64Url() {
        // The first argument becomes kid and the second k, and the '_' and '-' in k show the
        // URL-safe alphabet.
        assertEquals("{\"keys\":[{\"kty\":\"oct\",\"k\":\"_ty6mHZUMhD-3LqYdlQyEA\",\"kid\":\"ASNFZ4mrze8BI0VniavN7w\"}],\"type\":\"temporary\"}",
                PlayerActivity.buildClearKeyJson("0123456789abcdef0123456789abcdef", "fedcba9876543210fedcba9876543210"));
        // an odd number of hex digits gets a leading zero
        assertEquals("Crw", PlayerActivity.hexToBase64("abc"));
    }

    /**
     * Opening the source is what sends the request, so each fetch leaves one captured request to
     * read back.
     */
    private static void fetch(DataSource source, String url) throws Exception {
        source.open(new DataSpec(Uri.parse(url)));
        source.close();
    }
}
