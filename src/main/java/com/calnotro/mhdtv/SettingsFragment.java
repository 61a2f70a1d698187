/*
 * Lets the user pick video quality and player renderer, and wires the screen's other entries to
 * SettingsClickListener codes. onViewCreated opens the UserSettings preferences first, then each
 * setup method finds its views and attaches a listener with its own code. setVideoQuality and
 * setPlayerRenderer restyle every button of their group, highlight the chosen one, set the summary
 * label and, only when save is true, store the value and show a toast; setup calls them with save
 * false to restore the stored choice. openLink starts a view intent for a URL.
 */
package com.calnotro.mhdtv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class SettingsFragment extends Fragment {

    public SharedPreferences settingsPrefs;
    public TextView rendererDefaultButton;
    public TextView rendererHwButton;
    public TextView rendererSwButton;
    public TextView rendererSelectedText;
    public TextView qualityAutoButton;
    public TextView qualityLowButton;
    public TextView qualityMediumButton;
    public TextView qualityHighButton;
    public TextView qualitySelectedText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        // Assigned before the setup calls because setupVideoQuality and setupPlayerRenderer read
        // it, and setVideoQuality and setPlayerRenderer write to it when saving.
        settingsPrefs = requireActivity().getSharedPreferences("UserSettings", Context.MODE_PRIVATE);

        setupAppInfo(view);
        setupVideoQuality(view);
        setupCheckUpdate(view);
        setupCommunityButtons(view);
        setupCopyright(view);
        setupShare(view);
        setupWebsite(view);
        setupExit(view);
        setupPlayerRenderer(view);
    }

    private void setupAppInfo(View view) {
        TextView appVersion = view.findViewById(R.id.tv_app_version);
        try {
            // The version name comes from this package's PackageInfo; if the package manager
            // cannot find the package, "Version N/A" is shown.
            PackageInfo pInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
            appVersion.setText("Version " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            appVersion.setText("Version N/A");
        }
    }

    private void setupVideoQuality(View view) {
        qualityAutoButton = view.findViewById(R.id.btn_quality_auto);
        qualityLowButton = view.findViewById(R.id.btn_quality_low);
        qualityMediumButton = view.findViewById(R.id.btn_quality_medium);
        qualityHighButton = view.findViewById(R.id.btn_quality_high);
        qualitySelectedText = view.findViewById(R.id.tv_quality_selected);

        String savedQuality = settingsPrefs.getString("video_quality", "auto");
        // Restores the stored choice, "auto" when none is stored, without writing it back or
        // showing a toast.
        setVideoQuality(savedQuality, false);

        // Each quality button gets its own code, 4 to 7 in the order auto, low, medium, high.
        qualityAutoButton.setOnClickListener(new SettingsClickListener(this, 4));
        qualityLowButton.setOnClickListener(new SettingsClickListener(this, 5));
        qualityMediumButton.setOnClickListener(new SettingsClickListener(this, 6));
        qualityHighButton.setOnClickListener(new SettingsClickListener(this, 7));
    }

    private void setupPlayerRenderer(View view) {
        rendererDefaultButton = view.findViewById(R.id.btn_renderer_default);
        rendererHwButton = view.findViewById(R.id.btn_renderer_hw);
        rendererSwButton = view.findViewById(R.id.btn_renderer_sw);
        rendererSelectedText = view.findViewById(R.id.tv_renderer_selected);

        // The same restore as for quality, with "default" when nothing is stored.
        String saved = settingsPrefs.getString("player_renderer", "default");
        setPlayerRenderer(saved, false);

        // Renderer buttons use codes 8 to 10 in the order default, hw, sw.
        rendererDefaultButton.setOnClickListener(new SettingsClickListener(this, 8));
        rendererHwButton.setOnClickListener(new SettingsClickListener(this, 9));
        rendererSwButton.setOnClickListener(new SettingsClickListener(this, 10));
    }

    private void setupCheckUpdate(View view) {
        view.findViewById(R.id.card_check_update).setOnClickListener(new SettingsClickListener(this, 11));
    }

    private void setupCommunityButtons(View view) {
        view.findViewById(R.id.btn_telegram).setOnClickListener(new SettingsClickListener(this, 1));
    }

    private void setupCopyright(View view) {
        view.findViewById(R.id.copyright).setOnClickListener(new SettingsClickListener(this, 12));
    }

    private void setupShare(View view) {
        view.findViewById(R.id.share).setOnClickListener(new SettingsClickListener(this, 2));
    }

    private void setupWebsite(View view) {
        view.findViewById(R.id.website).setOnClickListener(new SettingsClickListener(this, 0));
    }

    private void setupExit(View view) {
        view.findViewById(R.id.exit).setOnClickListener(new SettingsClickListener(this, 3));
    }

    /**
     * All four buttons are reset first, so exactly one ends up highlighted. Any value other than
     * low, medium or high displays as AUTO, while with save true the string is stored exactly as
     * passed, so "ultra" would be saved as "ultra" while the screen shows AUTO.
     */
    public final void setVideoQuality(String quality, boolean save) {
        styleQualityButton(qualityAutoButton, false);
        styleQualityButton(qualityLowButton, false);
        styleQualityButton(qualityMediumButton, false);
        styleQualityButton(qualityHighButton, false);

        // quality must be non-null: a switch on a String throws NullPointerException for null.
        switch (quality) {
            case "low":
                styleQualityButton(qualityLowButton, true);
                qualitySelectedText.setText("LOW");
                break;
            case "medium":
                styleQualityButton(qualityMediumButton, true);
                qualitySelectedText.setText("MEDIUM");
                break;
            case "high":
                styleQualityButton(qualityHighButton, true);
                qualitySelectedText.setText("HIGH");
                break;
            default:
                styleQualityButton(qualityAutoButton, true);
                qualitySelectedText.setText("AUTO");
                break;
        }

        // The toast shows the value upper-cased, for example "Quality: HIGH".
        if (save) {
            settingsPrefs.edit().putString("video_quality", quality).apply();
            Toast.makeText(requireContext(), "Quality: " + quality.toUpperCase(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows setVideoQuality with three buttons; values other than hw and sw display as DEFAULT,
     * and renderer must be non-null for the switch.
     */
    public final void setPlayerRenderer(String renderer, boolean save) {
        styleRendererButton(rendererDefaultButton, false);
        styleRendererButton(rendererHwButton, false);
        styleRendererButton(rendererSwButton, false);

        switch (renderer) {
            case "hw":
                styleRendererButton(rendererHwButton, true);
                rendererSelectedText.setText("HW");
                break;
            case "sw":
                styleRendererButton(rendererSwButton, true);
                rendererSelectedText.setText("SW");
                break;
            default:
                styleRendererButton(rendererDefaultButton, true);
                rendererSelectedText.setText("DEFAULT");
                break;
        }

        // Saved under player_renderer, the key setupPlayerRenderer reads back.
        if (save) {
            settingsPrefs.edit().putString("player_renderer", renderer).apply();
            Toast.makeText(requireContext(), "Renderer: " + renderer.toUpperCase(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A selected button gets the selected background and white text, any other the unselected
     * background and a fixed grey text colour.
     */
    public static void styleQualityButton(TextView button, boolean selected) {
        if (selected) {
            button.setBackgroundResource(R.drawable.bg_quality_selected);
            button.setTextColor(Color.WHITE);
        } else {
            button.setBackgroundResource(R.drawable.bg_quality_unselected);
            button.setTextColor(Color.parseColor("#8B949E"));
        }
    }

    /**
     * The same styling rule as styleQualityButton, using the renderer backgrounds.
     */
    public static void styleRendererButton(TextView button, boolean selected) {
        if (selected) {
            button.setBackgroundResource(R.drawable.bg_renderer_selected);
            button.setTextColor(Color.WHITE);
        } else {
            button.setBackgroundResource(R.drawable.bg_renderer_unselected);
            button.setTextColor(Color.parseColor("#8B949E"));
        }
    }

    /**
     * Any exception from starting the view intent, for instance when no app can handle the URL,
     * becomes a "Cannot open link" toast instead of a crash.
     */
    public final void openLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Cannot open link", Toast.LENGTH_SHORT).show();
        }
    }
}
