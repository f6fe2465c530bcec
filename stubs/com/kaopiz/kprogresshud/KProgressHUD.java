// Stand-in for KProgressHUD (com.kaopiz.kprogresshud, not served): a plain dialog showing the
// label, the details label and a spinner or a progress bar, with the members the code calls.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style { SPIN_INDETERMINATE, BAR_DETERMINATE }

    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView labelText;
    private final TextView detailsText;

    private KProgressHUD(Context context, Style style) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        progressBar = style == Style.BAR_DETERMINATE
                ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
                : new ProgressBar(context);
        labelText = new TextView(context);
        detailsText = new TextView(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(progressBar);
        layout.addView(labelText);
        layout.addView(detailsText);
        dialog.setContentView(layout);
    }

    public static KProgressHUD create(Context context, Style style) {
        return new KProgressHUD(context, style);
    }

    /** Back (or a tap outside) cancels the HUD and calls listener. */
    public KProgressHUD setCancellable(DialogInterface.OnCancelListener listener) {
        dialog.setCancelable(true);
        dialog.setOnCancelListener(listener);
        return this;
    }

    public KProgressHUD setLabel(String label) {
        labelText.setText(label);
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        detailsText.setText(detailsLabel);
        return this;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        progressBar.setMax(maxProgress);
        return this;
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) dialog.show();
        return this;
    }

    /** May be called from any thread; the dialog dismisses on its own thread. */
    public void dismiss() {
        dialog.dismiss();
    }
}
