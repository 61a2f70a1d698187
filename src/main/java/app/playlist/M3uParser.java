/*
 * Turns M3U playlist text into a list of ChannelItem objects, with each channel's HTTP headers and
 * decryption keys packed into its stream string. parsePlaylist reads the lines once. Tag lines and
 * #EXTINF attributes collect options in a pending map. A following http URL line claims those
 * options for the current #EXTINF entry. The next #EXTINF, or the end of input, hands that entry
 * to buildChannelItem. parseHttpOption, extractAttribute and extractValueAfter are the string
 * helpers these steps share.
 */
package app.playlist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calnotro.mhdtv.ChannelItem;

import java.io.InputStream;
import java.math.RoundingMode;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds only static methods, so callers use it without creating an instance.
 */
public abstract class M3uParser {
    /**
     * "&amp;" is unescaped first so that HTML-escaped lists split the same way. Only these four
     * names, matched case-sensitively, are kept. Splitting on the first '=' lets values contain
     * '=', and a later duplicate overwrites an earlier one.
     */
    public static void parseHttpOption(String text, HashMap options) {
        String[] split = text.replace("&amp;", "&").split("&");
        for (String group : split) {
            if (group.contains("=")) {
                String[] parts = group.split("=", 2);
                // A group with no '=' is skipped. "Referer=" stores an empty value.
                switch (parts[0]) {
                    case "User-Agent":
                        options.put("user_agent", parts[1]);
                        break;
                    case "Referer":
                        options.put("referer", parts[1]);
                        break;
                    case "Origin":
                        options.put("origin", parts[1]);
                        break;
                    case "Cookie":
                        options.put("cookie", parts[1]);
                        break;
                }
            }
        }
    }
    public static ChannelItem buildChannelItem(int id, String name, String logo, String group, String uri, HashMap options) {
        StringBuilder sb = new StringBuilder(uri);
        ArrayList headers = new ArrayList();
        if (options.containsKey("user_agent")) {
            headers.add("User-Agent=" + ((String) options.get("user_agent")));
        }
        if (options.containsKey("referer")) {
            headers.add("Referer=" + ((String) options.get("referer")));
        }
        if (options.containsKey("origin")) {
            headers.add("Origin=" + ((String) options.get("origin")));
        }
        if (options.containsKey("cookie")) {
            headers.add("Cookie=" + ((String) options.get("cookie")));
        }
        if (options.containsKey("kid") && options.containsKey("key")) {
            sb.append("|").append((String) options.get("kid")).append(":").append((String) options.get("key"));
        } else if (options.containsKey("license")) {
            sb.append("|").append((String) options.get("license"));
        }
        if (!headers.isEmpty()) {
            sb.append("|").append(TextUtils.join("&", headers));
        }
        return new ChannelItem(String.valueOf(id), name, logo, group, sb.toString());
    }
    /**
     * attr is put into the regex as is, which works for the plain hyphenated names used here. The
     * first quoted value is returned, or "" when the attribute is absent.
     */
    public static String extractAttribute(String line, String attr) {
        Pattern pattern = Pattern.compile(attr.concat("=\"([^\"]*)\""));
        Matcher matcher = pattern.matcher(line);
        return matcher.find() ? matcher.group(1) : "";
    }
    /**
     * Returns everything from the end of the first occurrence of key to the end of the line,
     * trimmed. Callers check contains first, so the key is present.
     */
    public static String extractValueAfter(String line, String key) {
        int idx = line.indexOf(key);
        return line.substring(idx + key.length()).trim();
    }
    /**
     * Every list entry is a ChannelItem, built only for an #EXTINF that was followed by an http
     * URL line.
     */
    public static ArrayList parsePlaylist(String content) {
        ArrayList channels = new ArrayList();
        // Windows and old Mac line endings become '\n' so that one split handles all three.
        String cleaned = content.replace("\r\n", "\n").replace("\r", "\n");
        String[] lines = cleaned.split("\n");

        String currentName = "";
        String currentLogo = "";
        String currentGroup = "M3U";
        String currentUri = "";
        boolean isExtInf = false;
        // Ids start at 90000 and advance only when a channel is actually emitted, so emitted
        // channels get consecutive ids.
        int nextId = 90000;
        HashMap channelOptions = new HashMap();
        // Options of the entry whose URL was accepted. Tag lines after that URL (for example
        // #KODIPROP written before its #EXTINF) collect in channelOptions for the next entry.
        HashMap uriOptions = new HashMap();

        for (String line : lines) {
            line = line.trim();
            if (!line.isEmpty()) {
                if (line.startsWith("#EXTINF")) {
                    // A new #EXTINF closes the previous entry, which is emitted only if it
                    // received a URL.
                    if (isExtInf && !currentUri.isEmpty()) {
                        channels.add(buildChannelItem(nextId++, currentName, currentLogo, currentGroup, currentUri, uriOptions));
                    }
                    // A dropped #EXTINF (no URL) takes its own options with it.
                    if (isExtInf && currentUri.isEmpty()) channelOptions = new HashMap();
                    // The previous entry has already been built, so its claimed options are
                    // cleared before the new entry starts.
                    uriOptions = new HashMap();

                    // The display name follows the last comma outside double quotes, so a comma
                    // inside an attribute value does not cut it. For #EXTINF:-1 group-title="A,
                    // B",News the name is "News". With no such comma the name is "".
                    boolean inQuotes = false;
                    int lastCommaIndex = -1;
                    for (int i = 0; i < line.length(); i++) {
                        char c = line.charAt(i);
                        if (c == '\"') {
                            inQuotes = !inQuotes;
                        } else if (c == ',' && !inQuotes) {
                            lastCommaIndex = i;
                        }
                    }
                    if (lastCommaIndex != -1) {
                        currentName = line.substring(lastCommaIndex + 1).trim();
                    } else {
                        currentName = "";
                    }

                    currentLogo = extractAttribute(line, "tvg-logo");
                    currentGroup = extractAttribute(line, "group-title");
                    if (currentGroup.isEmpty()) currentGroup = "M3U";

                    // These attribute headers go into the pending map, so the URL line that
                    // follows claims them for this entry.
                    String ua = extractAttribute(line, "tvg-user-agent");
                    if (ua.isEmpty()) ua = extractAttribute(line, "user-agent");
                    if (!ua.isEmpty()) channelOptions.put("user_agent", ua);

                    String ref = extractAttribute(line, "tvg-referrer");
                    if (!ref.isEmpty()) channelOptions.put("referer", ref);

                    isExtInf = true;
                    currentUri = "";

                } else if (line.startsWith("#EXTVLCOPT")) {
                    // Each option is checked on its own, and its value runs to the end of the
                    // line.
                    if (line.contains("http-referrer=")) channelOptions.put("referer", extractValueAfter(line, "http-referrer="));
                    if (line.contains("http-user-agent=")) channelOptions.put("user_agent", extractValueAfter(line, "http-user-agent="));
                    if (line.contains("http-origin=")) channelOptions.put("origin", extractValueAfter(line, "http-origin="));

                } else if (line.startsWith("#EXTHTTP")) {
                    try {
                        // The text after the first ':' is read as a JSON object when it starts
                        // with '{'. Otherwise it is kept whole as a cookie.
                        String jsonStr = line.substring(line.indexOf(":") + 1).trim();
                        if (jsonStr.startsWith("{")) {
                            JSONObject json = new JSONObject(jsonStr);
                            if (json.has("Referer")) channelOptions.put("referer", json.getString("Referer"));
                            if (json.has("Origin")) channelOptions.put("origin", json.getString("Origin"));
                            if (json.has("User-Agent")) channelOptions.put("user_agent", json.getString("User-Agent"));
                            if (json.has("Cookie")) channelOptions.put("cookie", json.getString("Cookie"));
                            // Lowercase "cookie" is checked last, so it wins when both spellings
                            // are present.
                            if (json.has("cookie")) channelOptions.put("cookie", json.getString("cookie"));
                        } else {
                            channelOptions.put("cookie", jsonStr);
                        }
                    } catch (Exception e) {
                        // Malformed JSON falls back to the raw text after "#EXTHTTP:", kept as a
                        // cookie.
                        channelOptions.put("cookie", line.replace("#EXTHTTP:", "").trim());
                    }

                } else if (line.startsWith("#KODIPROP")) {
                    if (line.contains("license_key=")) {
                        String val = extractValueAfter(line, "license_key=");
                        // A hex:hex value of any length is split into kid and key. Any other value
                        // is passed through as a license string.
                        if (val.matches("[a-fA-F0-9]+:[a-fA-F0-9]+")) {
                            String[] keys = val.split(":");
                            channelOptions.put("kid", keys[0]);
                            channelOptions.put("key", keys[1]);
                        } else {
                            channelOptions.put("license", val);
                        }
                    }
                    if (line.contains("manifest_headers=") || line.contains("stream_headers=")) {
                        // Everything after the line's first '=' is parsed as an '&' list. For
                        // #KODIPROP:x.stream_headers=User-Agent=UA&Referer=R that gives
                        // User-Agent=UA and Referer=R.
                        String headers = line.split("=", 2)[1];
                        parseHttpOption(headers, channelOptions);
                    }

                } else if (line.startsWith("#EXT-X-KEY")) {
                    if (line.contains("URI=\"")) {
                        // This takes the text after the first URI=" with every quote removed. It
                        // is used only when it is a 32-hex:32-hex key pair (not a key URL).
                        String keyPart = line.split("URI=\"")[1].replace("\"", "");
                        String[] keys = keyPart.split(":");
                        if (keyPart.matches("[a-fA-F0-9]{32}:[a-fA-F0-9]{32}")) {
                            channelOptions.put("kid", keys[0]);
                            channelOptions.put("key", keys[1]);
                        }
                    }

                } else if (!line.startsWith("#")) {
                    // URL lines before any #EXTINF, or after an entry was dropped, are ignored.
                    if (isExtInf) {
                        if (line.contains("|")) {
                            String[] parts = line.split("\\|");
                            line = parts[0];
                            for (int i = 1; i < parts.length; i++) {
                                String opt = parts[i].trim();
                                if (opt.matches("[a-fA-F0-9]{32}:[a-fA-F0-9]{32}")) {
                                    String[] keys = opt.split(":");
                                    channelOptions.put("kid", keys[0]);
                                    channelOptions.put("key", keys[1]);
                                } else {
                                    parseHttpOption(opt, channelOptions);
                                }
                            }
                        }

                        // Only lines starting with "http", which includes https, are accepted as
                        // stream URLs. A second URL under the same #EXTINF replaces the first and
                        // adds its options on top.
                        if (line.startsWith("http")) {
                            currentUri = line;
                            uriOptions.putAll(channelOptions);
                            channelOptions = new HashMap();
                        } else {
                            // A non-http line drops the entry and the options gathered for it.
                            isExtInf = false;
                            channelOptions = new HashMap();
                        }
                    }
                }
            }
        }
        // The last entry has no later #EXTINF to close it, so it is emitted here if it has a URL.
        if (isExtInf && !currentUri.isEmpty()) {
            channels.add(buildChannelItem(nextId++, currentName, currentLogo, currentGroup, currentUri, uriOptions));
        }
        return channels;
    }
}
