package com.calnotro.mhdtv;

// Library part of com/calnotro/mhdtv/HighlightFragment (merged by the minifier; not compiled): the
// inlined body of OkHttp Request.Builder.url(String) from loadMatches(), now request.url(url).

public class HighlightFragment extends u_2 {

    public final void loadMatches() {
        if (strings.StringMatcher.startsWith(url, "ws:", true))
            url = "http:" + url.substring(3);
        else if (strings.StringMatcher.startsWith(url, "wss:", true))
            url = "https:" + url.substring(4);

        httpclient.UrlBuilder urlBuilder = new httpclient.UrlBuilder(0);
        urlBuilder.parse(null, url);
        request.url = urlBuilder.build();
    }
}
