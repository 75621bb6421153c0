/*
 * Shows a video passed in through Intent extras, lets the user pick one of seven speeds on a range
 * bar, and uses ffmpeg to write a copy at that speed with no audio. onCreate reads the extras and
 * wires the views. onResume loads or reloads the VideoView depending on loadedVideoPath, then
 * resets the seek bar and the range pins. The button calls gettingReady, which builds the output
 * path and the setpts filter and settles name clashes by dialog or by numbered suffix. ConvertNow
 * then runs ffmpeg behind a progress dialog that getProgress keeps up to date. The fields are the
 * shared state that the lifecycle callbacks and the ffmpeg callbacks both read.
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.appyvet.materialrangebar.IRangeBarFormatter;
import com.appyvet.materialrangebar.RangeBar;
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

public class VideoSpeed extends AppCompatActivity {

    /**
     * videoPath, videoName and videoDuration come from the Intent extras. outputVideoName and
     * outputVideoPath are rebuilt on every gettingReady call, and the ffmpeg callbacks read them
     * to delete or scan the output file.
     */
    String videoPath, videoDuration, videoName, outputVideoPath, outputVideoName;
    /**
     * Stays null until the first onResume. After that it holds the path loaded into the VideoView,
     * and onResume compares it with videoPath to choose first load, resume or reload.
     */
    String loadedVideoPath = null;
    /**
     * isDialogOpen decides whether a name clash asks the user (true) or is renamed silently
     * (false). isInFront is false after MINIMIZE so that onResume shows the progress dialog again.
     * isVideoSelected gates the range bar listener and formatter.
     */
    Boolean isVideoSelected = false, isDialogOpen, isInFront = true;
    RelativeLayout descriptionLayout;
    VideoView videoView;
    ImageView playPauseImage;
    TextView description, startTime, endTime, cutStartTime, cutEndTime;
    SeekBar playSeekBar;
    RangeBar rangeBar;
    Button cutButton;
    Handler handler;
    /**
     * Whole seconds from the file metadata, truncated. It is the seek bar maximum and the divisor
     * that turns encoded time into a percentage in getProgress.
     */
    int videoLengthInSec;
    boolean isVideoPlaying = false;
    boolean isVideoPaused = false;
    /**
     * Playback position in milliseconds, saved on pause or onPause and used by onResume to seek
     * back.
     */
    int videoStopPosition = 0;
    ProgressDialog progressDialog;
    /**
     * renameIncrement is the last numeric suffix tried. selectedSpeed is the right pin index, 0 to
     * 6, into the speed list; it holds 1 until the range bar reports a change.
     */
    int renameIncrement = 2, selectedSpeed = 1;
    /**
     * The ffmpeg video filter built by gettingReady. getProgress parses the number after "/" as a
     * multiplier.
     */
    String videoSpeed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_speed);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //This enables displays as a 'Back button' on a toolbar, you need to add 'onOptionsItemSelected()' also
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extras are read only here, but onResume uses them on every resume. gettingReady
        // calls string methods on videoPath and videoName.
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("videoPath");
        videoName = intent.getStringExtra("videoName");
        videoDuration = intent.getStringExtra("videoDuration");

        videoView = findViewById(R.id.videoView);
        playPauseImage = findViewById(R.id.playPauseImage);
        descriptionLayout = findViewById(R.id.descriptionLayout);
        description = findViewById(R.id.description);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        playSeekBar = findViewById(R.id.playSeekBar);
        rangeBar = findViewById(R.id.rangeBar);
        cutStartTime = findViewById(R.id.cutStartTime);
        cutEndTime = findViewById(R.id.cutEndTime);
        cutButton = findViewById(R.id.cutButton);
        description.setSelected(true);
        description.setSingleLine(true);

        // Created in onCreate and kept in a field so that updateCurrentDuration can post its
        // once-a-second ticks.
        handler = new Handler();

        //loading ffmpeg
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            // All four callbacks are empty. Only FFmpegNotSupportedException reaches the user, as
            // a toast.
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
            Toast.makeText(this,"Your device is not supported",Toast.LENGTH_LONG).show();
        }


