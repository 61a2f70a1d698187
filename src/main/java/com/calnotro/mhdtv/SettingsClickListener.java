package com.calnotro.mhdtv;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public final class SettingsClickListener implements View.OnClickListener {
  public final int option;
  public final SettingsFragment host;

  public SettingsClickListener(SettingsFragment host, int option) {
    this.option = option;
    this.host = host;
  }

  @Override
  public void onClick(View v) {
    switch (option) {
      case 0: host.openLink("https://livesports.example"); break;
      case 1: host.openLink("https://t.me/examplechannel"); break;
      case 2:
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "MatchDay");
        intent.putExtra(Intent.EXTRA_TEXT, "Watch live sports on LiveBox!\nhttps://livesports.example/" + host.requireActivity().getPackageName());
        host.startActivity(Intent.createChooser(intent, "Share via"));
        break;
      case 3:
        AlertDialog.Builder builder = new AlertDialog.Builder(host.requireContext()).setTitle("Exit App");
        builder.setMessage("Are you sure you want to exit?");
        builder.setPositiveButton("Exit", new DialogExitClick(1, host));
        // A null listener leaves the button with only its default action of dismissing the dialog.
        builder.setNegativeButton("Cancel", null);
        builder.show();
        break;
      case 4: host.setVideoQuality("auto", true); break;
      case 5: host.setVideoQuality("low", true); break;
      case 6: host.setVideoQuality("medium", true); break;
      case 7: host.setVideoQuality("high", true); break;
      case 8: host.setPlayerRenderer("default", true); break;
      case 9: host.setPlayerRenderer("hw", true); break;
      case 10: host.setPlayerRenderer("sw", true); break;
      case 11:
        Toast.makeText(host.requireContext(), "Checking for updates…", Toast.LENGTH_SHORT).show();
        // If the host is not attached to a MainActivity, only the toast appears and no check runs.
        if (host.getActivity() instanceof MainActivity) {
          ((MainActivity) host.getActivity()).checkForUpdate();
        }
        break;
      default:
        Dialog dialog = new Dialog(host.requireContext());
        dialog.setContentView(R.layout.dialog_copyright);
        if (dialog.getWindow() != null) {
          // A transparent window background lets the layout's own shape show in place of the
          // default dialog frame.
          dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
          // The dialog takes 88% of the screen width; for example, 1,080 px gives 950 px after
          // truncation.
          int width = (int)(host.getResources().getDisplayMetrics().widthPixels * 0.88f);
          dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        TextView close = dialog.findViewById(R.id.btnCloseCopyright);
        close.setOnClickListener(new DialogDismissListener(dialog, 1));
        dialog.show();
        break;
    }
  }
}
