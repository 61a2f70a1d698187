/*
 * Turns a media Format into readable labels built from string resources, and also serves as a
 * LoaderFactory that wraps a registry-built loader. getTrackLabel yields a capitalized language
 * name, buildRoleLabel turns role bit flags into words, and buildTrackDescription picks a layout
 * from an inferred track type and falls back to an unknown label. Every multi-part label goes
 * through joinNonEmpty, which folds the parts with the exo_item_list template.
 */
package app.dispatch;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.calnotro.mhdtv.R;

import java.util.Locale;

import loader.Loader;
import loader.LoaderFactory;
import loader.LoaderRegistry;
import loader.ResourceLoader;

import media.Format;
import media.MimeTypes;

import util.PlayerConstants;

public final class TrackNameFormatter implements LabelFormatter, LoaderFactory {

    public final Resources resources;

    /**
     * Both branches store the same Resources. The default branch throws NullPointerException on
     * null through getClass(), while kind 1 accepts null.
     */
    public TrackNameFormatter(Resources resources, int kind) {
        switch (kind) {
            case 1:
                this.resources = resources;
                return;
            default:
                resources.getClass();
                this.resources = resources;
                return;
        }
    }

    public final String getTrackLabel(Format format) {
        String language = format.d;
        String label = format.b;
        String displayName;
        // An empty language or the tag "und" gives no name, so only the role words or the plain
        // label remain.
        if (!TextUtils.isEmpty(language) && !"und".equals(language)) {
            Locale locale = Locale.forLanguageTag(language);
            String deviceInfo = PlayerConstants.DEVICE_INFO;
            Locale displayLocale = Locale.getDefault(Locale.Category.DISPLAY);
            displayName = locale.getDisplayName(displayLocale);
            if (TextUtils.isEmpty(displayName)) {
                displayName = "";
            } else {
                try {
                    // Only the first code point is uppercased, in the display locale. An offset of
                    // one code point keeps a surrogate pair whole, and the rest of the name is
                    // left unchanged.
                    int offsetByCodePoints = displayName.offsetByCodePoints(0, 1);
                    displayName = displayName.substring(0, offsetByCodePoints).toUpperCase(displayLocale) + displayName.substring(offsetByCodePoints);
                } catch (IndexOutOfBoundsException unused) {
                }
            }
        } else {
            displayName = "";
        }
        String joined = joinNonEmpty(new String[]{displayName, buildRoleLabel(format)});
        // If neither a language name nor any role words exist, the label in b is used, and "" when
        // that is empty too.
        return TextUtils.isEmpty(joined) ? (TextUtils.isEmpty(label) ? "" : label) : joined;
    }

    public final String buildRoleLabel(Format format) {
        Resources resources = this.resources;
        int roleFlags = format.f;
        // Bits 2, 4 and 8 add alternate, supplementary and commentary, in that order. Mask 1088 is
        // 1024|64, so either bit adds closed captions. Flags 6, for example, give alternate and
        // supplementary joined by exo_item_list.
        String roleLabel = (roleFlags & 2) != 0 ? resources.getString(R.string.exo_track_role_alternate) : "";
        if ((roleFlags & 4) != 0) {
            roleLabel = joinNonEmpty(new String[]{roleLabel, resources.getString(R.string.exo_track_role_supplementary)});
        }
        if ((roleFlags & 8) != 0) {
            roleLabel = joinNonEmpty(new String[]{roleLabel, resources.getString(R.string.exo_track_role_commentary)});
        }
        if ((roleFlags & 1088) == 0) {
            return roleLabel;
        }
        return joinNonEmpty(new String[]{roleLabel, resources.getString(R.string.exo_track_role_closed_captions)});
    }

    public final String buildTrackDescription(Format format) {
        String description;
        String sampleMimeType = format.n;
        int bitrate = format.j;
        int channelCount = format.F;
        int height = format.v_3;
        int width = format.u;
        String codecs = format.k;
        // When the MIME type yields -1, the type is inferred from the codecs string, then from any
        // known width or height (2), then from a known channel count or G (1). If none of these
        // apply, -1 stays and only the plain label is used.
        int trackType = MimeTypes.i(sampleMimeType);
        if (trackType == -1) {
            if (MimeTypes.j(codecs) != null) {
                trackType = 2;
            } else if (MimeTypes.b(codecs) != null) {
                trackType = 1;
            } else if (width != -1 || height != -1) {
                trackType = 2;
            } else if (channelCount != -1 || format.G != -1) {
                trackType = 1;
            }
        }
        Resources resources = this.resources;
        if (trackType == 2) {
            // Resolution appears only when both dimensions are known. The bitrate is divided by
            // 1,000,000 before formatting, so 2500000 is passed as 2.5.
            description = joinNonEmpty(new String[]{buildRoleLabel(format), (width == -1 || height == -1) ? "" : resources.getString(R.string.exo_track_resolution, Integer.valueOf(width), Integer.valueOf(height)), bitrate != -1 ? resources.getString(R.string.exo_track_bitrate, Float.valueOf(bitrate / 1000000.0f)) : ""});
        } else if (trackType == 1) {
            String trackLabel = getTrackLabel(format);
            String channelLabel;
            // Channel count 1 maps to mono, 2 to stereo, 6 or 7 to 5.1 and 8 to 7.1. Counts of 3
            // to 5 and 9 or more give generic surround, and counts below 1 give nothing.
            if (channelCount == -1 || channelCount < 1) {
                channelLabel = "";
            } else if (channelCount == 1) {
                channelLabel = resources.getString(R.string.exo_track_mono);
            } else if (channelCount == 2) {
                channelLabel = resources.getString(R.string.exo_track_stereo);
            } else if (channelCount == 6 || channelCount == 7) {
                channelLabel = resources.getString(R.string.exo_track_surround_5_point_1);
            } else if (channelCount != 8) {
                channelLabel = resources.getString(R.string.exo_track_surround);
            } else {
                channelLabel = resources.getString(R.string.exo_track_surround_7_point_1);
            }
            description = joinNonEmpty(new String[]{trackLabel, channelLabel, bitrate != -1 ? resources.getString(R.string.exo_track_bitrate, Float.valueOf(bitrate / 1000000.0f)) : ""});
        } else {
            description = getTrackLabel(format);
        }
        if (!description.isEmpty()) {
            return description;
        }
        String language = format.d;
        // A language that is null or blank falls back to the generic unknown string. Otherwise the
        // language code is put into the unknown-name template.
        return (language == null || language.trim().isEmpty()) ? resources.getString(R.string.exo_track_unknown) : resources.getString(R.string.exo_track_unknown_name, language);
    }

    public final String joinNonEmpty(String... parts) {
        String result = "";
        for (String part : parts) {
            if (!part.isEmpty()) {
                // The first non-empty part is taken as it is, and each later one is formatted with
                // the result so far. For example, {"English", "", "Stereo"} becomes
                // exo_item_list("English", "Stereo"). Each part must be non-null, because
                // isEmpty() is called on it.
                result = TextUtils.isEmpty(result) ? part : this.resources.getString(R.string.exo_item_list, result, part);
            }
        }
        return result;
    }

    @Override // loader.LoaderFactory
    public final Loader createLoader(LoaderRegistry loaderRegistry) {
        // The registry supplies a Uri-to-AssetFileDescriptor loader, and ResourceLoader wraps it
        // together with these Resources.
        Loader uriLoader = loaderRegistry.build(Uri.class, AssetFileDescriptor.class);
        return new ResourceLoader(this.resources, uriLoader);
    }
}
