package app.remote.media;

import android.widget.Toast;

import com.velnorel.dtsdk.R;

/**
 * Runs on the main thread via View.post. It closes the wait dialog before showing the saved toast,
 * which a failed copy does not get.
 */
public class ShowSavedToastTask implements Runnable {
    public final SaveToMediaStoreTask task;

    public ShowSavedToastTask(SaveToMediaStoreTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.listener.adapter.progressDialog != null) {
            task.listener.adapter.progressDialog.dismiss();
        }
        if (!task.failed) Toast.makeText(task.listener.adapter.context, R.string.the_file_has_been_saved_to_the_album, Toast.LENGTH_SHORT).show();
    }
}
