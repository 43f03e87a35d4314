/*
 * Shows one archived recovered file passed in the launching intent, previews it and lets the user
 * delete, restore or share it. Audio and video items play in an ExoPlayer view. Other items load
 * their file, or a generated PDF thumbnail, into an image view through Glide. The enter transition
 * is postponed in onCreate and started once the preview is ready. The player is built in onStart
 * or onResume and released in onPause or onStop. On exit the caller gets the item's list position
 * under "removal_archive", with RESULT_OK when the removed flag is set and RESULT_CANCELED
 * otherwise.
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
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;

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
import app.billing.Marker;
import app.recover.ui.activity.DeleteArchiveListener;
import app.recover.ui.activity.ThemedActivity;
import app.archived.results.ArchivedFragment;
import app.recover.item.RecoveredFile;

import java.io.File;

/**
 * Holds the displayed item and the views it fills in. Its fields are shared by onCreate, the
 * button listeners, the lifecycle callbacks and finishWithResult.
 */
public class DetailArchiveActivity extends ThemedActivity {

    /**
     * Read from the serializable "item" extra. When it is null the screen closes before any layout
     * is inflated.
     */
    public RecoveredFile item;
    /**
     * Index of the item in the caller's list, taken from the "position" extra. It suffixes every
     * transition name and is returned under "removal_archive". It stays -1 when the intent has no
     * extras.
     */
    public int position = -1;
    public ImageView itemIcon;
    public ImageView typeIcon;
    public TextView sizeText;
    public TextView typeText;
    public TextView sizeLabel;
    public TextView typeLabel;
    public LinearLayout deleteButton;
    public LinearLayout restoreButton;
    public LinearLayout shareButton;
    /**
     * Set to true only after a successful restore here; finishWithResult turns it into RESULT_OK.
     */
    public boolean removed = false;
    public Marker listener = new Marker() {
    };
    public Context context;
    /**
     * True when the mime type starts with "video" or "audio". It chooses player or image preview
     * and gates every player lifecycle step.
     */
    public boolean isMedia = false;
    public PlayerView playerView;
    /**
     * Preview source: a FileProvider content Uri on API 24 and up, a file Uri below. For PDFs it
     * points at the thumbnail when one was generated. It stays null when item.path is null.
     */
    public Uri fileUri;
    /**
     * Built lazily by preparePlayer and nulled on release, so the next onStart or onResume builds
     * a fresh instance.
     */
    public SimpleExoPlayer player;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // A failed cast, or an item without a mime type, throws into the catch and is
                // handled like a missing item.
                item = (RecoveredFile) getIntent().getSerializableExtra("item");
                isMedia = item.mimeType.startsWith("video") || item.mimeType.startsWith("audio");
            } catch (Exception e) {
                item = null;
            }
            // Sets the static ArchivedFragment.scanning flag, then closes.
            if (item == null) {
                ArchivedFragment.scanning = true;
                finish();
                return;
            }
            // The position arrives as a String extra and is parsed, so "3" becomes 3.
            position = Integer.parseInt(extras.getString("position"));
        }

        this.setContentView(R.layout.activity_detail_archive_player);

        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        // Screen entry waits until each preview path below calls startPostponedEnterTransition:
        // the Glide callbacks, the icon fallback or preparePlayer.
        ActivityCompat.postponeEnterTransition(this);
        itemIcon = findViewById(R.id.itemIcon);
        typeIcon = findViewById(R.id.iconType);
        sizeText = findViewById(R.id.itemSize);
        typeText = findViewById(R.id.itemType);
        sizeLabel = findViewById(R.id.itemSize1);
        typeLabel = findViewById(R.id.itemType1);
        deleteButton = findViewById(R.id.llDelete);
        restoreButton = findViewById(R.id.llRestore);
        shareButton = findViewById(R.id.llShare);
        playerView = findViewById(R.id.playerView);

        // Transition names carry the position as a suffix, so position 3 gives "itemIcon3",
        // "itemSize3", "itemType3" and "iconType3". For media the player view takes the icon name
        // instead of the image view.
        if (extras != null) {
            if (isMedia) {
                playerView.setTransitionName("itemIcon" + position);
            } else{
                itemIcon.setTransitionName("itemIcon" + position);
            }
            sizeText.setTransitionName("itemSize" + position);
            typeText.setTransitionName("itemType" + position);
            typeIcon.setTransitionName("iconType" + position);
            sizeText.setText(item.sizeText);
            // The mime-type string resource is formatted with the upper-cased extension, so "pdf"
            // is shown as "PDF". An empty extension uses the no-extension text.
            if (!item.extension.isEmpty()) {
                typeText.setText(getString(FileUtils.getMimeTypeStringRes(item.mimeType), item.extension.toUpperCase()));
            } else {
                typeText.setText(R.string.others_no_ext);
            }
            // item.iconRes holds a drawable resource id and is also used as the placeholder and
            // fallback icon.
            typeIcon.setImageDrawable(getResources().getDrawable(item.iconRes));
            removed = false;
            sizeLabel.setText(R.string.size);
            typeLabel.setText(R.string.type);

            File file = new File(item.path);
            fileUri = null;
            // The suffix test is case-sensitive: "scan.pdf" gets the thumbnail attempt, "scan.PDF"
            // goes to the plain file branch. A PDF without a generated thumbnail falls back to the
            // PDF file itself.
            if (item.path != null) {
                if(item.path.endsWith("pdf")){
                    item.generateThumbnail(this, file);
                    if(item.thumbnailPath != null){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(this,
                                    this.getPackageName() + ".provider", new File(item.thumbnailPath));
                        } else {
                            fileUri = Uri.fromFile(new File(item.thumbnailPath));
                        }
                    }
                    else{
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(this,
                                    this.getPackageName() + ".provider", file);
                        } else {
                            fileUri = Uri.fromFile(file);
                        }
                    }
                }
                else {
                    // Files that are not PDFs always preview their own path, through the same
                    // provider authority of package name plus ".provider".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(this,
                                this.getPackageName() + ".provider", file);
                    } else {
                        fileUri = Uri.fromFile(file);
                    }
                }
            }

            // Only one of the two preview views is visible at a time, and image loading runs only
            // for items that are not media.
            if(!isMedia) {
                playerView.setVisibility(View.GONE);
                itemIcon.setVisibility(View.VISIBLE);
                if(fileUri != null) {
                    RequestManager requestManager = Glide.with(this);
                    // Both callbacks return false so Glide still sets the loaded image or the
                    // error on itemIcon after the transition is released.
                    RequestListener<Object> requestListener = new RequestListener<Object>() {
                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource, boolean isFirstResource) {
                            ActivityCompat.startPostponedEnterTransition(DetailArchiveActivity.this);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
                            ActivityCompat.startPostponedEnterTransition(DetailArchiveActivity.this);
                            return false;
                        }
                    };
                    // start the postponed transition once the image has loaded or failed
                    requestManager.addDefaultRequestListener(requestListener);
                    // Every disk cache level is kept, and the type icon stands in while the image
                    // loads.
                    requestManager.load(fileUri).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).placeholder(getResources().getDrawable(item.iconRes)).into(itemIcon);
                }
                else {
                    // With no Uri to load, the type icon is shown directly and the transition
                    // starts immediately.
                    itemIcon.setImageDrawable(getResources().getDrawable(item.iconRes));
                    ActivityCompat.startPostponedEnterTransition(DetailArchiveActivity.this);
                }
            }
            else {
                // For media the transition is started by preparePlayer instead of here.
                playerView.setVisibility(View.VISIBLE);
                itemIcon.setVisibility(View.GONE);
            }

            // Delete asks for confirmation in a dialog that cannot be dismissed by tapping
            // outside. The positive button hands this activity to DeleteArchiveListener, and
            // Cancel only closes the dialog.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    new AlertDialog.Builder(DetailArchiveActivity.this).setTitle(R.string.delete)
                            .setMessage(DetailArchiveActivity.this.getResources().getString(R.string.delete_caution))
                            .setPositiveButton(R.string.delete, new DeleteArchiveListener(DetailArchiveActivity.this))
                            .setNegativeButton(R.string.cancel, null)
                            .setCancelable(false)
                            .show();
                }
            });


            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Free slots are 5 minus the files already in the restore folder: 3 files
                    // leave 2, while 5 or more leave 0. A missing folder is created and counts as
                    // 5 free. Any exception leaves 0.
                    int imagesLeft = 0;
                    try {
                        File recoverDir = new File(settings.getRestorePath());
                        int remaining = 5;
                        if (recoverDir.exists()) {
                            File[] files = recoverDir.listFiles();
                            if (files != null && files.length >= 0) {
                                remaining = 5 - files.length;
                                if (remaining >= 0) {
                                    imagesLeft = remaining;
                                }
                            }
                        } else {
                            recoverDir.mkdirs();
                            imagesLeft = remaining;
                        }
                    } catch (Exception e) {

                    }
                    // non-premium users may restore only while the recovery folder holds fewer than 5 files
                    if (settings.isProUnlocked() || imagesLeft > 0) {
                        // The OK result with the position is set before copying, so a copy that
                        // succeeds leaves it in place.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("removal_archive", position);
                        setResult(Activity.RESULT_OK, returnIntent);
                        // If the copy fails, the result is set to RESULT_CANCELED and an error
                        // toast is shown before returning.
                        if (!RecoveredFile.restoreFile(DetailArchiveActivity.this, item, true)) {
                            // Nothing was copied: the tile stays and the failure is shown.
                            setResult(Activity.RESULT_CANCELED, returnIntent);
                            Toast.makeText(DetailArchiveActivity.this, R.string.restore_files_failed_message, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The screen stays open after a restore. This flag makes a later back or
                        // Up keep RESULT_OK.
                        DetailArchiveActivity.this.removed = true;
                        // Bumps the stored restore counter once per successful restore.
                        settings.incrementRestoreCount();
                    } else {
                        // With no free slot and no pro unlock, the premium screen opens with a
                        // slide-up animation and "from_activity" set to 2. The catch launches the
                        // same screen, so it still opens when initBilling throws.
                        try {
                            ((App) getApplication()).initBilling(DetailArchiveActivity.this);
                            Bundle b = ActivityOptionsCompat.makeCustomAnimation(DetailArchiveActivity.this, R.anim.slide_up,
                                    R.anim.activity_static).toBundle();
                            startActivity(new Intent(DetailArchiveActivity.this, PremiumActivity.class).putExtra("from_activity",
                                    2), b);
                        } catch (Exception e) {
                            Bundle b = ActivityOptionsCompat.makeCustomAnimation(DetailArchiveActivity.this, R.anim.slide_up,
                                    R.anim.activity_static).toBundle();
                            startActivity(new Intent(DetailArchiveActivity.this, PremiumActivity.class).putExtra("from_activity",
                                    2), b);
                        }
                    }

                }
            });

            // Sharing requires the pro unlock. Otherwise it leads to the same premium flow as
            // restore.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String path;
                    if (settings.isProUnlocked()) {
                        path = item.path;
                        try {
                            // Shares the original item path, not the PDF thumbnail used for the
                            // preview.
                            File file = new File(path);
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);

                            Uri shareUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                shareUri = FileProvider.getUriForFile(DetailArchiveActivity.this,
                                        DetailArchiveActivity.this.getPackageName() + ".provider", file);
                            } else {
                                shareUri = Uri.fromFile(file);
                            }

                            shareIntent.setDataAndType(shareUri, "*/*");
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                                    getString(R.string.share_image_title));
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                    getString(R.string.share_image_body,
                                            DetailArchiveActivity.this.getPackageName()));
                            DetailArchiveActivity.this.startActivity(Intent.createChooser(shareIntent,
                                    DetailArchiveActivity.this.getResources().getString(R.string.share)));
                        } catch (Exception e) {
                            // A failure to build or start the share intent is only logged, and the
                            // screen stays as it is.
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            ((App) getApplication()).initBilling(DetailArchiveActivity.this);
                            Bundle b = ActivityOptionsCompat.makeCustomAnimation(DetailArchiveActivity.this, R.anim.slide_up,
                                    R.anim.activity_static).toBundle();
                            startActivity(new Intent(DetailArchiveActivity.this, PremiumActivity.class).putExtra("from_activity",
                                    2), b);
                        } catch (Exception e) {
                            Bundle b = ActivityOptionsCompat.makeCustomAnimation(DetailArchiveActivity.this, R.anim.slide_up,
                                    R.anim.activity_static).toBundle();
                            startActivity(new Intent(DetailArchiveActivity.this, PremiumActivity.class).putExtra("from_activity",
                                    2), b);
                        }
                    }
                }
            });
        } else {
            // Without extras no preview or buttons are set up and the screen closes through the
            // transition.
            DetailArchiveActivity.this.finishAfterTransition();
        }
    }

    /**
     * Back and Up both go through finishWithResult, so the caller gets the position and the
     * removed state either way.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        finishWithResult();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finishWithResult();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // preparePlayer does nothing for items that are not media, so these start hooks only
        // matter for audio and video.
        preparePlayer(fileUri);
    }

    @Override
    public void onResume() {
        super.onResume();
        preparePlayer(fileUri);
    }

    @Override
    public void onPause() {
        // Releasing in onPause and nulling the field means onStop finds nothing left to release in
        // the usual order. The next onStart or onResume rebuilds the player.
        super.onPause();
        if(isMedia){
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(isMedia){
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    /**
     * Hides the player controls for media, then returns the position with OK or CANCELED depending
     * on removed, and closes with the reverse transition.
     */
    public void finishWithResult() {
        if (isMedia) {
            playerView.hideController();
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("removal_archive", position);
        if (removed) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        DetailArchiveActivity.this.finishAfterTransition();
    }

    /**
     * Builds a player only when none exists, wiring it to the view with a 5000 ms (5 s) controller
     * timeout, autoplay and a seek to 0. Every call then builds a progressive source from
     * mediaUri, with a user agent based on the app name. It prepares the player and starts the
     * postponed transition.
     */
    public final void preparePlayer(Uri mediaUri) {
        if (isMedia) {
            if (player == null) {
                // a factory to create renderers
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
                // used to select tracks
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
                // used for loading media data
                DefaultLoadControl loadControl = new DefaultLoadControl();
                // create a player instance
                player = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
                playerView.setPlayer(player);
                playerView.setControllerShowTimeoutMs(5000);
                player.setPlayWhenReady(true);
                player.seekTo(0L);
            }
            if (isMedia) {
                MediaSource mediaSource = new ProgressiveMediaSource.Factory(
                        new DefaultDataSourceFactory(context, Util.getUserAgent(context, getString(R.string.app_name)), new DefaultBandwidthMeter()), new DefaultExtractorsFactory())
                        .createMediaSource(MediaItem.fromUri(mediaUri));
                // The second argument resets the position to the start of the new source, and the
                // third keeps the existing player state.
                player.prepare(mediaSource, true, false);
                // the player is set up, so the shared element transition can start
                ActivityCompat.startPostponedEnterTransition(this);
            }
        }
    }
}
