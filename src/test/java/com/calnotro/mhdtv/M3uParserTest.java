/*
 * Runs one playlist containing every supported M3U form through M3uParser.parsePlaylist, flattens
 * each ChannelItem to id, name, category, logo and stream URL, and compares everything as one
 * joined string, so a mismatch shows in a single diff. Ids count up from 90000 in output order, a
 * missing group-title becomes M3U, and headers, keys and licence URLs are joined onto the stream
 * URL after '|'.
 */
package com.calnotro.mhdtv;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.playlist.M3uParser;

/** The M3U rules of M3uParser.parsePlaylist (the Categories screen's parser), each case once. */
@RunWith(RobolectricTestRunner.class)
public class M3uParserTest {
    /**
     * This pair appears as a kid:key suffix on a URL and as an EXT-X-KEY URI, and must reach the
     * output unchanged.
     */
    private static final String KID = "0123456789abcdef0123456789abcdef";
    private static final String KEY = "fedcba9876543210fedcba9876543210";

    @Test
    public void parsesNamesGroupsHeadersAndKeysIntoPlayerLinks() {
        // Lines are joined with CRLF, but Ten follows a lone CR and then an LF. Dropped: the URL
        // before any EXTINF, the rtmp entry, the EXTINF with no URL (its UA9 does not leak into
        // Nine), and the first of Nine's two URLs.
        String m3u = String.join("\r\n",
                "#EXTM3U",
                "http://h/before-any-extinf.m3u8",
                "#EXTINF:-1 tvg-logo=\"http://h/1.png\" group-title=\"A, B\" tvg-user-agent=\"UA1\" tvg-referrer=\"http://r/\",One",
                "http://h/1.m3u8",
                "#EXTINF:-1 user-agent=\"UA2\",Two",
                "#EXTVLCOPT:http-origin=http://o",
                "#EXTHTTP:{\"Cookie\":\"c1\",\"cookie\":\"c2\"}",
                "http://h/2.mpd|" + KID + ":" + KEY + "|Referer=http://r2/&amp;X-Foo=bar",
                "#EXTINF:-1 group-title=\"A, B\",Three",
                "http://h/3.m3u8",
                "#KODIPROP:inputstream.adaptive.license_key=abc123:def456",
                "#KODIPROP:inputstream.adaptive.stream_headers=User-Agent=UA4&Cookie=k=v",
                "#EXTINF:-1,Four",
                "http://h/4.mpd",
                "#EXTINF:-1,Five",
                "#KODIPROP:inputstream.adaptive.license_key=https://lic/x",
                "#EXTHTTP:session=abc",
                "http://h/5.mpd",
                "#EXTINF:-1,Six",
                "#EXT-X-KEY:METHOD=AES-128,URI=\"https://k/key\",IV=0x1",
                "http://h/6.m3u8",
                "#EXTINF:-1,Seven",
                "#EXT-X-KEY:METHOD=SAMPLE-AES,URI=\"" + KID + ":" + KEY + "\"",
                "http://h/7.m3u8",
                "#EXTINF:-1,Not http",
                "#EXTVLCOPT:http-user-agent=UA8",
                "rtmp://h/8",
                "#EXTINF:-1 tvg-user-agent=\"UA9\",No url",
                "#EXTINF:-1,Nine",
                "http://h/9a.m3u8",
                "http://h/9.m3u8") + "\r#EXTINF:-1,Ten\nhttp://h/10.m3u8";

        List<String> got = new ArrayList<>();
        for (Object o : M3uParser.parsePlaylist(m3u)) {
            ChannelItem c = (ChannelItem) o;
            got.add(c.getDbId() + " " + c.getName() + " [" + c.getCategory() + "] " + c.getLogoUrl() + " " + c.getStreamUrl());
        }
        // Two shows how headers merge: the user-agent attribute, the URL's Referer with &amp; read
        // as &, the EXTVLCOPT origin, and the later cookie key c2. Four takes its KODIPROP key and
        // headers, Five a licence URL plus a non-JSON EXTHTTP value as Cookie, and Seven the
        // SAMPLE-AES kid:key. Six's AES-128 tag adds nothing. An empty logo leaves the double
        // space.
        List<String> want = List.of(
                "90000 One [A, B] http://h/1.png http://h/1.m3u8|User-Agent=UA1&Referer=http://r/",
                "90001 Two [M3U]  http://h/2.mpd|" + KID + ":" + KEY + "|User-Agent=UA2&Referer=http://r2/&Origin=http://o&Cookie=c2",
                "90002 Three [A, B]  http://h/3.m3u8",
                "90003 Four [M3U]  http://h/4.mpd|abc123:def456|User-Agent=UA4&Cookie=k=v",
                "90004 Five [M3U]  http://h/5.mpd|https://lic/x|Cookie=session=abc",
                "90005 Six [M3U]  http://h/6.m3u8",
                "90006 Seven [M3U]  http://h/7.m3u8|" + KID + ":" + KEY,
                "90007 Nine [M3U]  http://h/9.m3u8",
                "90008 Ten [M3U]  http://h/10.m3u8");
        assertEquals(String.join("\n", want), String.join("\n", got));
    }
}
