/*
 * Shows one deleted-file entry from the bin, taken from the intent extras "position" (a string)
 * and "item" (a serialized FileItem), and offers delete, restore and share actions on it. onCreate
 * checks the extras, fills the labels and builds fileUri. For other files it loads a preview with
 * Glide; for video or audio it leaves playback to preparePlayer, which onStart and onResume call
 * and which onPause and onStop undo by releasing the player. The fields position, isMedia, fileUri
 * and removed are set in onCreate and read by the later lifecycle methods. Leaving by back or Up
 * goes through finishWithResult, which returns the position and whether the entry was removed.
 */
package com.landario.recoverbin.subs.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

import app.recover.ui.activity.DeleteDetailListener;
import app.recover.ui.activity.ThemedActivity;
import app.bin.ui.BinFragment;
import app.recover.item.FileItem;
import app.billing.Marker;
import app.util.FileUtils;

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

public class DetailActivity extends ThemedActivity {
    // Views
    public ImageView iconView;
    public TextView titleView;
    public TextView typeView;
    public TextView sizeView;
    public TextView timeView;
    public TextView nameView;
    public TextView typeLabelView;
    public TextView sizeLabelView;
    public TextView timeLabelView;
    public TextView nameLabelView;
    public LinearLayout deleteButton;
    public LinearLayout restoreButton;
    public LinearLayout shareButton;

    // Player Views
    public PlayerView playerView;

    // Vars
    public FileItem item;
    /**
     * Set to this in onCreate, and used by preparePlayer to build the player and its data source.
     */
    public Context context;
    /**
     * Null whenever no player exists: before the first preparePlayer call and after each release
     * in onPause or onStop.
     */
    public ExoPlayer player;
    /**
     * A FileProvider content URI on Android N and later, otherwise a plain file URI. It stays null
     * when absolutePath is null, and for a PDF with a thumbnail it points to the thumbnail image.
     */
    public Uri fileUri;
    public Marker callback = new Marker() {};
    /**
     * Stays -1 when the "position" extra is missing or cannot be parsed, and onCreate then closes
     * the screen.
     */
    public int position = -1;
    /**
     * Chooses between RESULT_OK and RESULT_CANCELED in finishWithResult. A successful restore sets
     * it to true.
     */
    public boolean removed = false;
    /**
     * Decides whether the player or the image preview is shown, and every player method returns
     * early or does nothing while it is false.
     */
    public boolean isMedia = false;

    // Code
    public static final int defaultCode = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            try {
                // The position comes as a string, so "4" becomes 4. A null or non-numeric value
                // throws, the catch sets -1, and the check below then closes the screen.
                position = Integer.parseInt(extras.getString("position"));
                item = (FileItem) getIntent().getSerializableExtra("item");

                // This is a prefix match, so "video/mp4" and "audio/mpeg" count as media while
                // "image/png" does not. A null mimeType throws here and is treated as bad input.
                if(item.mimeType.startsWith("video") || item.mimeType.startsWith("audio")) {
                    isMedia = true;
                }
            } catch (Exception e) {
                position = -1;
            }

            // Bad input sets the static rescan and reload flags so the bin list is rebuilt, then
            // closes the screen before any layout is inflated. Without extras this block is
            // skipped, and the screen is closed at the end of onCreate.
            if (item == null || position < 0) {
                App.binRescanAsked = true;
                App.binLoaded = false;
                BinFragment.reloadPending = true;
                BinFragment.sortPending = true;
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_detail_player);

        context = this;
        removed = false;

        // Setup Appbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Postpone the enter transition
        supportPostponeEnterTransition();

        // Get all the views
        iconView = findViewById(R.id.itemIcon);
        nameView = findViewById(R.id.itemName);
        titleView = findViewById(R.id.itemName0);
        sizeView = findViewById(R.id.itemSize);
        timeView = findViewById(R.id.itemTime);
        typeView = findViewById(R.id.itemType);
        nameLabelView = findViewById(R.id.itemName1);
        sizeLabelView = findViewById(R.id.itemSize1);
        timeLabelView = findViewById(R.id.itemTime1);
        typeLabelView = findViewById(R.id.itemType1);
        deleteButton = findViewById(R.id.llDelete);
        restoreButton = findViewById(R.id.llRestore);
        shareButton = findViewById(R.id.llShare);
        playerView = findViewById(R.id.playerView);

