/*
 * Shows one recovered file in detail and lets the user delete or share it. onCreate reads a
 * serialized record and a string position from the intent extras, fills in size and type, and
 * builds one URI for the file: a content URI through the app's FileProvider on Android N and
 * later, a file URI before that. Images and PDFs are previewed with Glide; audio and video go to
 * an ExoPlayer created in startPlayback on start and resume and released on pause and stop. The
 * shared-element enter transition is postponed until a preview is ready. The position returns to
 * the caller under "removal_restore", with RESULT_OK only after a delete.
 */
package com.landario.recoverbin.subs.ui.activities;

import android.app.Activity;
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

import app.billing.Marker;
import app.recover.item.FileRecord;
import app.recover.ui.activity.ThemedActivity;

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

public class DetailRestoreActivity extends ThemedActivity {

    public Context context;
    public LinearLayout deleteLayout, shareLayout;
    public PlayerView playerView;

    public TextView itemSize, itemType, sizeLabel, typeLabel;
    public ImageView icon, iconType;
    /**
     * Read from the "item" extra; a failed cast or missing mime type leaves it null, and the
     * activity then finishes.
     */
    public FileRecord item;
    /**
     * Stays -1 when there are no extras; otherwise it suffixes the transition names and is sent
     * back in every result.
     */
    public int position = -1;
    public ExoPlayer player;
    /**
     * Set only by the delete action; closeWithResult uses it to choose between RESULT_OK and
     * RESULT_CANCELED.
     */
    public boolean isDeleted = false;
    public Marker callback = new Marker() {
    };
    /**
     * True when the mime type starts with "video" or "audio"; it picks the player view over the
     * image view and gates all player work.
     */
    public boolean isVideoAudio = false;
    /**
     * Built once in onCreate and reused by every startPlayback call; it stays null when there are
     * no extras or no path.
     */
    public Uri uri;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any exception here, such as a wrong type in the extra or a null mimeType, is caught
            // and treated as a missing item.
            try {
                item = (FileRecord) getIntent().getSerializableExtra("item");
                if (item.mimeType.startsWith("video") || item.mimeType.startsWith("audio"))
                    isVideoAudio = true;
            } catch (Exception e) {
                item = null;
            }
            if (item == null) {
                finish();
                return;
            }
            // The position arrives as a string, so "3" becomes 3.
            position = Integer.parseInt(extras.getString("position"));
        }
        setContentView(R.layout.activity_detail_restored_player);
        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        // Every branch below must later call startPostponedEnterTransition, through the Glide
        // listener, the no-URI fallback or startPlayback, or the screen waits on the transition.
        postponeEnterTransition();

        itemSize = findViewById(R.id.itemSize);
        itemType = findViewById(R.id.itemType);
        icon = findViewById(R.id.itemIcon);
        iconType = findViewById(R.id.iconType);
        sizeLabel = findViewById(R.id.itemSize1);
        typeLabel = findViewById(R.id.itemType1);
        deleteLayout = findViewById(R.id.llDelete);
        shareLayout = findViewById(R.id.llShare);
        playerView = findViewById(R.id.playerView);

        if (extras != null) {
            // For media the player view takes the icon's transition name so it becomes the shared
            // element; position 3 gives "itemIcon3", "itemSize3", "itemType3" and "iconType3".
            if (isVideoAudio)
                playerView.setTransitionName("itemIcon" + position);
            else
                icon.setTransitionName("itemIcon" + position);
            itemSize.setTransitionName("itemSize" + position);
            itemType.setTransitionName("itemType" + position);
            iconType.setTransitionName("iconType" + position);

            itemSize.setText(item.sizeText);
            // An empty extension gets a fixed label; otherwise the extension is upper-cased into a
            // mime-type string, so "mp4" shows as "MP4".
            if (item.extension.isEmpty())
                itemType.setText(R.string.others_no_ext);
            else
                itemType.setText(this.getString(FileUtils.getMimeTypeStringRes(item.mimeType), item.extension.toUpperCase()));

            iconType.setImageDrawable(getResources().getDrawable(item.iconRes));

            sizeLabel.setText(R.string.size);
            typeLabel.setText(R.string.type);

            isDeleted = false;
            File file = new File(item.path);
            uri = null;
            if (item.path != null) {
                // PDFs are chosen by path suffix. When generateThumbnail leaves thumbnailPath
                // null, the PDF file itself is used instead.
                if (item.path.endsWith("pdf")) {
                    // PDFs are previewed through a generated thumbnail
                    item.generateThumbnail(this, file);
                    if (item.thumbnailPath != null) {
                        // From Android N a file URI cannot be handed out, so a content URI is made
                        // with the authority packageName + ".provider".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(this,
                                    getPackageName() + ".provider", new File(item.thumbnailPath));
                        } else {
                            uri = Uri.fromFile(new File(item.thumbnailPath));
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(this,
                                    getPackageName() + ".provider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this,
                            getPackageName() + ".provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
            }

            if (!isVideoAudio) {
                playerView.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
                if (uri != null) {
                    RequestManager requestManager = Glide.with(this);

                    // Both callbacks return false, so Glide still puts the image or the error
                    // result into the view; they only release the postponed transition.
                    RequestListener<Object> requestListener = new RequestListener<Object>() {
                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target<Object> target,
                                         DataSource dataSource, boolean isFirstResource) {
                            startPostponedEnterTransition();
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException exception, Object model, Target<Object> target,
                                         boolean isFirstResource) {
                            startPostponedEnterTransition();
                            return false;
                        }
                    };
                    // The listener is added to the request manager, so it applies to requests made
                    // through it, including the load below.
                    requestManager.addDefaultRequestListener(requestListener);
                    // The type icon shows while the image loads; DiskCacheStrategy.ALL caches both
                    // the source data and the decoded result.
                    requestManager.load(uri)
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .placeholder(getResources().getDrawable(item.iconRes))
                            .into(icon);
                } else {
                    // With no URI there is nothing to load, so the type icon is shown and the
                    // transition starts at once.
                    icon.setImageDrawable(getResources().getDrawable(item.iconRes));
                    startPostponedEnterTransition();
                }
            } else {
                playerView.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
            }


            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is not cancelable, so only its two buttons close it; Cancel
                    // leaves everything unchanged.
                    new AlertDialog.Builder(DetailRestoreActivity.this)
                            .setTitle(R.string.delete)
                            .setMessage(DetailRestoreActivity.this.getResources().getString(R.string.delete_caution))
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A file with the same name under App.thumbnailDir is deleted too.
                                    // It is matched by name only.
                                    FileRecord.deleteRecursive(item.path);
                                    File file = new File(item.path);
                                    File thumbnail = new File(App.thumbnailDir, file.getName());
                                    if (thumbnail.exists())
                                        FileRecord.deleteRecursive(thumbnail.getAbsolutePath());
                                    // The result is set and the activity finishes here directly,
                                    // so closeWithResult does not run on this path.
                                    isDeleted = true;
                                    Toast.makeText(DetailRestoreActivity.this, R.string.delete_success_toast, Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra("removal_restore", position);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .setCancelable(false).show();
                }
            });
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String itemPath = item.path;
                    try {
                        File file = new File(itemPath);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        Uri providerUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            providerUri = FileProvider.getUriForFile(DetailRestoreActivity.this,
                                    getPackageName() + ".provider", file);
                        } else {
                            providerUri = Uri.fromFile(file);
                        }
                        intent.setDataAndType(providerUri, "*/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, providerUri);

                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_image_title));
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_image_body, getPackageName()));
                        startActivity(Intent.createChooser(intent, DetailRestoreActivity.this.getResources().getString(R.string.share)));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            // Without extras nothing is set up; uri stays null and isVideoAudio false, so the
            // later startPlayback calls do nothing.
            finishAfterTransition();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes through closeWithResult so the caller still gets the position and
            // result code.
            case android.R.id.home:
                closeWithResult();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onStart and onResume both call this, so a normal launch runs it twice: the first call builds
     * the player and prepares a source, and the second reuses the player and prepares a fresh
     * source from the same URI. After pause or stop the player is null again, so the next call
     * builds a new one.
     */
    public final void startPlayback(Uri uri) {
        if (isVideoAudio) {
            MediaSource mediaSource = null;
            if (player == null) {
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
                DefaultLoadControl loadControl = new DefaultLoadControl();
                player = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
                playerView.setPlayer(player);
                playerView.setControllerShowTimeoutMs(5000);
                player.setPlayWhenReady(true);
                // Only a newly built player is set to play when ready from position 0, so playback
                // restarts from the beginning after each pause or stop.
                player.seekTo(0L);
            }
            if (isVideoAudio) {
                DefaultDataSourceFactory dataSourceFactory
                        = new DefaultDataSourceFactory(context,
                        Util.getUserAgent(context, getString(R.string.app_name)),
                        new DefaultBandwidthMeter());
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            }
            // resetPosition true starts the new source from its default position; resetState false
            // keeps the player's other state.
            player.prepare(mediaSource, true, false);
            // For media the enter transition is released here, once the player is prepared.
            startPostponedEnterTransition();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isVideoAudio) {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        startPlayback(uri);
    }

    @Override
    public void onResume() {
        super.onResume();
        startPlayback(uri);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVideoAudio) {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, then closeWithResult sets the result and calls finishAfterTransition.
        super.onBackPressed();
        closeWithResult();
    }

    /**
     * The position is always sent back; the code is RESULT_OK only when isDeleted is set,
     * otherwise RESULT_CANCELED. The player controls are hidden so they are not visible while the
     * activity leaves with the transition.
     */
    public void closeWithResult() {
        if (isVideoAudio)
            playerView.hideController();

        Intent intent = new Intent();
        intent.putExtra("removal_restore", position);
        if (isDeleted) {
            setResult(Activity.RESULT_OK, intent);
            finishAfterTransition();
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
            finishAfterTransition();
        }
    }
}
