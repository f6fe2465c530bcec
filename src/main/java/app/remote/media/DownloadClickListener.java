/*
 * Handles a tap on a cell's downloaded marker: it replaces any wait dialog on the adapter with a
 * new cancelable one, then copies the file on a background thread through SaveToMediaStoreTask.
 */
package app.remote.media;

import wifi.transfer.MediaFile;

import android.app.ProgressDialog;
import android.view.View;

import com.velnorel.dtsdk.R;

public class DownloadClickListener implements View.OnClickListener {
    public final MediaAdapter adapter;
    public final MediaFile mediaFile;
    public final MediaAdapter.MediaViewHolder holder;

    public DownloadClickListener(MediaAdapter adapter, MediaFile mediaFile, MediaAdapter.MediaViewHolder holder) {
        this.adapter = adapter;
        this.mediaFile = mediaFile;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first keeps an earlier dialog from staying on screen once the shared field is
        // overwritten.
        if (adapter.progressDialog != null) {
            adapter.progressDialog.dismiss();
        }

        adapter.progressDialog = ProgressDialog.show(adapter.context, "", adapter.context.getString(R.string.please_wait));
        adapter.progressDialog.setCancelable(true);
        new Thread(new SaveToMediaStoreTask(this)).start();
    }
}