        if (extras != null) {
            if(isMedia) {
                // Names end in the list position, so position 4 gives "itemIcon4". They must match
                // the names on the view that launched this screen for the shared-element
                // transition to pair them.
                playerView.setTransitionName("itemIcon" + position);
            } else {
                iconView.setTransitionName("itemIcon" + position);
            }
            sizeView.setTransitionName("itemSize" + position);
            timeView.setTransitionName("itemTime" + position);

            // Set values
            titleView.setText(item.getFileName(settings));
            nameView.setText(item.getPath(settings));
            nameView.setSelected(true);
            timeView.setText(item.dateText);
            sizeView.setText(item.sizeText);
            try {
                // The extension is uppercased into the format string for the mime type, so "jpg"
                // becomes "JPG". An empty extension, or any exception while formatting, falls back
                // to the no-extension text.
                if(!item.getExtension(settings).isEmpty()) {
                    typeView.setText(getString(FileUtils.getMimeTypeStringRes(item.mimeType), item.getExtension(settings).toUpperCase()));
                } else {
                    typeView.setText(R.string.others_no_ext);
                }
            } catch (Exception e) {
                typeView.setText(R.string.others_no_ext);
            }
            nameLabelView.setText(R.string.file_name);
            timeLabelView.setText(R.string.time_of_delete);
            sizeLabelView.setText(R.string.size);
            typeLabelView.setText(R.string.type);

            // Get Uri
            File file = new File(item.absolutePath);
            fileUri = null;
            if(item.absolutePath != null) {
                // Paths ending in "pdf" get a thumbnail first. On N and later the URI then points
                // to that image instead of the PDF, so Glide can draw it.
                if(item.absolutePath.endsWith("pdf")) {
                    item.generateThumbnail(this, file);

                    if(item.smallThumbnailPath != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(item.smallThumbnailPath));
                        } else {
                            fileUri = Uri.fromFile(file);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                        } else {
                            fileUri = Uri.fromFile(file);
                        }
                    }
                } else {
                    // The provider authority is the package name plus ".provider". getUriForFile
                    // throws if no provider is declared under that name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                    } else {
                        fileUri = Uri.fromFile(file);
                    }
                }
            }

            if(!isMedia) {
                playerView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                if (fileUri != null) {
                    RequestManager requestManager = Glide.with(this);
                    // Both callbacks release the postponed transition, so a failed load cannot
                    // leave the screen stuck. Returning false lets Glide go on with its normal
                    // handling of the result.
                    RequestListener requestListener = new RequestListener<Object>() {
                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target<Object> target,
                                         DataSource dataSource, boolean isFirstResource) {
                            startPostponedEnterTransition();
                            return false;
                        }
                        @Override
                        public boolean onLoadFailed(GlideException exception, Object model, Target<Object> target, boolean isFirstResource) {
                            startPostponedEnterTransition();
                            return false;
                        }
                    };
                    // The listener is registered on the request manager rather than on a single
                    // request, so it fires for every load made through this manager.
                    requestManager.addDefaultRequestListener(requestListener);
                    requestManager.load(fileUri)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                            .placeholder(getResources().getDrawable(item.iconRes)).into(iconView);
                } else {
                    // With no URI the type icon is shown at once and the transition starts right
                    // away.
                    iconView.setImageDrawable(getResources().getDrawable(item.iconRes));
                    supportStartPostponedEnterTransition();
                }
            } else {
                // For media the transition is started by preparePlayer, not here.
                playerView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
            }

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirmation is left to DeleteDetailListener. Because the dialog cannot be
                    // cancelled, only the two buttons close it.
                    new AlertDialog.Builder(DetailActivity.this)
                            .setTitle(R.string.deleted_file)
                            .setMessage(getResources().getString(R.string.delete_caution))
                            .setPositiveButton(R.string.delete, new DeleteDetailListener(DetailActivity.this))
                            .setNegativeButton(R.string.cancel, null)
                            .setCancelable(false)
                            .show();
                }
            });
            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The result carries the list position so the caller can find the row. It is
                    // set before restoring, and the removed flag makes finishWithResult report
                    // RESULT_OK as well.
                    intent.putExtra("removal_bin", position);
                    setResult(Activity.RESULT_OK, intent);

                    // The result set above stays only if restoreFile returns true. After that the
                    // removed flag keeps the result at RESULT_OK, and the restore count in
                    // settings goes up.
                    if (!FileItem.restoreFile(DetailActivity.this, item.absolutePath, item.getPath(settings), true, item)) {
                        // Nothing was copied back: the row stays and the failure is shown.
                        setResult(Activity.RESULT_CANCELED, intent);
                        Toast.makeText(DetailActivity.this, R.string.restore_files_failed_message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    removed = true;
                    settings.incrementRestoreCount();
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The original file is shared, not the PDF thumbnail. Any exception, such as
                    // FileProvider rejecting a path outside its configured roots, is only logged,
                    // and no chooser appears.
                    String filePath = item.absolutePath;
                    try {
                        // Use the FileProvider to get a content URI
                        File file = new File(filePath);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        Uri fileUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(DetailActivity.this, getPackageName() + ".provider", file);
                        } else {
                            fileUri = Uri.fromFile(file);
                        }
                        shareIntent.setDataAndType(fileUri, "*/*");
                        // The read grant lets the receiving app open the content URI, which it
                        // could not read without it.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        // set subject and text
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_image_title));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_image_body, getPackageName()));
                        // start activity
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            supportFinishAfterTransition();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar Up arrow leaves the same way as back.
        if (id == android.R.id.home) {
            finishWithResult();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing unless isMedia is set. It builds a player only when none exists, so on launch
     * onStart creates and prepares one and onResume prepares that same player again with a new
     * source.
     */
    public final void preparePlayer(Uri mediaUri) {
        if(isMedia) {
            MediaSource mediaSource = null;
            if(player==null) {
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this.context);
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(this.context);
                DefaultLoadControl loadControl = new DefaultLoadControl();
                SimpleExoPlayer newPlayer = new SimpleExoPlayer.Builder(this.context, renderersFactory)
                        .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
                this.player = newPlayer;
                playerView.setPlayer(newPlayer);
                // The playback controls hide after 5000 ms without interaction.
                playerView.setControllerShowTimeoutMs(5000);
                // Playback starts by itself from the beginning once the source is prepared.
                player.setPlayWhenReady(true);
                player.seekTo(0L);
            }

            if (isMedia) {
                DefaultBandwidthMeter defaultBandwidthMeter;
                defaultBandwidthMeter = new DefaultBandwidthMeter();
                String userAgent = Util.getUserAgent(this.context, getString(R.string.app_name));
                DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this.context,
                        userAgent,
                        defaultBandwidthMeter);
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                // The progressive source reads the local URI directly through the default data
                // source and extractors. No streaming manifest is involved.
                mediaSource = new ProgressiveMediaSource.Factory(
                        mediaDataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(mediaUri));
            }

            // The second argument resets the position to the start on each call, and the third
            // keeps the player's other state.
            this.player.prepare(mediaSource, true, false);

            // The transition is released right after prepare is called, without waiting for the
            // first frame.
            supportStartPostponedEnterTransition();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releasing and clearing the reference means the next onStart or onResume builds a new
        // player, so playback starts again from zero.
        if(isMedia) {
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

        // After onPause has already released the player, the null check makes this a no-op.
        if(isMedia) {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    public void finishWithResult(){
        // The player controls are hidden before the exit transition runs.
        if(isMedia) {
            playerView.hideController();
        }
        Intent intent = new Intent();
        // The position always goes back under "removal_bin". For example, a successful restore
        // followed by Up returns RESULT_OK with position 4, while leaving without changes returns
        // RESULT_CANCELED.
        intent.putExtra("removal_bin", position);
        if (removed) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        supportFinishAfterTransition();
    }
}
