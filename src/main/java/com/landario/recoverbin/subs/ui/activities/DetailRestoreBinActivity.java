/*
 * Shows the details of one file restored from the bin, previews it, and lets the user share or
 * delete it. onCreate reads the list position and FileEntry from the launching intent and fills
 * the text views. It then shows either a Glide image preview or an ExoPlayer view, depending on
 * whether the MIME type is audio or video. The file Uri is built once in onCreate and kept in
 * fileUri; preparePlayer feeds it to the player from onStart and onResume, and onPause and onStop
 * release that player. Leaving through back, home or a delete reports the position back to the
 * caller, with RESULT_OK only after a delete.
 */
package com.landario.recoverbin.subs.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.util.FileUtils;
import app.recover.ui.activity.ThemedActivity;
import app.bin.ui.RestoredFromBinFragment;
import app.recover.item.FileEntry;
import app.billing.Marker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;

import java.io.File;

public class DetailRestoreBinActivity extends ThemedActivity {

    public ImageView iconView;
    public TextView nameView;
    public TextView titleView;
    public TextView timeView;
    public TextView sizeView;
    public TextView typeView;
    public TextView nameLabel;
    public TextView timeLabel;
    public TextView sizeLabel;
    public TextView typeLabel;
    public LinearLayout shareLayout;
    public LinearLayout deleteLayout;
    /**
     * Entry passed in the launching intent under "item"; its paths, labels and MIME type drive
     * every view and action below.
     */
    public FileEntry item;
    /**
     * Stays -1 until a valid "position" extra is parsed; any negative value makes onCreate give up
     * and finish.
     */
    public int position = -1;
    /**
     * Set only by the delete dialog; closeWithResult reads it to choose between RESULT_OK and
     * RESULT_CANCELED.
     */
    public boolean deleted = false;
    /**
     * True for audio or video MIME types; switches the screen between the player and the static
     * icon preview.
     */
    public boolean isMedia = false;
    /**
     * Computed once in onCreate and reused by preparePlayer on every start and resume.
     */
    public Uri fileUri;
    /**
     * Non-null only while a media file is shown between start and pause or stop; releasing it sets
     * it back to null so the next preparePlayer builds a new one.
     */
    public ExoPlayer player;
    public PlayerView playerView;
    public Context context;

