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

import b3.p_2;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import e.g_2;

import e2.g0_2;
import e2.i_2;
import e2.y_2;

import java.io.File;

import v3.m;
import v3.o_2;
import v3.r_2;

public class FullScreenVideo extends g_2 {
    public g0_2 player;
    public PlayerView playerView;
    public ImageView fullscreenIcon,exitButtonIcon, volumeIcon;
    public VerticalSeekbar seekbar;
    public AudioManager audioManager;
    public int screenHeight;
    public int screenWidth;
    public boolean isFullScreen=false;
    public boolean isSeekbarVisible=false;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        //Here, we try to read the orientation of the device while trying to check the current UI mode
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            y().f();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            isFullScreen=true;
        }
        else
        {
            y().t();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            screenHeight=screenWidth*3/4;
            isFullScreen=false;
        }

        setContentView(R.layout.activity_full_screen_video);

        //Used for initializing the action bar for the video player!
        y().n(true);
        //Here, we try to capture the necessary operations that need to be done against the incoming
        //Intent message!
        Bundle intentCaptured=getIntent().getExtras();
        String videoUri="";
        Uri uri=Uri.parse(intentCaptured.getString("imageUri"));
        int position=intentCaptured.getInt("position");
        y().r("Video");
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

        s3.c_2 trackSelector=new s3.c_2();

        //Here, we are defining a rendering factory instance that can be added to this activity.
        e2.g_2 renderFactory=new e2.g_2(this);
        e2.e_2 loadControl=new e2.e_2();

        Looper currentLooper=Looper.myLooper();
        Looper looperInstance=currentLooper==null ? Looper.getMainLooper() : currentLooper;
        f2.a_2.a_3 analyticsCollectorFactory=new f2.a_2.a_3();

        //The bandwidth meter is shared and only created once
        m bandwidthMeter;
        synchronized (i_2.class) {
            if (i_2.a == null) {
                m.a_2 meterBuilder = new m.a_2(this);
                i_2.a = new m(meterBuilder.a, meterBuilder.b, meterBuilder.c, meterBuilder.d);
            }
            bandwidthMeter = i_2.a;
        }
        player= new g0_2(this,renderFactory,
                trackSelector,loadControl,
                bandwidthMeter,analyticsCollectorFactory,looperInstance);
        playerView = findViewById(R.id.player);
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);
        playerView.setVisibility(View.VISIBLE);
        fullscreenIcon=playerView.findViewById(R.id.exo_fullscreen_icon);
        volumeIcon=playerView.findViewById(R.id.volume_icon);
        seekbar=playerView.findViewById(R.id.seekbar);

        seekbar.setVisibility(View.GONE);
        exitButtonIcon=findViewById(R.id.exit_button_icon);

        CoordinatorLayout.LayoutParams params= (CoordinatorLayout.LayoutParams) playerView.getLayoutParams();
        Resources r=getResources();
        float pxScreenWidthsmall = (int)(screenWidth / Resources.getSystem().getDisplayMetrics().density);
        float pxScreenHeightsmall = (int)(screenHeight / Resources.getSystem().getDisplayMetrics().density);
        float dpWidth=Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxScreenWidthsmall, r.getDisplayMetrics()));
        float dpHeight=Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxScreenHeightsmall, r.getDisplayMetrics()));
        params.width= (int) dpWidth;
        params.height=(int) dpHeight;

        playerView.setLayoutParams(params);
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
            getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
            exitButtonIcon.setVisibility(View.VISIBLE);
        }

        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        int index = 30;

        audioManager.setStreamVolume(streamType, index, flags);
        seekbar.setOnBoxedPointsChangeListener(new VerticalSeekbar.OnBoxedPointsChangeListener() {
            @Override public void onCreate(VerticalSeekbar boxedVertical, int points) {
            }

            @Override public void onPointsChanged(VerticalSeekbar boxedVertical, int points) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) points, 0);
            }

            @Override public void onStartTrackingTouch(VerticalSeekbar boxedVertical) {

            }

            @Override public void onStopTrackingTouch(VerticalSeekbar boxedVertical) {

            }


        });


        fullscreenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                    player.H();
                    player.d(false);
                    player.N();
                    player.F();
                }
                playerView.setVisibility(View.GONE);
                onBackPressed();
            }
        });
        playerView.setPlayer(player);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
        int maxCells=1024*1024;

        String applicationName;
        Context curentcontext=getApplicationContext();
        applicationName=curentcontext.getString(R.string.app_name);
        String userAgent=null;
        try {
            String packageName = this.getPackageName();
            PackageInfo info = this.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = applicationName + "/" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            userAgent = applicationName+"/"+"?";
        }

        userAgent += " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/2.10.4";

        //Here, we are trying to read the data as given in the uri
        Uri rawUri=Uri.parse(vedioUri);

        //Here, we are going to create a raw source from the given file!
        o_2 source=new o_2(this,userAgent);
        j2.e_2 extractionFactory=new j2.e_2();
        r_2 dataPolicy=new r_2();
        b3.a_2 mediasource =new p_2(rawUri,source,extractionFactory,dataPolicy,maxCells);

        //Here, we are considering the condition of playing a video
        player.P();
        b3.g_2 previousSource = player.w;
        if (previousSource != null) {
            previousSource.b(player.m);
            player.m.O();
        }
        player.w = mediasource;
        mediasource.g(player.d_3, player.m);
        int playerCommand = player.n.b(player.j());
        player.O(player.j(), playerCommand);
        e2.o_2 playerImpl = player.c;
        playerImpl.s = null;
        y_2 playbackInfo = playerImpl.H(true, true, 2);
        playerImpl.p = true;
        playerImpl.o++;
        ((Handler) playerImpl.f.j.e).obtainMessage(0, 1, 1, mediasource).sendToTarget();
        playerImpl.P(playbackInfo, false, 4, 1, false);
        player.d(true);

    }

    /*Here, we will be ensuring that the player video operation is properly stopped here!*/
    @Override
    public final void onStop() {
        super.onStop();
        if(player!=null)
        {
            player.H();
            player.d(false);
            player.N();
            player.F();
        }
    }

    @Override
    public final void onBackPressed() {
        if(player!=null)
        {
            player.H();
            player.d(false);
            player.N();
            player.F();
        }
        finish();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id)
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
