/*
 * Binds a list of media files to square grid cells that load a thumbnail with Glide, show a
 * selection toggle in selection mode, and show a downloaded marker. Creating a holder records the
 * context, parent width and card margins, which binding then uses to size each cell. Selection is
 * kept in a SparseBooleanArray keyed by adapter position. The tap handlers toggle it, refresh the
 * cell, recompute allSelected and notify the grid activity through the listener fields. The wait
 * dialog lives here, so DownloadClickListener and the save tasks share one instance.
 */
package app.remote.media;

import wifi.transfer.MediaFile;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.velnorel.dtsdk.R;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {
    public boolean selectionMode = false;
    /**
     * Cached result of isAllSelected, refreshed on every toggle.
     */
    public boolean allSelected;
    public List<MediaFile> media;
    public int spanCount;
    public Context context;
    public int containerWidth;
    public int marginLeft;
    public int marginRight;
    /**
     * Maps positions to true while selected; deselection deletes the key rather than storing
     * false. It must be set before selection mode is bound or toggled.
     */
    public SparseBooleanArray selectedItems;
    /**
     * Shared with DownloadClickListener and ShowSavedToastTask: the first replaces it and the
     * second dismisses it.
     */
    public ProgressDialog progressDialog;

    public static interface MediaClickListener {
    }

    public static interface MediaSelectionListener {
    }

    public MediaSelectionListener selectionListener;
    public MediaClickListener clickListener;

    /**
     * Flips one position, redraws that cell so its selection button image updates, then recomputes
     * allSelected over the whole list.
     */
    public static void toggleSelection(MediaAdapter adapter, int position) {
        if (adapter.selectedItems.get(position))
            adapter.selectedItems.delete(position);
        else
            adapter.selectedItems.put(position, true);
        adapter.notifyItemChanged(position);
        adapter.allSelected = adapter.isAllSelected();
    }

    public MediaAdapter(int spanCount) {
        this.spanCount = spanCount;
    }

    @NonNull
    @Override
    public MediaAdapter.MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    /**
     * Each call overwrites context, containerWidth and the margins with values from this parent
     * and the inflated card; onBindViewHolder sizes cells from them.
     */
    public MediaViewHolder createViewHolder(ViewGroup parent) {
        context = parent.getContext();
        containerWidth = parent.getWidth();
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_remote_media, parent, false);

        // Inflating against the RecyclerView gives RecyclerView.LayoutParams, which carry margins,
        // so the cast holds.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        marginLeft = lp.leftMargin;
        marginRight = lp.rightMargin;

        return new MediaViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        // Subtracting both margins once per column and adding spanCount - 1 before dividing rounds
        // up. Example: width 1000, margins 5 and span 3 give (1000 - 15 - 15 + 2) / 3 = 324, not
        // 323.
        int boxWidth = (containerWidth - marginLeft * spanCount - marginRight * spanCount + (spanCount - 1)) / spanCount;

        // Width and height are set to the same value so each cell is square.
        holder.rootView.getLayoutParams().width = boxWidth;
        holder.rootView.getLayoutParams().height = boxWidth;
        MediaFile mediaFile = media.get(position);

        int placeholderResourceId;
        // Remote entries get the video placeholder and the rest get the photo one.
        if (mediaFile.remote) {
            placeholderResourceId = R.mipmap.placeholder_video;
        } else {
            placeholderResourceId = R.mipmap.placeholder_photo;
        }

        // The signature adds the key built from the file's size to Glide's cache key, so a
        // different value for the same URL loads again instead of reusing the cached thumbnail.
        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(mediaFile.httpUrl)
                .centerCrop()
                .signature(new ModifiedTimeKey(mediaFile.size))
                .placeholder(placeholderResourceId)
                .error(R.mipmap.media_error);

        builder.into(holder.thumbnail);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a tap toggles selection; otherwise it does nothing. The cast
                // requires clickListener to be a MediaGridActivity.MediaClickHandler.
                if (selectionMode) {
                    MediaAdapter.toggleSelection(MediaAdapter.this, holder.getAdapterPosition());
                    if (clickListener != null)
                        MediaGridActivity.deselectItem(((MediaGridActivity.MediaClickHandler) clickListener).activity, holder.getAdapterPosition());
                }
            }
        });

        // Both branches reset the button because holders are recycled. The tag lets the shared
        // itemClickListener find the holder.
        if (selectionMode) {
            holder.selectionButton.setTag(holder);
            holder.selectionButton.setOnClickListener(itemClickListener);

            if (selectedItems.get(position)) {
                holder.selectionButton.setImageResource(R.mipmap.media_selected_small_on);
            } else {
                holder.selectionButton.setImageResource(R.mipmap.media_selected_small_off);
            }
            holder.selectionButton.setVisibility(View.VISIBLE);
        } else {
            holder.selectionButton.setVisibility(View.GONE);
        }

        if (mediaFile.downloaded) {
            holder.downloadedImage.setImageResource(R.mipmap.media_downloaded);
            // Copying into the shared album is only offered under scoped storage
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
                holder.downloadedImage.setOnClickListener(new DownloadClickListener(this, mediaFile, holder));
            }
        } else {
            // Clearing the drawable and the listener keeps a recycled cell from showing, or
            // copying, another file's download.
            holder.downloadedImage.setImageDrawable(null);
            holder.downloadedImage.setOnClickListener(null);
        }
    }

    /**
     * One listener is shared by every selection button; it reads the holder from the view tag set
     * during binding and ignores views without one.
     */
    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MediaViewHolder holder;
            if (v.getTag() instanceof MediaViewHolder) {
                holder = (MediaViewHolder) v.getTag();
            } else {
                return;
            }
            // The position is read at tap time rather than captured at bind time, so it follows
            // moves in the list.
            int position = holder.getAdapterPosition();
            MediaAdapter.toggleSelection(MediaAdapter.this, position);
            // The cast requires selectionListener to be a MediaGridActivity.MediaSelectionHandler.
            if (selectionListener != null)
                MediaGridActivity.deselectItem(((MediaGridActivity.MediaSelectionHandler) selectionListener).activity, position);
        }
    };

    /**
     * Returns true for an empty list and false at the first position without a true entry.
     * Example: with 3 items and 0 and 2 selected, it stops at 1.
     */
    public final boolean isAllSelected() {
        for (int i = 0, c = media.size(); i < c; i++) {
            if (!selectedItems.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks the sparse array's keys, which it keeps in ascending order, so the result follows list
     * order; entries holding false are skipped.
     */
    public List<MediaFile> getSelectedMedia() {
        List<MediaFile> items = new ArrayList<>();

        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            if (selectedItems.get(key))
                items.add(media.get(key));
        }
        return items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid can exist before data arrives.
        return media == null ? 0 : media.size();
    }

    /**
     * Looks up the card's child views once, so binding doesn't search the tree for each cell.
     */
    public static class MediaViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView thumbnail;
        public ImageButton selectionButton;
        public ImageView downloadedImage;

        public MediaViewHolder(View view) {
            super(view);
            rootView = view;
            thumbnail = view.findViewById(R.id.thumbnail);
            selectionButton = view.findViewById(R.id.selectionButton);
            downloadedImage = view.findViewById(R.id.downloadedImageView);
        }
    }
}