//--------------------------------------------------------rangebar------------------------------------------------
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Only the right pin index matters; the left pin is ignored. The comparison skips
                // events that leave the index unchanged.
                if (isVideoSelected && (selectedSpeed != rightPinIndex)) {
                    selectedSpeed = rightPinIndex;
                    cutStartTime.setText("Low");
                    cutEndTime.setText("High");
                }
            }
        });
        rangeBar.setFormatter(new IRangeBarFormatter() {
            @Override
            public String format(String value) {
                // The label comes from selectedSpeed, not from the value argument. Before
                // isVideoSelected is true, or for an index outside 0 to 6, it is "1x". For
                // example, index 3 gives "1.0x".
                if (isVideoSelected) {
                    if (selectedSpeed==0) {
                        return "0.5x";
                    } else if (selectedSpeed==1) {
                        return "0.7x";
                    } else if (selectedSpeed==2) {
                        return "0.9x";
                    } else if (selectedSpeed==3) {
                        return "1.0x";
                    } else if (selectedSpeed==4) {
                        return "2.0x";
                    } else if (selectedSpeed==5) {
                        return "3.0x";
                    } else if (selectedSpeed==6) {
                        return "4.0x";
                    }
                }
                return "1x";
            }
        });
        //----------------------------------------------rangebar end---------------------------------------------

        //----------------------------------------------cut button---------------------------------------------
        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Index 3 is 1.0x, which would only copy the video at its own speed, so it is
                    // refused with a toast.
                    if (selectedSpeed != 3) {
                        // Pauses the preview before any dialog or conversion starts. pauseVideo
                        // does nothing if playback is already paused.
                        pauseVideo();
                        // The first attempt uses no suffix; gettingReady adds "-N" only if the
                        // name is taken. Each new conversion asks again on a name clash.
                        isDialogOpen = true;
                        renameIncrement = 2;
                        gettingReady("");



                    } else {
                        Toast.makeText(VideoSpeed.this, "Video already in normal speed", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Shows the message of anything gettingReady throws before ffmpeg starts, such
                    // as the substring failure on a path with no dot.
                    Toast.makeText(VideoSpeed.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        //----------------------------------------------cut button end---------------------------------------------
    }


//--------------------------------------------menu----------------------------------------------------
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only a MenuBuilder can be told to show icons in the overflow menu. This uses a
        // restricted support library API, hence the suppression.
        if(menu instanceof MenuBuilder){
            MenuBuilder m = (MenuBuilder) menu;
            //noinspection RestrictedApi
            m.setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.video_output, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item is the up arrow enabled in onCreate, and it behaves like the back key.
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }

        if (id == R.id.action_output) {
            // The "activityAddress" extra names this screen as the caller of the output list.
            Intent intent = new Intent(this, VideoOutputActivity.class);
            intent.putExtra("activityAddress", "VideoSpeed");
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_ratting) {
            new AlertDialog.Builder(VideoSpeed.this)
                    .setTitle("Video Studio")
                    .setMessage("If you enjoy using Video Studio? Please take a moment to rate it.\nThanks for your support!")
                    .setPositiveButton( "RATE NOW", new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog, int id) {
                            ratting();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("NO, THANKS", new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
            return true;
        }
        if (id == R.id.action_share) {
            Intent objIntent = new Intent(android.content.Intent.ACTION_SEND);
            objIntent.setType("text/plain");
            // The shared text is built from the app's own package name, so it needs no hard-coded
            // id.
            final String body = "Hey, download Video Studio for android: http://play.google.com/store/apps/details?id=" + getPackageName();
            objIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Video Studio");
            objIntent.putExtra(android.content.Intent.EXTRA_TEXT,body);
            startActivity(Intent.createChooser(objIntent, "Share via"));
            return true;
        }
        if (id == R.id.action_more) {
            // Tries the store app's market scheme first. If no app handles it, the
            // ActivityNotFoundException falls back to the store's web page.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleStudio")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio")));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the same fallback as the "more" item: the market scheme first, then the web page, both
     * keyed by the package name.
     */
    public void ratting(){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
//-------------------------------------------menu finished--------------------------------------------------





//-----------------------------------------------for video view controller-------------------------------------
    @Override
    public void onPause() {
        super.onPause();
        // Saves the position in milliseconds so that onResume can seek back after the activity
        // returns.
        if (videoView != null){
            videoStopPosition = videoView.getCurrentPosition();
        }
    }
//--------------------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        // These are reset on every resume. Range bar events count from the first resume onward,
        // and the next name clash asks the user again.
        isVideoSelected = true;
        isDialogOpen = true;
        description.setText(videoName);
        endTime.setText(videoDuration);

        // Reads the length again from videoPath on each resume, before it is used as the seek bar
        // maximum.
        getVideoLength();
        // Sets the icon: when the video is playing, the pause icon fades out over 2 s; when
        // paused, the play icon fades in over 0.4 s. On the first show, playback is about to
        // start, so it uses the pause icon.
        if (loadedVideoPath != null) {
            if (isVideoPlaying) {
                playPauseImage.setImageResource(R.drawable.pause_image);
                AlphaAnimation animation = new AlphaAnimation(1f, 0);
                animation.setDuration(2000);
                animation.setFillAfter(true);
                playPauseImage.startAnimation(animation);
            } else {
                playPauseImage.setImageResource(R.drawable.play_image);
                AlphaAnimation animation = new AlphaAnimation(0, 1f);
                animation.setDuration(400);
                animation.setFillAfter(true);
                playPauseImage.startAnimation(animation);
            }
        } else {
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation animation = new AlphaAnimation(1f, 0);
            animation.setDuration(2000);
            animation.setFillAfter(true);
            playPauseImage.startAnimation(animation);
        }


        // There are three cases: the first show after onCreate, a return to the same video, or a
        // new videoPath. loadedVideoPath holds the path currently loaded in the VideoView.
        if (loadedVideoPath == null) {
            loadedVideoPath = videoPath;
            try {
                // Playback starts in onPrepared, once the media is ready, and that callback also
                // starts the tick loop.
                if (!videoView.isPlaying()) {
                    videoView.setVideoPath(videoPath);
                    videoView.requestFocus();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            videoView.start();
                            updateCurrentDuration();
                        }
                    });
                    isVideoPlaying = true;
                    // The seek bar works in whole seconds, matching the multiply-by-1000 in its
                    // listener.
                    playSeekBar.setMax(videoLengthInSec);
                    // Seven ticks, 0 to 6, match the seven speeds. Pins at 0 and 3 put the right
                    // pin on 1.0x.
                    rangeBar.setTickEnd(6);
                    rangeBar.setTickStart(0);
                    rangeBar.setRangePinsByValue(0, 3);
                }
            } catch (Exception e) {
                Toast.makeText(this, "Error in play video", Toast.LENGTH_SHORT).show();
            }

        } else if (loadedVideoPath.equals(videoPath)) {
            try {
                if (!videoView.isPlaying()) {
                    // Returning from a lifecycle pause while marked as playing seeks back to the
                    // position saved in onPause.
                    if (isVideoPlaying) {
                        videoView.seekTo(videoStopPosition);
                        isVideoPlaying = true;
                    }
                    // After a user pause, the path is reloaded. On prepare it seeks to the saved
                    // spot and stays paused, so the frame shows. updateCurrentDuration then posts
                    // no further ticks because the video is not playing.
                    if (isVideoPaused) {
                        videoView.setVideoPath(videoPath);
                        videoView.requestFocus();
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                videoView.seekTo(videoStopPosition);
                                videoView.pause();
                                isVideoPlaying = false;
                                updateCurrentDuration();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Toast.makeText(this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                // A different videoPath replaces the old playback, restarts from 0 and returns the
                // range bar to 1.0x.
                videoView.stopPlayback();
                loadedVideoPath = videoPath;
                videoView.setVideoPath(videoPath);
                videoView.requestFocus();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        videoView.start();
                        videoView.seekTo(0);
                        updateCurrentDuration();
                    }
                });
                isVideoPlaying = true;
                //reset-range-bar
                rangeBar.setEnabled(false);
                rangeBar.setEnabled(true);
                playSeekBar.setMax(videoLengthInSec);
                rangeBar.setTickEnd(6);
                rangeBar.setTickStart(0);
                rangeBar.setRangePinsByValue(0, 3);
            } catch (Exception e) {
                Toast.makeText(this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        }
//----------------------------------play video finished----------------------------------------------------

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reacts only to drags by the user. Seconds become milliseconds, so progress 12
                // seeks to 12000 and shows "00:12".
                if (videoView != null && fromUser){
                    videoView.seekTo(progress*1000);
                    startTime.setText(getCurrentDuration(progress*1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // Set on every resume, so each call replaces the previous listener.
        playPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseVideo();
            }
        });

        // After MINIMIZE, the dialog of the running conversion is shown again. If the run has
        // already ended, onFinish has set isInFront back to true, so nothing is shown.
        if (!isInFront){
            progressDialog.show();
            isInFront = true;
        }
    }


    /**
     * Builds the output path from videoName plus the suffix newName, then runs ffmpeg or asks what
     * to do if the file exists. On the first rename the suffix is "-2". If that name is also
     * taken, the dialog is off and renameIncrement keeps counting up: "-3", "-4", and so on.
     * The cut button resets both before each new conversion.
     */
    public void gettingReady(String newName){
        //---------------create video name and path-----------------------
        outputVideoName = videoName;
        // Strips the extension only when a dot comes after the first character. "a.b.mp4" becomes
        // "a.b", while ".clip" stays whole.
        if (videoName.indexOf(".")>0) {
            outputVideoName = videoName.substring(0, videoName.lastIndexOf("."));
        }
        // The suffix replaces the one from any earlier attempt, because outputVideoName is rebuilt
        // from videoName on each call.
        outputVideoName = outputVideoName + newName;
        String videoType;
        // The extension is taken from videoPath and includes the dot. A path with no dot makes
        // substring(-1) throw, and the cut button's catch shows that.
        videoType = videoPath.substring(videoPath.lastIndexOf("."));
        // Example: videoName "clip.mp4", suffix "-2" and a path ending ".mp4" give ".../Video
        // Studio/Speed Videos/clip-2.mp4".
        outputVideoPath = Environment.getExternalStorageDirectory() + "/Video Studio/Speed Videos/" + outputVideoName + videoType;
        //----------------------------------------------------------------

        // Each timestamp is divided by the speed of the pin's label, so "0.5x" plays twice as long.
        if (selectedSpeed == 0) {
            videoSpeed = "setpts=PTS/0.5";
        } else if (selectedSpeed == 1) {
            videoSpeed = "setpts=PTS/0.7";
        } else if (selectedSpeed == 2) {
            videoSpeed = "setpts=PTS/0.9";
        } else if (selectedSpeed == 3) {
            videoSpeed = "setpts=PTS/1.0";
        } else if (selectedSpeed == 4) {
            videoSpeed = "setpts=PTS/2.0";
        } else if (selectedSpeed == 5) {
            videoSpeed = "setpts=PTS/3.0";
        } else if (selectedSpeed == 6) {
            videoSpeed = "setpts=PTS/4.0";
        }

        // "-an" drops the audio, "-filter:v" applies setpts to the video, and the output path
        // comes last.
        String[] complexCommand = {"-i", videoPath, "-filter:v", videoSpeed, "-an", outputVideoPath};
        File file = new File(outputVideoPath);
        // When there is no clash, the conversion starts at once with no dialog.
        if (!file.exists()){
            ConvertNow(complexCommand);
        } else if (isDialogOpen) {
            new AlertDialog.Builder(VideoSpeed.this)
                    .setTitle("Already done")
                    .setMessage("Choose action to perform?")
                    .setPositiveButton( "RENAME", new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            isDialogOpen = false;
                            // Turning isDialogOpen off before recursing makes any further clash
                            // take the silent numbered branch.
                            gettingReady("-2");
                        }
                    })
                    .setNeutralButton("OVERWRITE", new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // OVERWRITE removes the existing file, then rebuilds the same command
                            // from the fields and converts to the same path.
                            File file = new File(outputVideoPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            String[] complexCommand = {"-i", videoPath, "-filter:v", videoSpeed, "-an", outputVideoPath};
                            ConvertNow(complexCommand);
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
        } else{
            // Example: clip.mp4 and clip-2.mp4 both exist, so renameIncrement goes from 2 to 3 and
            // the next try is "clip-3.mp4". This repeats until a free name turns up.
            renameIncrement = renameIncrement + 1;
            newName = "-" + renameIncrement;
            gettingReady(newName);
        }

    }



    public void ConvertNow(final String[] complexCommand){
        // execute returns at once. The handler's callbacks then report the start, each output
        // line, the result and the end.
        final FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.execute(complexCommand, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    // A new dialog is made for each run and kept in the field, so that onResume
                    // and the already-running branch can show it again. Its maximum of 100 matches
                    // the percentage from getProgress.
                    progressDialog = new ProgressDialog(VideoSpeed.this);
                    progressDialog.setMax(100);
                    progressDialog.setTitle("Speeding Video");
                    progressDialog.setMessage(videoName);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // CANCEL stops ffmpeg, removes the partial output and closes the
                            // dialog.
                            ffmpeg.killRunningProcesses();
                            File file = new File(outputVideoPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            progressDialog.dismiss();
                        }
                    });
                    progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "MINIMIZE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // MINIMIZE opens the home screen and clears isInFront, so the dialog
                            // comes back when this activity resumes.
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
                public void onProgress(String message) {
                    try {
                        // Runs once per ffmpeg output line. Lines without a time give 0, and the
                        // long result is cast to int for the dialog.
                        int progress = (int) getProgress(message);
                        progressDialog.setProgress(progress);
                    } catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(VideoSpeed.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String message) {
                    // Removes any partial output, so a failed run leaves no file under the output
                    // name.
                    File file = new File(outputVideoPath);
                    if (file.exists()) {
                        file.delete();
                    }

                    Toast.makeText(VideoSpeed.this, "Speeding failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String message) {
                    Toast.makeText(VideoSpeed.this, "Video successfully done",Toast.LENGTH_LONG).show();
                    // Asks the media scanner to index the new file so that other apps can list it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(outputVideoPath))));
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure. It marks the activity as in front and closes
                    // the progress dialog.
                    isInFront = true;
                    progressDialog.dismiss();

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(this, "Video speeding already running", Toast.LENGTH_SHORT).show();
            // This reshows the dialog from the run already in progress, if this activity started
            // one; a run from another screen has no dialog here.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    private long getProgress(String message){
        // Only ffmpeg status lines that contain "speed" carry a time; every other line counts as 0
        // percent.
        if (message.contains("speed")) {
            Pattern durationRegex = Pattern.compile("time=([\\d\\w:]+)");
            Matcher durationMatcher = durationRegex.matcher(message);
            durationMatcher.find();
            String time = durationMatcher.group(1);
            // Expects three fields, hours:minutes:seconds, as ffmpeg prints them.
            String[] token = time.split(":");
            // The regex stops at the first character outside digits, letters and ':', so
            // "time=00:01:05.23" yields "00:01:05", which is 65 s. That is output time, so it is
            // multiplied by the speed after "PTS/" to give input time: at 0.5x and with
            // videoLengthInSec 65 that gives 65*0.5*100/65 = 50 percent. A clip shorter than one
            // second counts as one second.
            return (long) ((TimeUnit.HOURS.toSeconds(Long.parseLong(token[0])) + TimeUnit.MINUTES.toSeconds(Long.parseLong(token[1])) + Long.parseLong(token[2]))*100*Double.parseDouble(videoSpeed.substring(videoSpeed.indexOf("/") + 1)))/Math.max(videoLengthInSec, 1);
        }
        return 0;
    }




    /**
     * Toggles playback. Pausing saves the position for onResume. Starting calls
     * updateCurrentDuration again, because the tick loop stops itself once the video is no longer
     * playing.
     */
    public void playPauseVideo() {
        if (isVideoPlaying) {
            videoStopPosition = videoView.getCurrentPosition();
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation animation = new AlphaAnimation(0, 1f);
            animation.setDuration(400);
            animation.setFillAfter(true);
            playPauseImage.startAnimation(animation);
            isVideoPlaying = false;
            isVideoPaused = true;
        } else {
            videoView.start();
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation animation = new AlphaAnimation(1f, 0);
            animation.setDuration(2000);
            animation.setFillAfter(true);
            playPauseImage.startAnimation(animation);
            isVideoPlaying = true;
            isVideoPaused = false;
            updateCurrentDuration();
        }

    }



    /**
     * Like the pause branch of playPauseVideo, but it never starts playback, so the cut button can
     * call it without risk of resuming.
     */
    public void pauseVideo() {
        if (isVideoPlaying) {
            videoStopPosition = videoView.getCurrentPosition();
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation animation = new AlphaAnimation(0, 1f);
            animation.setDuration(400);
            animation.setFillAfter(true);
            playPauseImage.startAnimation(animation);
            isVideoPlaying = false;
            isVideoPaused = true;
        }
    }




    //----------------------------------------updateCurrentDuration-------------------------------------
    public void updateCurrentDuration() {
        // The runnable posts itself again every 1000 ms while the video plays, updating the time
        // text and the seek bar in seconds. Once playback stops, it stops posting.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (videoView.isPlaying()){
                    startTime.setText( getCurrentDuration(videoView.getCurrentPosition()));
                    handler.postDelayed(this, 1000);
                    playSeekBar.setProgress(videoView.getCurrentPosition()/1000);
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }
    public String getCurrentDuration(long time){
        // Milliseconds become H:MM:SS, with the hours left out when zero. For example, 3725000 ms
        // is 3725 s, which is 1 h 2 min 5 s and gives "01:02:05"; 65000 ms gives "01:05".
        long currentDuration = time / 1000;
        String hourString = "";
        String minuteString = "";
        String secondString = "";

        //calculating variables
        long hours = currentDuration / 3600;//Setting hours
        long hoursConverted = 3600 * hours;
        long minutes = (currentDuration - hoursConverted) / 60;//Setting minutes
        long seconds = currentDuration - (hoursConverted + 60 * minutes);//Setting seconds

        // Create time from your elements:
        if (hours < 1) {
            hourString = "";
        } else if (hours > 9) {
            hourString = Long.toString(hours) + ":";
        } else {
            hourString = "0" + Long.toString(hours) + ":";
        }

        if (minutes < 1) {
            minuteString = "00:";
        } else if (minutes > 9) {
            minuteString = Long.toString(minutes) + ":";
        } else {
            minuteString = "0" + Long.toString(minutes) + ":";
        }

        if (seconds < 1) {
            secondString = "00";
        } else if (seconds > 9) {
            secondString = Long.toString(seconds);
        } else {
            secondString = "0" + Long.toString(seconds);
        }

        return hourString + minuteString + secondString;
    }
//----------------------------------------updateCurrentDuration finished-------------------------------------



    private void getVideoLength(){
        // The metadata duration is in milliseconds and is truncated to seconds, so 65900 becomes
        // 65. The retriever is released in finally, and release is wrapped because it can declare
        // IOException.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoLengthInSec = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
        } finally { try { retriever.release(); } catch (IOException e) { } }
    }



}