    @Override
    public void onBackPressed() {
        // The result has to be set before super finishes the activity, otherwise the caller would
        // not receive it.
        closeWithResult();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        int sdkInt = Build.VERSION.SDK_INT;
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // Position arrives as a string, so "7" parses to 7; a missing or non-numeric value
                // throws and is turned into -1 below.
                position = Integer.parseInt(extras.getString("position"));
                item = (FileEntry) getIntent().getSerializableExtra("item");
            } catch (Exception e) {
                position = -1;
            }
            // With no usable entry or position, the bin list is flagged for a rescan, reload and
            // resort before this screen closes, so the list is rebuilt rather than trusting stale
            // data.
            if (item == null || position < 0) {
                App.binRescanAsked = true;
                App.binLoaded = false;
                RestoredFromBinFragment.reloadPending = true;
                RestoredFromBinFragment.sortPending = true;
                finish();
                return;
            }
        }

        // Only the MIME prefix matters here, e.g. "video/mp4" or "audio/mpeg" both count as media,
        // while "image/png" does not.
        isMedia = item.mimeType.startsWith("video") || item.mimeType.startsWith("audio");
        setContentView(R.layout.activity_detail_bin_restore_player);

        context = this;
        deleted = false;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The shared-element enter transition is held back until a preview is ready; each branch
        // below (Glide listener, plain icon, or preparePlayer) releases it.
        supportPostponeEnterTransition();

        iconView = findViewById(R.id.itemIcon);
        nameView = findViewById(R.id.itemName);
        titleView = findViewById(R.id.itemName0);
        sizeView = findViewById(R.id.itemSize);
        timeView = findViewById(R.id.itemTime);
        typeView = findViewById(R.id.itemType);
        nameLabel = findViewById(R.id.itemName1);
        sizeLabel = findViewById(R.id.itemSize1);
        timeLabel = findViewById(R.id.itemTime1);
        typeLabel = findViewById(R.id.itemType1);
        deleteLayout = findViewById(R.id.llDelete);
        shareLayout = findViewById(R.id.llShare);
        playerView = findViewById(R.id.playerView);

        if (extras != null) {

            // Transition names must match those on the list row for the same position, e.g.
            // position 3 gives "itemIcon3", so the animation targets the view that will actually
            // be visible.
            if (isMedia)
                playerView.setTransitionName("itemIcon" + position);
            else
                iconView.setTransitionName("itemIcon" + position);

            sizeView.setTransitionName("itemSize" + position);
            timeView.setTransitionName("itemTime" + position);
            item.updateLabel(settings);
            titleView.setText(item.label);
            // The full path is shown when present; otherwise the name view stays empty.
            String shownPath = "";
            if (item.path == null || item.path.isEmpty()) {
                if (item.path != null && (!item.path.isEmpty())) {
                    item.parentName = new File(item.path).getParentFile().getName();
                }
            } else {
                shownPath = item.path;
            }
            nameView.setText(shownPath);
            nameView.setSelected(true);
            timeView.setText(item.dateText);
            sizeView.setText(item.sizeText);
            try {
                // The type label is a format resource chosen by MIME type, filled with the
                // upper-cased extension, e.g. "mp4" becomes "MP4"; any exception, such as a null
                // extension, falls back to the no-extension text.
                if (!item.extension.isEmpty()) typeView.setText(getString(FileUtils
                        .getMimeTypeStringRes(item.mimeType), item.extension.toUpperCase()));
                else
                    typeView.setText(R.string.others_no_ext);
            } catch (Exception e) {
                typeView.setText(R.string.others_no_ext);
            }

            nameLabel.setText(R.string.file_name);
            timeLabel.setText(R.string.time_of_restore);
            sizeLabel.setText(R.string.size);
            typeLabel.setText(R.string.type);

            File f = new File(item.absolutePath);
            fileUri = null;
            if (item.absolutePath != null) {

                // For PDFs a thumbnail is generated first, and on Android N and later its content
                // Uri is used as the preview instead of the document itself.
                if ((item.absolutePath).endsWith("pdf")) {
                    item.generateThumbnail(this, f);
                    if (item.smallThumbnailPath != null) {
                        if (sdkInt >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider",
                                    new File(item.smallThumbnailPath));
                        } else {
                            fileUri = Uri.fromFile(f);
                        }
                    } else {
                        if (sdkInt >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", f);
                        } else {
                            fileUri = Uri.fromFile(f);
                        }
                    }

                } else {
                    if (sdkInt >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", f);
                    } else {
                        fileUri = Uri.fromFile(f);
                    }
                }
            }

            if (!isMedia) {
                playerView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                if (fileUri != null) {
                    // Both callbacks resume the postponed enter transition, so the animation runs
                    // whether the image loads or fails; returning false lets Glide go on to set
                    // the image or its error drawable as usual.
                    RequestListener<Object> requestListener = new RequestListener<Object>() {
                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target<Object> target,
                                         DataSource dataSource, boolean isFirstResource)
                        {
                            supportStartPostponedEnterTransition();
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException exception, Object model, Target<Object> target,
                                         boolean isFirstResource) {
                            supportStartPostponedEnterTransition();
                            return false;
                        }
                    };
                    RequestManager requestManager = Glide.with(this);
                    requestManager.addDefaultRequestListener(requestListener);
                    // The entry's type icon serves as the placeholder until the Uri loads, and
                    // DiskCacheStrategy.ALL caches both the source data and the decoded result.
                    requestManager.load(fileUri).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                            .placeholder(getResources().getDrawable(item.iconRes)).into(iconView);
                } else {
                    iconView.setImageDrawable(getResources().getDrawable(item.iconRes));
                    // No Glide load is started here, so the transition must be released directly.
                    supportStartPostponedEnterTransition();
                }
            } else {
                playerView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
            }

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new AlertDialog.Builder(DetailRestoreBinActivity.this)
                            .setTitle(R.string.deleted_file)
                            .setMessage(DetailRestoreBinActivity.this.getResources()
                                    .getString(R.string.delete_caution))
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The restored file is removed from disk and from the stored
                                    // list of restored paths, and its cached thumbnail in
                                    // App.thumbnailDir with the same file name is deleted too.
                                    FileEntry.deleteRecursive(item.absolutePath);
                                    settings.removeBinRestoredPath(item.absolutePath);

                                    File f = new File(item.absolutePath);
                                    File thumbnail = new File(App.thumbnailDir, f.getName());
                                    if (thumbnail.exists()) {
                                        FileEntry.deleteRecursive(thumbnail.getAbsolutePath());
                                    }
                                    // finish() is called directly here, so RESULT_OK is set on
                                    // this path rather than through closeWithResult.
                                    deleted = true;
                                    Toast.makeText(DetailRestoreBinActivity.this,
                                            R.string.delete_success_toast,
                                            Toast.LENGTH_LONG).show();

                                    // The dialog is dismissed before finishing so it is not left
                                    // attached to a closing window.
                                    dialog.dismiss();
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("restore_removal_bin", position);
                                    setResult(RESULT_OK, resultIntent);
                                    finish();
                                }
                            }).setNegativeButton(R.string.cancel, null)
                            .setCancelable(
                                    false
                            ).show();
                }
            });

            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String path = item.absolutePath;

                    // FileProvider.getUriForFile throws IllegalArgumentException for paths outside
                    // the provider's configured roots, so any failure here is only logged and no
                    // chooser appears.
                    try {
                        File file = new File(path);
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        Uri shareUri = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            shareUri = FileProvider.getUriForFile(
                                    DetailRestoreBinActivity.this,
                                    getPackageName() + ".provider",
                                    file
                            );
                        } else {
                            shareUri = Uri.fromFile(file);
                        }
                        sendIntent.setDataAndType(shareUri, "*/*");
                        // The read grant lets the app chosen in the share sheet open the content
                        // Uri.
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                                getString(R.string.share_image_title));
                        sendIntent
                                .putExtra(
                                        Intent.EXTRA_TEXT,
                                        getString(R.string.share_image_body,
                                                getPackageName()));
                        startActivity(Intent.createChooser(sendIntent,
                                getResources().getString(R.string.share)));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            // Without extras nothing was filled in, so the screen simply animates away.
            finishAfterTransition();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through the same result path as back, so the caller always learns the
                // position.
                closeWithResult();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is released whenever the screen stops being in the foreground; the next start
        // or resume rebuilds it and plays from the beginning.
        if (isMedia) {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        preparePlayer(fileUri);
    }

    @Override
    public void onStart() {
        super.onStart();
        preparePlayer(fileUri);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isMedia) {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    /**
     * Does nothing for non-media entries. For media, it creates the player only when none exists,
     * but it builds a fresh progressive source from the given Uri on every call and prepares the
     * player with it.
     */
    public final void preparePlayer(Uri media) {
        MediaSource mediaSource = null;
        if (isMedia) {
            if (player == null) {
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
                DefaultLoadControl loadControl = new DefaultLoadControl();
                // The player is built from default renderers, track selector and load control,
                // using the activity context stored in onCreate.
                player = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
                playerView.setPlayer(player);
                // Player controls auto-hide 5000 ms, or five seconds, after the last interaction.
                playerView.setControllerShowTimeoutMs(5000);
                // Playback starts as soon as preparation completes, from position 0.
                player.setPlayWhenReady(true);
                player.seekTo(0L);
            }
            if (isMedia) {
                // The data source factory reads the local Uri; its user agent is built from the
                // app name.
                DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(context,
                        Util.getUserAgent(context, getString(R.string.app_name)), new DefaultBandwidthMeter());
                mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory, new DefaultExtractorsFactory())
                        .createMediaSource(MediaItem.fromUri(media));
            }
            // The second argument resets the position to the start, and the third keeps the
            // player's existing state instead of clearing it.
            player.prepare(mediaSource, true, false);
            // For media entries this is where the postponed enter transition is released, since no
            // Glide load runs for them.
            supportStartPostponedEnterTransition();
        }
    }


    public void closeWithResult() {
        if (isMedia) {
            // The controller is hidden first so the player overlay does not show during the exit
            // transition.
            playerView.hideController();
        }
        Intent resultIntent = new Intent();
        // The position is always returned so the caller can find the row; only the result code
        // tells whether it was deleted.
        resultIntent.putExtra("restore_removal_bin", position);
        if (deleted) {
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED, resultIntent);
        }
        // Unlike finish(), this runs the shared-element return animation before the activity
        // closes.
        finishAfterTransition();
    }

    public Marker listener = new Marker() {
    };
}
