/*
 * Plays one video passed in through intent extras and rotates it with FFmpeg into a folder on
 * external storage. onResume loads or resumes playback, keyed on loadedVideoPath, isVideoPlaying,
 * isVideoPaused and videoStopPosition, which pauseVideo, playPauseAudio and onPause also update;
 * updateCurrentDuration keeps the seek bar and time label in step once a second while playing. The
 * rotate button pauses playback and calls gettingReady, which builds the output path and FFmpeg
 * arguments and, on a name clash, asks whether to rename, overwrite or cancel before ConvertNow
 * runs the command. ConvertNow shows a progress dialog fed by getProgress, which turns FFmpeg's
 * time= output into a percentage of videoLengthInSec, so getVideoLength must already have run in
 * onResume.
 */
package com.obvofen.videostudio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RotateVideo extends AppCompatActivity{

    /**
     * Filled from the intent extras "videoPath", "videoName" and "videoDuration"; videoDuration is
     * shown as given in endTime.
     */
    String videoPath, videoName, videoDuration;
    VideoView videoView;

    ImageView playPauseImage;
    RelativeLayout descriptionLayout;
    TextView description, startTime, endTime;
    SeekBar playSeekBar;
    Spinner degreeSpinner;
    Button rotateButton;

    ProgressDialog progressDialog;

    /**
     * Path currently loaded into videoView; null until the first onResume, and compared with
     * videoPath there to choose between a first load, a resume or a reload.
     */
    String loadedVideoPath = null;
    /**
     * isInFront is false only after MINIMIZE sends the user home during a rotation; onResume then
     * reshows progressDialog and sets it back to true.
     */
    Boolean isVideoSelected = false, isInFront = true;
    /**
     * isVideoPaused is set only by an explicit pause in pauseVideo or playPauseAudio, and makes
     * onResume reload the video at videoStopPosition without playing it.
     */
    boolean isVideoPlaying = false, isVideoPaused = false;
    /**
     * Playback position in milliseconds, saved by onPause, pauseVideo and playPauseAudio and
     * sought to when playback comes back.
     */
    int videoStopPosition = 0;

    /**
     * Created in onCreate on the main thread, so the runnable posted by updateCurrentDuration runs
     * there and may touch the views.
     */
    Handler handler;
    /**
     * Whole seconds of video length from getVideoLength; it is both the seek bar maximum and the
     * divisor in getProgress.
     */
    int videoLengthInSec;

    /**
     * Last numeric suffix tried for a renamed output; reset to 2 on each rotate click and raised
     * by one per further clash, so "clip-2" taken leads to "clip-3", then "clip-4".
     */
    int renameIncrement = 2;
    /**
     * True makes a name clash show the Already Rotated dialog; false, set by RENAME, makes
     * gettingReady try the next suffix without asking.
     */
    Boolean isDialogOpen;

    String outputVideoName, outputVideoPath;
    /**
     * rotateFilter is the FFmpeg video filter chosen from the spinner label in gettingReady.
     */
    String selectedRotateDegree, rotateFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate_video);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        videoPath = i.getStringExtra("videoPath");
        videoName = i.getStringExtra("videoName");
        videoDuration = i.getStringExtra("videoDuration");

        videoView = findViewById(R.id.videoView);
        playPauseImage = findViewById(R.id.playPauseImage);
        descriptionLayout = findViewById(R.id.descriptionLayout);
        description = findViewById(R.id.description);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        playSeekBar = findViewById(R.id.playSeekBar);
        degreeSpinner = findViewById(R.id.degreeSpinner);
        rotateButton = findViewById(R.id.convertButton);

        // A single-line, selected TextView is what lets a marquee ellipsize setting scroll a long
        // video name.
        description.setSelected(true);
        description.setSingleLine(true);
        handler = new Handler();

        // Prepares the FFmpeg binary before any execute call; every load callback is empty, so
        // only an unsupported device produces a message.
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFinish() {

                }
            });

        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(this, "Your device is not supported", Toast.LENGTH_LONG).show();
        }
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Pausing first stores videoStopPosition. An empty suffix means the first
                    // attempt uses the plain source name, and each new rotation asks again on a
                    // name clash.
                    pauseVideo();
                    isDialogOpen = true;
                    renameIncrement = 2;
                    gettingReady("");

                } catch (Exception e) {
                    // Exceptions thrown while building the command, such as a video path with no
                    // dot, show their message here.
                    Toast.makeText(RotateVideo.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //Options Menu Work
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // Overflow menu items show their icons only after this restricted MenuBuilder call, hence
        // the lint suppression.
        if(menu instanceof MenuBuilder){
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.video_output, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // The extra "activityAddress" set to "RotateVideo" is passed to VideoOutputActivity.
            case R.id.action_output:
                //Open output activity
                Intent outputActivity = new Intent(this, VideoOutputActivity.class);
                outputActivity.putExtra("activityAddress", "RotateVideo");
                startActivity(outputActivity);
                return true;
            case R.id.action_ratting:
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle("Video Studio")
                        .setMessage("If you enjoy using Video Studio? Please take a moment to rate it.\nThanks for your support!")
                        .setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int id) {
                                ratting();
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("NO, THANKS", new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
                return true;
            case R.id.action_share:
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String text = "Hey, download Video Studio for android: http://play.google.com/store/apps/details?id=" + getPackageName();
                share.putExtra(android.content.Intent.EXTRA_SUBJECT, "Video Studio");
                share.putExtra(android.content.Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(share, "Share via"));
                return true;
            case R.id.action_more:
                // The store app's market: URI is tried first; when no activity handles it, the
                // same search opens as a web page.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:" + "SampleDeveloper")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=" + "SampleDeveloper")));

                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //Ratting Work
    public void ratting() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Saved so onResume can seek back to where playback stood.
        if (videoView != null) {
            videoStopPosition = videoView.getCurrentPosition();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // These run on every resume, so the labels and videoLengthInSec are set before the
        // playback branches below use them.
        isVideoSelected = true;
        isDialogOpen = true;
        description.setText(videoName);
        endTime.setText(videoDuration);
        getVideoLength();
        //Visible play button image when this activity is visible
        if (loadedVideoPath != null) {
            //If video is playing
            if (isVideoPlaying) {
                //Visible pause button image
                playPauseImage.setImageResource(R.drawable.pause_image);
                // The pause icon fades out over 2 s and fillAfter keeps it hidden while the video
                // plays; the play icon instead fades in over 400 ms and stays visible.
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f);
                fadeOut.setDuration(2000);
                fadeOut.setFillAfter(true);
                playPauseImage.startAnimation(fadeOut);
            } else {
                //Visible play button image
                playPauseImage.setImageResource(R.drawable.play_image);
                AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f);
                fadeIn.setDuration(400);
                fadeIn.setFillAfter(true);
                playPauseImage.startAnimation(fadeIn);
            }
        } else {
            //Visible pause button image
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f);
            fadeOut.setDuration(2000);
            fadeOut.setFillAfter(true);
            playPauseImage.startAnimation(fadeOut);
        }
        //Play video
        if (loadedVideoPath == null) {
            // First resume: the video starts only once prepared, and the seek bar maximum is set
            // now, in seconds.
            loadedVideoPath = videoPath;
            try {
                if (!videoView.isPlaying()) {
                    videoView.setVideoPath(videoPath);
                    videoView.requestFocus();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            videoView.start();
                            //Update current time of video with seekbar
                            updateCurrentDuration();
                        }
                    });

                    isVideoPlaying = true;
                    playSeekBar.setMax(videoLengthInSec);
                }
            } catch (Exception e) {
                Toast.makeText(this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        } else if (loadedVideoPath.equals(videoPath)) {
            try {
                if (!videoView.isPlaying()) {
                    if (isVideoPlaying == true) {
                        //If application want to continue current video
                        videoView.seekTo(videoStopPosition);
                        isVideoPlaying = true;
                    }
                    if (isVideoPaused) {
                        //If application want to pause current video
                        videoView.setVideoPath(videoPath);
                        videoView.requestFocus();
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                //Add current position of video and pause video
                                videoView.seekTo(videoStopPosition);
                                videoView.pause();
                                isVideoPlaying = false;
                                //Update current time of video with seekbar
                                updateCurrentDuration();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Toast.makeText(this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        } else {
            // A different path from the loaded one: stop the old one, load the new one and play
            // from zero.
            try {
                videoView.stopPlayback();
                loadedVideoPath = videoPath;
                videoView.setVideoPath(videoPath);
                videoView.requestFocus();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        videoView.start();
                        //Add current position of video
                        videoView.seekTo(0);
                        //Update current time of video with seekbar
                        updateCurrentDuration();
                    }
                });

                isVideoPlaying = true;
                playSeekBar.setMax(videoLengthInSec);
            } catch (Exception e) {
                Toast.makeText(this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        }
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; progress is in seconds, so progress 75 seeks to 75000 ms
                // and shows "01:15".
                if (videoView != null && fromUser) {
                    videoView.seekTo(progress * 1000);
                    startTime.setText(getCurrentDuration(progress * 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        playPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseAudio();
            }
        });

        // A minimized rotation may still be running; its dialog is shown again on return.
        if (isInFront == false) {
            //Opening dialog box
            progressDialog.show();
            isInFront = true;
        }
    }
    /**
     * Builds the output name and FFmpeg arguments, converts at once when the output file is new,
     * and otherwise asks the user or, after RENAME, calls itself with the next suffix until a free
     * name is found. For "clip.mp4" with suffix "-2" the output is "Video Studio/Rotate
     * Videos/clip-2.mp4" under external storage.
     */
    public void gettingReady(String extraString) {

        // Only the exact labels "90 Deg" and "180 Deg" set a filter; any other label leaves
        // rotateFilter as it was.
        selectedRotateDegree = degreeSpinner.getSelectedItem().toString();

        outputVideoName = videoName;
        // The extension is cut only when the first dot is not at index 0, so ".hidden" keeps its
        // whole name and "my.clip.mp4" becomes "my.clip".
        if (videoName.indexOf(".") > 0) {
            outputVideoName = videoName.substring(0, videoName.lastIndexOf("."));
        }

        outputVideoName += extraString;
        // The extension, dot included, comes from the source path so the output keeps its
        // container type; a path without a dot throws here.
        String videoType = videoPath.substring(videoPath.lastIndexOf("."));
        outputVideoPath = Environment.getExternalStorageDirectory() + "/Video Studio/Rotate Videos/" + outputVideoName + videoType;

        // In FFmpeg, transpose=1 turns the frames 90° clockwise, and two transpose=2 steps (90°
        // counterclockwise each) make 180°.
        if (selectedRotateDegree.equals("90 Deg")) {
            rotateFilter = "transpose=1";
        } else if (selectedRotateDegree.equals("180 Deg")) {
            rotateFilter = "transpose=2,transpose=2";
        }

        // Same as running "ffmpeg -i <source> -filter:v <filter> <output>"; OVERWRITE rebuilds
        // this array from the same fields.
        String[] commandDefault = new String[] {"-i", videoPath, "-filter:v", rotateFilter, outputVideoPath};
        File file = new File(outputVideoPath);

        if (!file.exists()) {
            ConvertNow(commandDefault);
        } else {
            if (isDialogOpen) {
                new AlertDialog.Builder(this)
                        .setTitle("Already Rotated")
                        .setMessage("Choose action to perform?")
                        .setPositiveButton("RENAME", new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                isDialogOpen = false;
                                // Turning isDialogOpen off makes every later clash in this chain
                                // pick the next suffix silently, starting from "-2".
                                gettingReady("-2");
                            }
                        })
                        .setNeutralButton("OVERWRITE", new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // The old file is removed first because FFmpeg, given no -y flag,
                                // would otherwise stop to ask about overwriting it.
                                File file = new File(outputVideoPath);
                                file.delete();
                                String[] commandDefault = new String[] {"-i", videoPath, "-filter:v", rotateFilter, outputVideoPath};
                                ConvertNow(commandDefault);
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            } else {
                // Example: "clip-2" exists, so renameIncrement goes from 2 to 3 and "clip-3" is
                // tried next.
                renameIncrement += 1;
                extraString = "-" + Integer.toString(renameIncrement);
                gettingReady(extraString);
            }
        }
    }
    /**
     * Runs the FFmpeg command through the library without blocking; its callbacks drive a progress
     * dialog, delete partial output on failure or cancel, and ask the media scanner to index the
     * output when the run ends.
     */
    public void ConvertNow(String[] commandDefault) {

        FFmpeg ffmpeg = FFmpeg.getInstance(this);

        try {
            ffmpeg.execute(commandDefault, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {

                    // A new dialog is built for each run and kept in the field so onResume and the
                    // already-running branch can show it again.
                    progressDialog = new ProgressDialog(RotateVideo.this);
                    progressDialog.setMax(100);
                    progressDialog.setTitle("Rotating Video");
                    progressDialog.setMessage(videoName);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);

                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Cancelling stops FFmpeg and deletes the partly written
                                    // output.
                                    ffmpeg.killRunningProcesses();
                                    File destinationFile = new File(outputVideoPath);
                                    if (destinationFile.exists()) {
                                        destinationFile.delete();
                                    }
                                    progressDialog.dismiss();
                                }
                            });

                    progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "MINIMIZE",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // MINIMIZE leaves the dialog up and goes to the home screen;
                                    // isInFront false makes onResume reshow the dialog.
                                    isInFront = false;
                                    Intent i = new Intent();
                                    i.setAction(Intent.ACTION_MAIN);
                                    i.addCategory(Intent.CATEGORY_HOME);
                                    startActivity(i);
                                }
                            });
                    progressDialog.show();
                }

                @Override
                public void onProgress(String text) {
                    try {

                        // Output lines without "speed" give 0, setting the bar to 0.
                        int progress = (int) getProgress(text);
                        progressDialog.setProgress(progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RotateVideo.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String s) {
                    // A failed run leaves no partial file behind.
                    File destinationFile = new File(outputVideoPath);
                    if (destinationFile.exists()) {
                        destinationFile.delete();
                    }
                    Toast.makeText(RotateVideo.this, "Rotation failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String s) {
                    Toast.makeText(RotateVideo.this, "Video successfully rotated", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {

                    isInFront = true;
                    progressDialog.dismiss();

                    // Runs after success or failure, so the scan request is sent for the output
                    // path either way.
                    sendBroadcast (new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputVideoPath))));
                }
            });

        } catch (FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(this, "Video rotation already running", Toast.LENGTH_SHORT).show();
            // FFmpeg command is already running so just show the progressDialog, if this
            // activity started it; a run from another screen has no dialog here.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Pulls the time= value from an FFmpeg status line and returns it as a percentage of
     * videoLengthInSec. The pattern stops at the decimal point, so "time=00:01:30.25 ... speed=1x"
     * gives "00:01:30", that is 90 seconds; with a 180 second video the result is 90 * 100 / 180 =
     * 50.
     */
    private long getProgress(String text) {

        if (text.contains("speed")) {
            String time = null;
            String timePattern = "time=([\\d\\w:]+)";
            Matcher matcher = Pattern.compile(timePattern).matcher(text);

            matcher.find();
            time = matcher.group(1); // this will be in format 00:00:05

            String[] timeArray = time.split(":");
            // elapsed seconds as a percentage of the video length; a clip shorter than a second
            // counts as one second
            return (TimeUnit.HOURS.toSeconds(Long.parseLong(timeArray[0])) +
                    TimeUnit.MINUTES.toSeconds(Long.parseLong(timeArray[1])) + Long.parseLong(timeArray[2]))
                    * 100 / Math.max(videoLengthInSec, 1);
        }
        return 0;
    }
    /**
     * Toggle between play and pause with fade in and fade out animation
     */
    public void playPauseAudio() {
        // Starting again also restarts updateCurrentDuration, because its runnable stops
        // rescheduling itself once the video is not playing.
        if (isVideoPlaying) {
            videoStopPosition = videoView.getCurrentPosition();
            //If playing, then pause video
            videoView.pause();
            //Visible play button image
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f);
            fadeIn.setDuration(400);
            fadeIn.setFillAfter(true);
            playPauseImage.startAnimation(fadeIn);
            isVideoPlaying = false;
            isVideoPaused = true;
        } else {
            videoView.start();
            //Visible pause button image
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f);
            fadeOut.setDuration(2000);
            fadeOut.setFillAfter(true);
            playPauseImage.startAnimation(fadeOut);
            isVideoPlaying = true;
            isVideoPaused = false;
            //Update current time of video with seekbar
            updateCurrentDuration();
        }
    }
    /**
     * Pause video
     */
    public void pauseVideo() {
        // Does nothing when already paused, so videoStopPosition keeps its earlier value.
        if (isVideoPlaying) {
            videoStopPosition = videoView.getCurrentPosition();
            videoView.pause();
            //Visible play button image
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f);
            fadeIn.setDuration(400);
            fadeIn.setFillAfter(true);
            playPauseImage.startAnimation(fadeIn);
            isVideoPlaying = false;
            isVideoPaused = true;
        }
    }
    /**
     * Update current time with seekbar.
     */
    public void updateCurrentDuration() {
        Runnable updater = new Runnable() {
            @Override
            public void run() {
                // Reschedules only while playing, so every start of playback must call this method
                // again.
                if (videoView.isPlaying()) {
                    startTime.setText(getCurrentDuration(videoView.getCurrentPosition()));
                    handler.postDelayed(this, 1000);
                    // Progress is in whole seconds, matching the seek bar maximum set from
                    // videoLengthInSec.
                    playSeekBar.setProgress(videoView.getCurrentPosition() / 1000);
                }
            }
        };
        handler.postDelayed(updater, 0);
    }
    /**
     * Convert from milliseconds to minutes, hours and seconds.
     */
    public String getCurrentDuration(long duration) {
        // Example: 3725000 ms is 3725 s, so hours 1, minutes (3725 - 3600) / 60 = 2 and seconds 5,
        // giving "01:02:05".
        long seconds = duration / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds - (hours * 3600)) / 60;
        seconds = seconds - ((hours * 3600) + (minutes * 60));

        String hourText = "";
        // The hour field is left out under one hour, so 65000 ms gives "01:05"; minutes and
        // seconds are always two digits.
        if (hours < 1) {
            hourText = "";
        } else if (hours > 9) {
            hourText = Long.toString(hours) + ":";
        } else if (hours <= 9) {
            hourText = "0" + Long.toString(hours) + ":";
        }

        String minuteText = "";
        if (minutes < 1) {
            minuteText = "00" + ":";
        } else if (minutes > 9) {
            minuteText = Long.toString(minutes) + ":";
        } else if (minutes <= 9) {
            minuteText = "0" + Long.toString(minutes) + ":";
        }

        String secondText = "";
        if (seconds < 1) {
            secondText = "00";
        } else if (seconds > 9) {
            secondText = Long.toString(seconds);
        } else if (seconds <= 9) {
            secondText = "0" + Long.toString(seconds);
        }
        return hourText + minuteText + secondText;
    }
    /**
     * Getting video Length
     */
    private void getVideoLength() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // The duration metadata is a millisecond string; "65432" becomes 65 seconds, with the
            // remainder cut off.
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoLengthInSec = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
        } finally { try { retriever.release(); } catch (IOException e) { } }
    }
}
