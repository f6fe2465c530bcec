/*
 * Base screen for browsing camera media in a grid: subclasses supply loadItems, and this class
 * lays out a staggered grid whose column count follows orientation, runs selection mode, and
 * starts downloads or deletes. Each transfer goes to FtpManager as a chain picked by whether the
 * first selected file is remote, and its listeners report back through runnables that share
 * progressHud, the counters and the back button. While leftButton is disabled, back presses are
 * ignored. After a transfer, scanAndRefresh checks local files and then updateItems gives the
 * adapter the list and a fresh selection.
 */
package app.remote.media;

import wifi.transfer.DownloadSink;
import wifi.transfer.FileHelper;
import wifi.transfer.FolderSink;
import wifi.transfer.FtpManager;
import wifi.transfer.MediaFile;
import wifi.transfer.PhotoDownloadChain;
import wifi.transfer.TransferQueue;
import wifi.transfer.VideoDownloadChain;

import app.common.util.HudHelper;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.velnorel.dtsdk.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class MediaGridActivity extends NavigationActivity
    implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

  public RecyclerView recyclerView;
  public TextView infoText;
  public MediaAdapter adapter;
  public StaggeredGridLayoutManager layoutManager;
  public GridSpacingDecoration itemDecoration;
  public SwipeRefreshLayout refreshLayout;
  public View bottomView;
  public ImageButton selectAllButton;
  public ImageButton downloadButton;
  public ImageButton deleteButton;

  /**
   * Shared HUD for download and delete progress, replaced by each startDownload and by a cancel;
   * several listener runnables use it without a null check, so it must exist before they run.
   */
  public KProgressHUD progressHud;
  /**
   * Deletion progress, set by DeleteConfirmListener and raised once per deleted file by
   * ItemDeletedRunnable for the done-of-total label.
   */
  public int totalCount, doneCount;
  /**
   * Gap between grid cells in pixels: 2 dp scaled by display density, e.g. 6 at density 3.0.
   */
  public int spacing;
  /**
   * List that ItemDeletedRunnable removes from, IndexComparator orders against, and the transfer
   * runnables recheck and reload.
   */
  public List<MediaFile> items;
  public boolean busy;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_remote_media_grid);
    bindViews();

    // Computed before the first decoration is built, which needs it.
    spacing = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    recyclerView.setHasFixedSize(true);

    // Five columns in landscape and three in portrait; setFullscreen repeats this rule, so change
    // both together.
    boolean landscape = getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_LANDSCAPE;
    int spanCount = landscape ? 5 : 3;
    layoutManager = new StaggeredGridLayoutManager(spanCount, RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    itemDecoration = new GridSpacingDecoration(spanCount, spacing, true);
    recyclerView.addItemDecoration(itemDecoration);

    adapter = new MediaAdapter(spanCount);
    adapter.clickListener = clickHandler;
    adapter.selectionListener = selectionHandler;
    recyclerView.setAdapter(adapter);

    refreshLayout.setOnRefreshListener(this);
    setupButtons();
    // Runs after the adapter and layout manager exist, since it rebuilds the decoration and resets
    // both.
    setFullscreen(landscape);

    // Loaded last, so the adapter is attached before items arrive.
    loadItems();
  }

  /**
   * Android calls this only for changes the activity declares it handles; the grid and bars are
   * then resized in place rather than the screen being recreated.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    setFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
  }

  /**
   * Subclasses fetch their media here; called on create and on each swipe refresh.
   */
  public abstract void loadItems();

  /**
   * Sets or clears the full-screen flag, switches the grid to 5 or 3 columns, and leaves the top
   * navigation bar at 32 dp in landscape or 49 dp in portrait.
   */
  public final void setFullscreen(boolean landscape) {
    Window window = getWindow();
    int spanCount = landscape ? 5 : 3;
    if (landscape) {
      window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    setGridColumns(spanCount);
    int size = landscape ? 32 : 44;
    topNavigationView.getLayoutParams().height = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
    size = landscape ? 32 : 49;
    topNavigationView.getLayoutParams().height = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
  }

  /**
   * A decoration takes the column count when built, so a new one replaces the old, which is
   * removed first because RecyclerView adds up the offsets of all attached decorations. Setting
   * the adapter again makes every cell rebind at the new width.
   */
  public final void setGridColumns(int spanCount) {
    recyclerView.removeItemDecoration(itemDecoration);
    itemDecoration = new GridSpacingDecoration(spanCount, spacing, true);
    recyclerView.addItemDecoration(itemDecoration);
    adapter.spanCount = spanCount;
    adapter.notifyDataSetChanged();
    layoutManager.setSpanCount(spanCount);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Must run right after setContentView, as every later step in onCreate uses these views; the
   * three bottom buttons route to onClick.
   */
  private void bindViews() {
    recyclerView = findViewById(R.id.recycler_view);
    refreshLayout = findViewById(R.id.swipe_refresh_layout);
    infoText = findViewById(R.id.info_text_View);
    selectAllButton = findViewById(R.id.select_all_button);
    selectAllButton.setOnClickListener(this);
    downloadButton = findViewById(R.id.download_button);
    downloadButton.setOnClickListener(this);
    deleteButton = findViewById(R.id.delete_button);
    deleteButton.setOnClickListener(this);
    bottomView = findViewById(R.id.bottom_view);
  }

  /**
   * leftButton is the back arrow and also the lock that onBackPressed checks; rightButton toggles
   * selection mode.
   */
  public void setupButtons() {
    leftButton.setImageResource(R.drawable.selector_back);
    leftButton.setVisibility(View.VISIBLE);
    leftButton.setOnClickListener(backClickListener);

    rightButton.setImageResource(R.mipmap.media_select);
    rightButton.setVisibility(View.VISIBLE);
    rightButton.setOnClickListener(selectClickListener);
  }

  @Override public void onRefresh() {
    loadItems();
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.select_all_button) {
      toggleSelectAll();
    } else if (id == R.id.download_button) {
      startDownload();
    } else if (id == R.id.delete_button) {
      confirmDelete();
    }
  }

  /**
   * Skipped once the activity is finishing, so late transfer callbacks don't open dialogs on a
   * closing screen.
   */
  public void showMessageDialog(Context context, String title, String msg) {
    if (isFinishing()) return;
    new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
        .setPositiveButton(R.string.jr_ui_ok, null).create().show();
  }

  /**
   * Selects every media position unless all are already selected, in which case it clears them;
   * allSelected is then recomputed from the adapter rather than flipped.
   */
  public void toggleSelectAll() {
    if (!adapter.allSelected) {
      if (adapter.media != null) {
        for (int i = 0; i < adapter.media.size(); i++) {
          adapter.selectedItems.put(i, true);
        }
      }
    } else {
      adapter.selectedItems.clear();
    }
    adapter.notifyDataSetChanged();
    adapter.allSelected = adapter.isAllSelected();
  }

  /**
   * The HUD is created before the chain starts so download callbacks find it, and cancelling it
   * runs CancelDownloadListener to abort the transfer. The whole selection goes to one chain type,
   * chosen by the first file's remote flag; an empty selection only shows a prompt.
   */
  public void startDownload() {
    List<MediaFile> selected = adapter.getSelectedMedia();
    if (selected.size() > 0) {
      progressHud =
          HudHelper.createHud(this, null, String.format(Locale.getDefault(),
              getString(R.string.media_list_prepare_to_download), selected.size()), 0L);
      progressHud.setCancellable(new CancelDownloadListener(this));
      if (selected.get(0).remote) {
        FtpManager.INSTANCE.connect(
            new VideoDownloadChain(TransferQueue.INSTANCE, downloadListener, selected));
      } else {
        FtpManager.INSTANCE.connect(
            new PhotoDownloadChain(TransferQueue.INSTANCE, downloadListener, selected));
      }
    } else {
      showMessageDialog(this, null, getString(R.string.media_list_select_one_file));
    }
  }

  /**
   * Does nothing outside selection mode. The selection is sorted last position first before the
   * confirm dialog hands it to DeleteConfirmListener.
   */
  public void confirmDelete() {
    if (adapter.selectionMode) {
      List<MediaFile> selected = adapter.getSelectedMedia();
      Collections.sort(selected, new IndexComparator(this));
      if (selected.size() > 0) {
        new AlertDialog.Builder(this).setTitle(
            getString(R.string.media_browser_deletion_confirm_title))
            .setMessage(getString(R.string.media_browser_deletion_confirm_detail))
            .setPositiveButton(R.string.jr_ui_yes, new DeleteConfirmListener(this, selected))
            .setNegativeButton(R.string.jr_ui_no, null)
            .setCancelable(true)
            .create()
            .show();
      } else {
        showMessageDialog(this, null, getString(R.string.media_list_select_one_file));
      }
    }
  }

  /**
   * Back is ignored while leftButton is disabled, as DownloadStartRunnable does during a download.
   */
  @Override public void onBackPressed() {
    if (leftButton.isEnabled()) {
      super.onBackPressed();
    }
  }

  public OnClickListener backClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      finish();
    }
  };

  /**
   * Flips selection mode and starts either mode with an empty selection sized to the media list.
   * The bottom bar and info text show only while selecting, and leaving the mode also clears
   * allSelected.
   */
  public OnClickListener selectClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      boolean isSelectionMode = !adapter.selectionMode;
      adapter.selectionMode = isSelectionMode;
      adapter.selectedItems = adapter.media != null
          ? new SparseBooleanArray(adapter.media.size()) : new SparseBooleanArray(0);
      adapter.notifyDataSetChanged();
      if (isSelectionMode) {
        bottomView.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.mipmap.media_cancel);
        infoText.setVisibility(View.VISIBLE);
      } else {
        bottomView.setVisibility(View.GONE);
        rightButton.setImageResource(R.mipmap.media_select);
        infoText.setVisibility(View.INVISIBLE);
      }
      if (!isSelectionMode) adapter.allSelected = false;
    }
  };

  public MediaAdapter.MediaClickListener clickHandler = new MediaClickHandler();

  public MediaAdapter.MediaSelectionListener selectionHandler = new MediaSelectionHandler();

  public class MediaClickHandler implements MediaAdapter.MediaClickListener {
    public final MediaGridActivity activity = MediaGridActivity.this;
  }

  public class MediaSelectionHandler implements MediaAdapter.MediaSelectionListener {
    public final MediaGridActivity activity = MediaGridActivity.this;
  }

  /**
   * Created with the activity and handed to every delete chain; it reaches the UI through posted
   * runnables.
   */
  public FolderSink deleteListener = new DeleteListener(this);

  /**
   * Created with the activity and handed to every download chain; failures reach the UI thread as
   * DownloadFailedRunnable.
   */
  public DownloadSink downloadListener = new DownloadListener(this);

  // Clears the item's selected flag when its position is not selected in the adapter.
  public static void deselectItem(MediaGridActivity activity, int position) {
    // SparseBooleanArray returns false for a missing key, so a position never selected is
    // deselected too.
    boolean selected = activity.adapter.selectedItems.get(position);
    MediaFile item = activity.items.get(position);
    if (!selected) {
      item.selected = false;
    }
  }

  /**
   * Swaps the adapter's list and resets the selection, so old selected positions cannot point into
   * the new list; the adapter is read from the RecyclerView and skipped if absent.
   */
  public void updateItems(final List<MediaFile> items) {
    HudHelper.post(new Runnable() {
      @Override public void run() {
        final MediaAdapter adapter = (MediaAdapter) recyclerView.getAdapter();
        if (null != adapter) {
          adapter.media = items;
          // A null list leaves selectedItems null here, while the select button uses an empty
          // array instead.
          adapter.selectedItems = adapter.media != null
              ? new SparseBooleanArray(adapter.media.size()) : null;
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  /**
   * FileHelper checks the files against local storage, then ReloadCallback hands the same list to
   * updateItems whatever the result.
   */
  public static void scanAndRefresh(final MediaGridActivity activity,
      final List<MediaFile> mediaFiles) {
    FileHelper.checkLocalFiles(mediaFiles, new ReloadCallback(activity, mediaFiles));
  }
}
