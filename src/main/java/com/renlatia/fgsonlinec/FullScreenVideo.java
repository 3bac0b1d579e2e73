/*
 * Plays one video passed in the Intent inside an ExoPlayer view sized to the screen, switching
 * between a full-screen landscape mode and a windowed portrait mode with a 4:3 box. onCreate reads
 * the orientation and screen size into fields and resolves the video address into videoUri.
 * preparePlayer then builds the player, sizes and wires the views, attaches a progressive media
 * source and starts playback. The player is released in onStop, in onBackPressed and by the exit
 * icon, and onRestart calls preparePlayer again with the saved videoUri, so that method has to
 * work when run more than once on the same views. Volume is set by an in-player vertical seekbar
 * that writes directly to the music stream.
 */
package com.renlatia.fgsonlinec;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.File;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

public class FullScreenVideo extends AppCompatActivity {
    /**
     * Built anew by every preparePlayer call and released on stop, on back and by the exit icon.
     */
    public SimpleExoPlayer player;
    public PlayerView playerView;
    public ImageView fullscreenIcon,exitButtonIcon, volumeIcon;
    public VerticalSeekbar seekbar;
    public AudioManager audioManager;
    /**
     * Both sizes are in pixels and later become the player view's width and height; in portrait
     * screenHeight is overwritten with a 4:3 height.
     */
    public int screenHeight;
    public int screenWidth;
    /**
     * Set only in onCreate from the current orientation; it decides the icon image, the system UI
     * flags and which orientation the fullscreen icon requests.
     */
    public boolean isFullScreen=false;
    /**
     * Flipped by each tap on the volume icon to track whether the seekbar is shown.
     */
    public boolean isSeekbarVisible=false;
    /**
     * Kept so onRestart can rebuild the player for the same video.
     */
    public String videoUri;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        //Here, we try to read the orientation of the device while trying to check the current UI mode
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            isFullScreen=true;
        }
        else
        {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Portrait gives the player a 4:3 box, for example a width of 1080 px gives a height
            // of 1080*3/4 = 810 px.
            screenHeight=screenWidth*3/4;
            isFullScreen=false;
        }

        setContentView(R.layout.activity_full_screen_video);

        //Used for initializing the action bar for the video player!
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Here, we try to capture the necessary operations that need to be done against the incoming
        //Intent message!
        Bundle intentCaptured=getIntent().getExtras();
        videoUri="";
        // Both the "imageUri" and "position" extras must be present, because Uri.parse and the
        // equals call below throw on null.
        Uri uri=Uri.parse(intentCaptured.getString("imageUri"));
        getSupportActionBar().setTitle("Video");
        if(intentCaptured.getString("position").equals("2"))
        {
            //Creating a file here to capture the absolute path to the file from the uri.
            videoUri = Uri.fromFile(new File(intentCaptured.getString("imageUri"))).toString();
        }
        else
        {
            //For handling the operation when we are dealing with a direct Uri of a video
            videoUri= intentCaptured.getString("imageUri");
        }

        preparePlayer(videoUri);
    }


    public final void preparePlayer(String vedioUri)
    {

        DefaultTrackSelector trackSelector=new DefaultTrackSelector(this);

        //Here, we are defining a rendering factory instance that can be added to this activity.
        DefaultRenderersFactory renderFactory=new DefaultRenderersFactory(this);
        DefaultLoadControl loadControl=new DefaultLoadControl();

        Looper currentLooper=Looper.myLooper();
        // The builder needs a looper, so a thread without one falls back to the main looper; when
        // called from the lifecycle methods here, myLooper is already the main looper.
        Looper looperInstance=currentLooper==null ? Looper.getMainLooper() : currentLooper;

        //The bandwidth meter is shared and only created once
        DefaultBandwidthMeter bandwidthMeter=DefaultBandwidthMeter.getSingletonInstance(this);
        player= new SimpleExoPlayer.Builder(this,renderFactory)
                .setTrackSelector(trackSelector).setLoadControl(loadControl)
                .setBandwidthMeter(bandwidthMeter).setLooper(looperInstance).build();
        playerView = findViewById(R.id.player);
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);
        playerView.setVisibility(View.VISIBLE);
        fullscreenIcon=playerView.findViewById(R.id.exo_fullscreen_icon);
        volumeIcon=playerView.findViewById(R.id.volume_icon);
        seekbar=playerView.findViewById(R.id.seekbar);

        // The volume seekbar starts hidden, and the volume icon shows it.
        seekbar.setVisibility(View.GONE);
        exitButtonIcon=findViewById(R.id.exit_button_icon);

        // This cast requires playerView to sit directly inside a CoordinatorLayout in the layout.
        CoordinatorLayout.LayoutParams params= (CoordinatorLayout.LayoutParams) playerView.getLayoutParams();
        Resources r=getResources();
        float pxScreenWidthsmall = (int)(screenWidth / Resources.getSystem().getDisplayMetrics().density);
        float pxScreenHeightsmall = (int)(screenHeight / Resources.getSystem().getDisplayMetrics().density);
        // This converts pixels to dp and back again. For example, a width of 1080 at density 2.75
        // gives (int)392.7 = 392 dp, and 392*2.75 = 1078 px, so truncating to whole dp can trim a
        // few pixels.
        float dpWidth=Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxScreenWidthsmall, r.getDisplayMetrics()));
        float dpHeight=Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxScreenHeightsmall, r.getDisplayMetrics()));
        params.width= (int) dpWidth;
        params.height=(int) dpHeight;

        playerView.setLayoutParams(params);
        // Full screen shows the close image, uses immersive sticky mode to hide the navigation and
        // status bars, and hides the exit icon; windowed mode shows all of them.
        if(isFullScreen) {
            fullscreenIcon.setImageDrawable(getDrawable(R.drawable.ic_fullscreen_close));
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
            exitButtonIcon.setVisibility(View.GONE);
        }
        else
        {
            fullscreenIcon.setImageDrawable(getDrawable(R.drawable.ic_fullscreen_open));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            exitButtonIcon.setVisibility(View.VISIBLE);
        }

        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the seekbar's visibility and swaps the volume icon image to
                // match.
                if(!isSeekbarVisible) {
                    seekbar.setVisibility(View.VISIBLE);
                    isSeekbarVisible=true;
                    volumeIcon.setImageDrawable(FullScreenVideo.this.getDrawable(R.drawable.ic_volume_icon2));
                }
                else
                {
                    seekbar.setVisibility(View.GONE);
                    isSeekbarVisible=false;
                    volumeIcon.setImageDrawable(FullScreenVideo.this.getDrawable(R.drawable.ic_volume_icon));
                }
            }
        });
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int streamType = AudioManager.STREAM_MUSIC;
        int flags = 0;
        // The current music volume seeds the seekbar so it starts at the real level.
        int index = audioManager.getStreamVolume(streamType);

        audioManager.setStreamVolume(streamType, index, flags);
        seekbar.setValue(index);
        seekbar.setOnBoxedPointsChangeListener(new VerticalSeekbar.OnBoxedPointsChangeListener() {
            @Override public void onCreate(VerticalSeekbar boxedVertical, int points) {
            }

            @Override public void onPointsChanged(VerticalSeekbar boxedVertical, int points) {
                // Points are used directly as the STREAM_MUSIC index, so the seekbar's range must
                // match the stream's volume range; flags 0 shows no system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, points, 0);
            }

            @Override public void onStartTrackingTouch(VerticalSeekbar boxedVertical) {

            }

            @Override public void onStopTrackingTouch(VerticalSeekbar boxedVertical) {

            }


        });


        fullscreenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the orientation opposite to the one that isFullScreen recorded in
                // onCreate.
                setRequestedOrientation(isFullScreen  ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        exitButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Used for trying to clear the streams from the player!!
                if(player!=null)
                {
                    player.stop();
                    player.setPlayWhenReady(false);
                    player.release();
                }
                playerView.setVisibility(View.GONE);
                onBackPressed();
            }
        });
        playerView.setPlayer(player);
        // With fixed height, the video keeps its aspect ratio by adjusting its width to the view's
        // height.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
        // Used as the continue-loading check interval, which is 1024*1024 = 1,048,576 bytes
        // between load checks.
        int maxCells=1024*1024;

        String applicationName;
        Context curentcontext=getApplicationContext();
        applicationName=curentcontext.getString(R.string.app_name);
        String userAgent=null;
        try {
            String packageName = this.getPackageName();
            PackageInfo info = this.getPackageManager().getPackageInfo(packageName, 0);
            // The result has the form app name + "/" + versionName; "?" replaces the version when
            // the package info cannot be read.
            userAgent = applicationName + "/" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            userAgent = applicationName+"/"+"?";
        }

        // Appends the Android release and the player library tag after the name/version part.
        userAgent += " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/2.10.4";

        //Here, we are trying to read the data as given in the uri
        Uri rawUri=Uri.parse(vedioUri);

        //Here, we are going to create a raw source from the given file!
        DefaultDataSourceFactory source=new DefaultDataSourceFactory(this,userAgent);
        DefaultExtractorsFactory extractionFactory=new DefaultExtractorsFactory();
        DefaultLoadErrorHandlingPolicy dataPolicy=new DefaultLoadErrorHandlingPolicy();
        MediaSource mediasource =new ProgressiveMediaSource.Factory(source,extractionFactory)
                .setLoadErrorHandlingPolicy(dataPolicy).setContinueLoadingCheckIntervalBytes(maxCells)
                .createMediaSource(MediaItem.fromUri(rawUri));

        //Here, we are considering the condition of playing a video
        player.prepare(mediasource);
        // Playback starts as soon as enough data has buffered.
        player.setPlayWhenReady(true);

    }

    /*Here, we will be ensuring that the player video operation is properly stopped here!*/
    @Override
    public final void onStop() {
        // Releasing here frees the decoders whenever the screen leaves view; onRestart builds a
        // new player.
        super.onStop();
        if(player!=null)
        {
            player.stop();
            player.setPlayWhenReady(false);
            player.release();
        }
    }

    /*The player released in onStop is built again for the same video when the screen comes back.*/
    @Override
    public final void onRestart() {
        super.onRestart();
        // Runs the whole setup again on the same layout, including finding the views and attaching
        // the listeners.
        preparePlayer(videoUri);
    }

    @Override
    public final void onBackPressed() {
        // The back key, the up arrow and the exit icon all close the video through here.
        if(player!=null)
        {
            player.stop();
            player.setPlayWhenReady(false);
            player.release();
        }
        finish();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id)
        {
            // The action bar's up arrow, enabled in onCreate, closes the video the same way as
            // back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
