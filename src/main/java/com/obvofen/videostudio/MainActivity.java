/*
 * Serves as the app's home screen: a grid of nineteen tiles, each of which opens an input or
 * output screen and tags it with a key naming the chosen tool. onCreate runs in a fixed order: it
 * inflates the layout and toolbar, asks for storage permissions, binds the tiles and their
 * tooltips, creates the output folder tree on external storage, starts loading an interstitial ad,
 * and then attaches the click listeners. The ad object is state shared by onCreate, its close
 * listener that requests the next ad, and onResume, which shows it only once a load has finished.
 * The options menu handles three items (rating, sharing and more apps), and the store links try
 * the store app first and fall back to a web page; a back press must be repeated within two
 * seconds to leave.
 */
package com.obvofen.videostudio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.TooltipCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    /**
     * Tiles for the video tools and the two output lists; muteVideo is a video tool but is
     * declared on the next line with the audio tiles. All of them are bound in onCreate and stay
     * null until then.
     */
    LinearLayout videoConvertToAudio, videoConvertToVideo, videoCutter, videoSplit, videoSpeed, videoOutput, resizeVideo, rotateVideo, joinVideos, mergeAudioVideo, videoToGIF;
    LinearLayout audioCutter, audioConvertToAudio, audioSplit, audioSpeed, audioVolume, audioOutput, mergeAudios, muteVideo;
    /**
     * Set by the first back press and cleared by a delayed task two seconds later; only a press
     * made while it is true lets the activity close.
     */
    Boolean doubleBackToExit = false;
    /**
     * Request code passed with the permission request so the system's result callback can tell
     * this request apart from others.
     */
    final int REQUEST_PERMISSIONS = 100;
    /**
     * Created once in onCreate and reused for every show; its close listener starts a new load,
     * and showInterstitialAd checks isLoaded before showing.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, otherwise every lookup returns
        // null.
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar so the items from onCreateOptionsMenu appear in it.
        // The permission request that follows does not block, so folder creation further down can
        // run before the user has answered.
        setSupportActionBar(toolbar);

        //check for all permissions
        checkAndRequestPermissions();

        //hooks
        videoConvertToAudio = findViewById(R.id.videoConvertToAudio);
        // Each id must exist in activity_main; a missing one leaves its field null, and the
        // matching setOnClickListener call below would then throw a NullPointerException.
        videoConvertToVideo = findViewById(R.id.videoConvertToVideo);
        videoCutter = findViewById(R.id.videoCutter);
        videoSplit = findViewById(R.id.videoSplit);
        muteVideo = findViewById(R.id.muteVideo);
        audioCutter = findViewById(R.id.audioCutter);
        audioConvertToAudio = findViewById(R.id.audioConvertToAudio);
        audioSplit = findViewById(R.id.audioSplit);
        audioSpeed = findViewById(R.id.audioSpeed);
        audioVolume = findViewById(R.id.audioVolume);
        videoSpeed = findViewById(R.id.videoSpeed);
        resizeVideo = findViewById(R.id.resizeVideo);
        rotateVideo = findViewById(R.id.rotateVideo);
        videoToGIF = findViewById(R.id.videoToGIF);
        joinVideos = findViewById(R.id.joinVideos);
        mergeAudioVideo = findViewById(R.id.mergeAudioVideo);
        mergeAudios = findViewById(R.id.mergeAudios);
        videoOutput = findViewById(R.id.videoOutput);
        audioOutput = findViewById(R.id.audioOutput);

        //tooltip display
        TooltipCompat.setTooltipText(videoConvertToAudio, "Video to Audio");
        // Tooltips show each tile's label on long press; both speed tiles, audio and video, share
        // the text "Set Speed".
        TooltipCompat.setTooltipText(videoConvertToVideo, "Video to Video");
        TooltipCompat.setTooltipText(videoCutter, "Cut Video");
        TooltipCompat.setTooltipText(videoSplit, "Split Video");
        TooltipCompat.setTooltipText(muteVideo, "Mute Video");
        TooltipCompat.setTooltipText(audioCutter, "Cut Audio");
        TooltipCompat.setTooltipText(audioConvertToAudio, "Audio to Audio");
        TooltipCompat.setTooltipText(audioSplit, "Split Audio");
        TooltipCompat.setTooltipText(audioSpeed, "Set Speed");
        TooltipCompat.setTooltipText(audioVolume, "Set Volume");
        TooltipCompat.setTooltipText(videoSpeed, "Set Speed");
        TooltipCompat.setTooltipText(resizeVideo, "Resize Video");
        TooltipCompat.setTooltipText(rotateVideo, "Rotate Video");
        TooltipCompat.setTooltipText(videoToGIF, "Video to GIF");
        TooltipCompat.setTooltipText(joinVideos, "Join Videos");
        TooltipCompat.setTooltipText(mergeAudioVideo, "Audio & Video");
        TooltipCompat.setTooltipText(mergeAudios, "Merge Audios");
        TooltipCompat.setTooltipText(videoOutput, "Edited Videos");
        TooltipCompat.setTooltipText(audioOutput, "Edited Audios");

        //create directories if there is no
        try {
            // Any exception from folder creation is caught and dropped so startup goes on. Each
            // tile listener below calls createDirectories again before navigating, so a later tap
            // retries the creation, for example after storage permission has been granted.
            createDirectories();
        } catch (Exception e) {

        }

        // Initialize ads and load an interstitial; reload it after each close
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        // The ads SDK is initialized first with the app id so it is ready before the interstitial
        // is created; the ad unit id set next selects which ad is requested.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Loading is asynchronous: nothing is shown here, and the ad appears only later through
        // showInterstitialAd once isLoaded reports true.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // An interstitial that has been shown cannot be shown again, so a fresh request
                // starts as soon as it closes, ready for a later onResume.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        //event listeners
        videoConvertToAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                // Every tile follows the same three steps: make sure the folders exist, build an
                // explicit intent for the target screen, and tag it with a key under
                // "activityAddress". Tiles that share a screen differ only in that key, which here
                // equals the tile's field name, so renaming a key changes what the receiving
                // screen is told.
                Intent intent = new Intent(MainActivity.this, VideoInputActivity.class);
                intent.putExtra("activityAddress", "videoConvertToAudio");
                startActivity(intent);
            }

        });

        videoConvertToVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                // Same input screen as the previous tile; only the key differs.
                Intent intent = new Intent(MainActivity.this, VideoInputActivity.class);
                intent.putExtra("activityAddress", "videoConvertToVideo");
                startActivity(intent);
            }
        });

        videoCutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                Intent intent = new Intent(MainActivity.this, VideoInputActivity.class);
                intent.putExtra("activityAddress", "videoCutter");
                startActivity(intent);
            }
        });

        audioCutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                // Audio tools go to AudioInputActivity instead of the video input screen, still
                // with their own key.
                Intent intent = new Intent(MainActivity.this, AudioInputActivity.class);
                intent.putExtra("activityAddress", "audioCutter");
                startActivity(intent);
            }
        });

        videoSplit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                Intent intent = new Intent(MainActivity.this, VideoInputActivity.class);
                intent.putExtra("activityAddress", "videoSplit");
                startActivity(intent);
            }
        });

        muteVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                Intent intent = new Intent(MainActivity.this, VideoInputActivity.class);
                intent.putExtra("activityAddress", "muteVideo");
                startActivity(intent);
            }
        });

        audioConvertToAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                Intent intent = new Intent(MainActivity.this, AudioInputActivity.class);
                intent.putExtra("activityAddress", "audioConvertToAudio");
                startActivity(intent);
            }
        });

        audioSplit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                Intent intent = new Intent(MainActivity.this, AudioInputActivity.class);
                intent.putExtra("activityAddress", "audioSplit");
                startActivity(intent);
            }
        });

        audioSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                Intent intent = new Intent(MainActivity.this, AudioInputActivity.class);
                intent.putExtra("activityAddress", "audioSpeed");
                startActivity(intent);
            }
        });

        audioVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                Intent intent = new Intent(MainActivity.this, AudioInputActivity.class);
                intent.putExtra("activityAddress", "audioVolume");
                startActivity(intent);
            }
        });

        videoSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                Intent intent = new Intent(MainActivity.this, VideoInputActivity.class);
                intent.putExtra("activityAddress", "videoSpeed");
                startActivity(intent);
            }
        });

        resizeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                Intent intent = new Intent(MainActivity.this, VideoInputActivity.class);
                intent.putExtra("activityAddress", "resizeVideo");
                startActivity(intent);
            }
        });

        rotateVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                Intent intent = new Intent(MainActivity.this, VideoInputActivity.class);
                intent.putExtra("activityAddress", "rotateVideo");
                startActivity(intent);
            }
        });

        videoToGIF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                Intent intent = new Intent(MainActivity.this, VideoInputActivity.class);
                intent.putExtra("activityAddress", "videoToGIF");
                startActivity(intent);
            }
        });

        joinVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                Intent intent = new Intent(MainActivity.this, VideoInputActivity.class);
                intent.putExtra("activityAddress", "joinVideos");
                startActivity(intent);
            }
        });


        mergeAudioVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                // Although this tool combines audio and video, it starts from the video input
                // screen.
                Intent intent = new Intent(MainActivity.this, VideoInputActivity.class);
                intent.putExtra("activityAddress", "mergeAudioVideo");
                startActivity(intent);
            }
        });

        mergeAudios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                // This is the only merging tool routed to the audio input screen.
                Intent intent = new Intent(MainActivity.this, AudioInputActivity.class);
                intent.putExtra("activityAddress", "mergeAudios");
                startActivity(intent);
            }
        });

        videoOutput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                // Output tiles open separate list screens, one for video and one for audio, and
                // still carry a key like the tool tiles.
                Intent intent = new Intent(MainActivity.this, VideoOutputActivity.class);
                intent.putExtra("activityAddress", "videoOutput");
                startActivity(intent);
            }
        });
        audioOutput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create directories if there is no
                createDirectories();

                Intent intent = new Intent(MainActivity.this, AudioOutputActivity.class);
                intent.putExtra("activityAddress", "audioOutput");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every return to this screen, including the first start and the return from a
        // closed ad, so an ad can appear at each of these points, but only when a load has already
        // completed.
        showInterstitialAd();
    }
    @Override
    public void onBackPressed() {


        // Example: a press at 0 ms shows the toast and sets the flag; a second press at 1500 ms
        // reaches super.onBackPressed and the activity finishes. If the second press comes at 2500
        // ms, the flag was already cleared at 2000 ms, so the toast shows again and a new
        // two-second window starts.
        if (doubleBackToExit) {
            super.onBackPressed();
        } else {
            doubleBackToExit = true;
            Toast.makeText(this, "Touch again to exit", Toast.LENGTH_SHORT).show();
            // The Handler is created on the main thread, so the reset runs there and needs no
            // synchronization with the flag read in this method.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExit = false;
                }
            }, 2000);
        }
    }


    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // MenuBuilder is the support library's internal menu class. setOptionalIconsVisible makes
        // item icons appear in the overflow list; because it is restricted API, the lint check is
        // suppressed above. For any other Menu type, icons in the overflow stay hidden.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true tells the framework to display the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        // Each handled item returns true to mark the selection as consumed; any other id falls
        // through to the superclass.
        if (id == R.id.action_ratting) {
            new android.support.v7.app.AlertDialog.Builder(MainActivity.this)
                    .setTitle("Video Studio")
                    .setMessage("If you enjoy using Video Studio? Please take a moment to rate it.\nThanks for your support!")
                    .setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ratting opens the store page for this app, and then the dialog is
                            // dismissed.
                            MainActivity.this.ratting();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("NO, THANKS", new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();


            return true;
        } else if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            // The link is built from the running package name, so it follows a change of
            // application id without editing this string: it ends in "id=" followed by that name.
            final String playStoreUri = "http://play.google.com/store/apps/details?id="
                    + getPackageName();

            String shareBody = "Hey, download Video Studio for android: " + playStoreUri;
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Studio");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // createChooser shows the app picker every time, even if the user has set a default
            // app for sending text.
            startActivity(Intent.createChooser(sharingIntent, "Share via"));

            return true;
        } else if (id == R.id.action_more) {
            try {
                // The market: scheme is handled only when a store app is installed. Without one,
                // startActivity throws ActivityNotFoundException and the catch opens the same
                // publisher page over https instead.
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "ExamplePublisher")));
            } catch (ActivityNotFoundException anfe) {
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + "ExamplePublisher")));
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Uses the same two-step open as the "more" item: the store app scheme first, and a web
     * address as the fallback when no activity handles it. Both forms carry this app's package
     * name as the id.
     */
    public void ratting() {
        try {
            this.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + this.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            this.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }


    private void checkAndRequestPermissions() {

        // Runtime permissions exist from Android 6.0 (API 23); below that, storage access is
        // granted at install time, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If either permission is missing, both are requested together in one call.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // shouldShowRequestPermissionRationale is true after an earlier denial that was
                // not marked "don't ask again". In that case the dialog explains first, and only
                // ALLOW sends the request. On the first ask it is false, and the system prompt
                // appears directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    new AlertDialog.Builder(this)
                            .setTitle("Permissions required")
                            .setMessage("Permissions is required for Video Studio to work!")
                            .setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // CANCEL only closes the dialog; checkAndRequestPermissions is
                                    // called only from onCreate, so nothing is requested again
                                    // until the activity is recreated.
                                    dialog.cancel();
                                }
                            })
                            .show();

                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
                }
            }
        }
    }

    //Create output directories if they are not present
    private void createDirectories() {
        // Every path sits under the root of shared external storage. The first is the parent of
        // all seventeen others, which are one level below it.
        File fileFirst = new File(Environment.getExternalStorageDirectory(), "Video Studio");
        File fileSecond = new File(Environment.getExternalStorageDirectory(), "Video Studio/Video to Audio");
        File fileThird = new File(Environment.getExternalStorageDirectory(), "Video Studio/Video to Video");
        File fileFourth = new File(Environment.getExternalStorageDirectory(), "Video Studio/Cut Audios");
        File fileFifth = new File(Environment.getExternalStorageDirectory(), "Video Studio/Cut Videos");
        File fileSixth = new File(Environment.getExternalStorageDirectory(), "Video Studio/Split Videos");
        File fileSeventh = new File(Environment.getExternalStorageDirectory(), "Video Studio/Mute Videos");
        File fileEighth = new File(Environment.getExternalStorageDirectory(), "Video Studio/Audio to Audio");
        File fileNineth = new File(Environment.getExternalStorageDirectory(), "Video Studio/Split Audios");
        File fileTenth = new File(Environment.getExternalStorageDirectory(), "Video Studio/Speed Audios");
        File fileEleventh = new File(Environment.getExternalStorageDirectory(), "Video Studio/Speed Videos");
        File fileTwelvth = new File(Environment.getExternalStorageDirectory(), "Video Studio/Volume Audios");
        File fileThirteenth = new File(Environment.getExternalStorageDirectory(), "Video Studio/Resize Videos");
        File fileFourteenth = new File(Environment.getExternalStorageDirectory(), "Video Studio/Rotate Videos");
        File fileFifteenth = new File(Environment.getExternalStorageDirectory(), "Video Studio/GIFs");
        File fileSixteenth = new File(Environment.getExternalStorageDirectory(), "Video Studio/Join Videos");
        File fileSeventeenth = new File(Environment.getExternalStorageDirectory(), "Video Studio/Merge Videos");
        File fileEighteenth = new File(Environment.getExternalStorageDirectory(), "Video Studio/Merge Audios");

        // mkdirs also creates any missing parents. It returns false instead of throwing when it
        // cannot create a folder, for example without write permission. The exists checks skip
        // folders that are already present, so repeat calls from the tile listeners cost only
        // these checks.
        if (!fileFirst.exists()) {
            fileFirst.mkdirs();
        }

        if (!fileSecond.exists()) {
            fileSecond.mkdirs();
        }

        if (!fileThird.exists()) {
            fileThird.mkdirs();
        }

        if (!fileFourth.exists()) {
            fileFourth.mkdirs();
        }

        if (!fileFifth.exists()) {
            fileFifth.mkdirs();
        }

        if (!fileSixth.exists()) {
            fileSixth.mkdirs();
        }
        if (!fileSeventh.exists()) {
            fileSeventh.mkdirs();
        }
        if (!fileEighth.exists()) {
            fileEighth.mkdirs();
        }
        if (!fileNineth.exists()) {
            fileNineth.mkdirs();
        }

        if (!fileTenth.exists()) {
            fileTenth.mkdirs();
        }
        // The twelfth folder is checked before the eleventh. The order does not matter, because
        // each folder depends only on the root, which mkdirs would create anyway.
        if (!fileTwelvth.exists()) {
            fileTwelvth.mkdirs();
        }
        if (!fileEleventh.exists()) {
            fileEleventh.mkdirs();
        }

        if (!fileThirteenth.exists()) {
            fileThirteenth.mkdirs();
        }
        if (!fileFourteenth.exists()) {
            fileFourteenth.mkdirs();
        }
        if (!fileFifteenth.exists()) {
            fileFifteenth.mkdirs();
        }

        if (!fileSixteenth.exists()) {
            fileSixteenth.mkdirs();
        }

        if (!fileSeventeenth.exists()) {
            fileSeventeenth.mkdirs();
        }

        if (!fileEighteenth.exists()) {
            fileEighteenth.mkdirs();
        }
    }

    /**
     * Public so it can be called from anywhere in the activity; here it is called only from
     * onResume.
     */
    public void showInterstitialAd() {
        // isLoaded is false while a request is still in flight and after a show, so calls at those
        // times do nothing and never wait for the network.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
