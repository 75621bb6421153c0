/*
 * An Android screen that plays the video named in its launch intent and lets the user pick a range
 * of whole seconds on a range bar, then cuts that range into a fixed folder on external storage
 * with an FFmpeg stream copy. onResume loads or restores playback, sets the seek bar and range
 * ticks from the video's length in seconds, and starts a handler loop that updates the time label
 * once a second while playing. The cut button pauses playback and calls gettingReady, which turns
 * leftRangeBar and rightRangeBar into FFmpeg arguments and settles name clashes by dialog or
 * counter. ConvertNow then runs the command and feeds a progress dialog by parsing FFmpeg's output
 * lines. The range thumbs, the rename flag and counter, isInFront and progressDialog are shared
 * between these steps.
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

public class VideoCutter extends AppCompatActivity{

    /**
     * Views are looked up once in onCreate; every later method assumes these are set.
     */
    TextView description, startTime, endTime, cutStartTime, cutEndTime;
    ImageView playPauseImage;
    RelativeLayout descriptionLayout;
    Button cutButton;
    RangeBar rangeBar;
    VideoView videoView;
    SeekBar playSeekBar;
    /**
     * videoCutStartTime and videoCutLength hold whole seconds as decimal strings, ready to pass to
     * FFmpeg's -ss and -t.
     */
    String videoPath, videoName, videoDuration, videoCutStartTime, videoCutLength, outputVideoPath, outputVideoName;
    String loadedVideoPath = null;
    Handler handler;
    /**
     * isVideoSelected gates the range listener and pin formatter until onResume sets it;
     * isDialogOpen decides whether a name clash asks the user; isInFront is false only while the
     * cut dialog was minimized.
     */
    Boolean isVideoSelected = false, isDialogOpen, isInFront = true;
    ProgressDialog progressDialog;
    boolean isVideoPlaying = false, isVideoPaused = false;
    /**
     * videoStopPosition is in milliseconds; videoLengthInSec is truncated to whole seconds.
     * leftRangeBar and rightRangeBar are tick indices equal to seconds, kept so the range listener
     * can tell which thumb moved. renameIncrement is the last number used as a file name suffix.
     */
    int videoStopPosition = 0, videoLengthInSec, renameIncrement = 2, leftRangeBar = 1, rightRangeBar = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cutter);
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
        rangeBar = findViewById(R.id.rangeBar);
        cutStartTime = findViewById(R.id.cutStartTime);
        cutEndTime = findViewById(R.id.cutEndTime);
        cutButton = findViewById(R.id.cutButton);

        description.setSelected(true);
        description.setSingleLine(true);

        handler = new Handler();

        // The binary is loaded once here, before any cut can run; the callbacks do nothing, so
        // only the unsupported-device case shows anything to the user.
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler(){
                @Override
                public void onStart() {}
                @Override
                public void onFailure() {}
                @Override
                public void onSuccess() {}
                @Override
                public void onFinish() {}
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(VideoCutter.this, "Your device is not supported", Toast.LENGTH_LONG).show();
        }

        // Each change is compared with the last known thumb values, and only a thumb that moved
        // drives the seek bar, the video position and its cut label. Ticks are seconds, so they
        // are multiplied by 1000 for milliseconds: moving the right thumb from 10 to 12 seeks to
        // 12000 ms and shows "00:12". If both thumbs moved at once, the left one is handled last,
        // so the video ends up at the left position.
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener(){
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int left, int right, String leftPinValue, String rightPinValue) {
                if (isVideoSelected){
                    if (rightRangeBar!=right){
                        playSeekBar.setProgress(right);
                        videoView.seekTo(right*1000);
                        startTime.setText(getCurrentDuration(right*1000));
                        cutEndTime.setText(getCurrentDuration(right*1000));
                        rightRangeBar=right;
                    }
                    if (leftRangeBar!=left){
                        playSeekBar.setProgress(left);
                        videoView.seekTo(left*1000);
                        startTime.setText(getCurrentDuration(left*1000));
                        cutStartTime.setText(getCurrentDuration(left*1000));
                        leftRangeBar=left;
                    }
                }
            }
        });

        // The pin label ignores the tick value and shows the current playback position instead,
        // falling back to "00:00" before a video is set.
        rangeBar.setFormatter(new IRangeBarFormatter(){
            @Override
            public String format(String value) {
                if (isVideoSelected){
                    return getCurrentDuration(videoView.getCurrentPosition());
                } else {
                    return "00:00";
                }
            }
        });

        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Blocks a cut that keeps the whole clip: left thumb at tick 0 and right thumb
                    // on the last whole-second tick. Any exception thrown while preparing the cut
                    // is shown as a toast. Each new cut asks again on a name clash.
                    if (leftRangeBar==0 && rightRangeBar==videoView.getDuration()/1000){
                        Toast.makeText(VideoCutter.this, "The selected range cannot be the entire video",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Pausing first keeps the video still behind the dialogs; the empty suffix
                        // tries the plain file name first.
                        pauseVideo();
                        isDialogOpen = true;
                        renameIncrement = 2;
                        gettingReady("");
                    }
                } catch (Exception e){
                    Toast.makeText(VideoCutter.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // Forces icons to show in the overflow menu; MenuBuilder is a restricted support-library
        // class, hence the lint suppression.
        if (menu instanceof MenuBuilder) { MenuBuilder m = (MenuBuilder) menu; m.setOptionalIconsVisible(true); }
        getMenuInflater().inflate(R.menu.video_output, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_output) {
            Intent i = new Intent(VideoCutter.this, VideoOutputActivity.class);
            // The extra tells the output screen which screen opened it.
            i.putExtra("activityAddress", "VideoCutter");
            startActivity(i);
            return true;
        }

        if (id == R.id.action_ratting) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Video Studio");
            alert.setMessage("If you enjoy using Video Studio? Please take a moment to rate it.\n" +
                    "Thanks for your support!");
            alert.setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onClick(DialogInterface dialog, int whichButton) {
                    ratting();
                    dialog.cancel();
                }
            });
            alert.setNegativeButton("NO, THANKS", new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alert.show();
            return true;
        }

        if (id == R.id.action_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            String shareBody = "Hey, download Video Studio for android: http://play.google.com/store/apps/details?id="
                    + getPackageName();
            share.putExtra(Intent.EXTRA_SUBJECT, "Video Studio");
            share.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(share, "Share via"));
            return true;
        }

        if (id == R.id.action_more) {
            // The market: scheme needs a store app; without one the same search opens as a web
            // page.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExamplePublisher")));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens this app's store page, falling back to the web page when no app handles the market:
     * scheme.
     */
    public void ratting(){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details"
                    +"?id=" + getPackageName())));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView!=null){
            // Saved in milliseconds so onResume can seek back to the same frame.
            videoStopPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume is also the first display after onCreate, so the flags and labels are set here
        // rather than there.
        isVideoSelected = true;
        isDialogOpen = true;

        description.setText(videoName);
        endTime.setText(videoDuration);
        // Must run before the loading branches below, which size the seek bar and range ticks from
        // videoLengthInSec.
        getVideoLength();
        // Play or pause animation
        if (loadedVideoPath!=null){
            if (isVideoPlaying){
                playPauseImage.setImageResource(R.drawable.pause_image);
                AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                fadeOutAnimation.setDuration(2000);
                fadeOutAnimation.setFillAfter(true);
                playPauseImage.startAnimation(fadeOutAnimation);
            } else {
                playPauseImage.setImageResource(R.drawable.play_image);
                AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                fadeInAnimation.setDuration(400);
                fadeInAnimation.setFillAfter(true);
                playPauseImage.startAnimation(fadeInAnimation);
            }
        } else {
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(2000);
            fadeOutAnimation.setFillAfter(true);
            playPauseImage.startAnimation(fadeOutAnimation);
        }
        // Video view
        if (loadedVideoPath==null) {
            loadedVideoPath = videoPath;
            try {
                // Playback starts only in onPrepared, so isVideoPlaying turns true before the
                // video really plays.
                if (!videoView.isPlaying()) {
                    videoView.setVideoPath(videoPath);
                    videoView.requestFocus();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer){
                            videoView.start();
                            updateCurrentDuration();
                        }
                    });
                    isVideoPlaying = true;
                    playSeekBar.setMax(videoLengthInSec);
                    rangeBar.setTickEnd(videoLengthInSec);
                    rangeBar.setTickStart(0);
                }
            } catch (Exception e) {
                Toast.makeText(VideoCutter.this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        } else if (loadedVideoPath.equals(videoPath)) {
            try {
                if (!videoView.isPlaying()) {
                    // Returning while it was playing only seeks back to the saved position; there
                    // is no start call in this branch.
                    if (isVideoPlaying){
                        videoView.seekTo(videoStopPosition);
                        isVideoPlaying = true;
                    }
                    // A paused video is reloaded and, once prepared, seeked and paused again, so
                    // the stopped frame shows instead of a blank view.
                    if (isVideoPaused){
                        videoView.setVideoPath(videoPath);
                        videoView.requestFocus();
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer){
                                videoView.seekTo(videoStopPosition);
                                videoView.pause();
                                isVideoPlaying = false;
                                updateCurrentDuration();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Toast.makeText(VideoCutter.this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                videoView.stopPlayback();
                loadedVideoPath = videoPath;
                videoView.setVideoPath(videoPath);
                videoView.requestFocus();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer){
                        videoView.start();
                        videoView.seekTo(0);
                        updateCurrentDuration();
                    }
                });
                isVideoPlaying = true;
                rangeBar.setEnabled(false);
                rangeBar.setEnabled(true);
                playSeekBar.setMax(videoLengthInSec);
                rangeBar.setTickEnd(videoLengthInSec);
                rangeBar.setTickStart(0);
            } catch (Exception e) {
                Toast.makeText(VideoCutter.this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        }

        // Registered on every resume, replacing the earlier listener. Only user drags seek the
        // video; setProgress calls from the timer and range bar pass fromUser false, so they don't
        // seek back.
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (videoView!=null && fromUser){
                    videoView.seekTo(progress*1000);
                    startTime.setText(getCurrentDuration(progress*1000));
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
                playPauseVideo();
            }
        });

        // After MINIMIZE sent the user home, returning puts the cut progress dialog back on
        // screen; progressDialog exists by then because MINIMIZE is only on that dialog.
        if (!isInFront){
            progressDialog.show();
            isInFront=true;
        }

    }

    /**
     * Builds the output path and FFmpeg arguments from the range thumbs, and calls itself with a
     * new suffix when the name is taken.
     */
    public void gettingReady(String rename){

        videoCutStartTime = String.valueOf(leftRangeBar);
        // The right tick's second is included: left 5 and right 10 give -ss 5 and -t 6.
        videoCutLength = String.valueOf((rightRangeBar+1)-leftRangeBar);
        outputVideoName = videoName;
        // Only a dot past the first character counts as an extension, so a name like ".mp4" is
        // kept whole.
        if (videoName.indexOf(".")>0){
            outputVideoName = videoName.substring(0, videoName.lastIndexOf("."));
        }
        outputVideoName = outputVideoName + rename;
        // The extension keeps its dot. A path with no dot makes substring(-1) throw; on the first
        // call that reaches the cut button's catch and shows as a toast.
        String extension = videoPath.substring(videoPath.lastIndexOf("."));
        // Example: a video "clip.mp4" with rename "-2" gives .../Video Studio/Cut
        // Videos/clip-2.mp4.
        outputVideoPath = Environment.getExternalStorageDirectory()+"/Video Studio/Cut Videos/"+outputVideoName+extension;

        // "-codec copy" copies the streams without re-encoding.
        final String[] cmd = new String[]{"-i", videoPath, "-ss", videoCutStartTime, "-t", videoCutLength,
                "-codec", "copy", outputVideoPath};
        File existingVideoFile = new File(outputVideoPath);
        if (existingVideoFile.exists() == false) {
            ConvertNow(cmd);
        } else {
            // Only the first name clash asks the user. After RENAME sets isDialogOpen to false,
            // later clashes silently bump the counter: clip-2 is tried, then clip-3, clip-4 and so
            // on. The cut button resets both for the next cut.
            if (isDialogOpen){
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Already cut");
                alert.setMessage("Choose action to perform?");
                alert.setPositiveButton("RENAME", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        isDialogOpen=false;
                        gettingReady("-2");
                    }
                });
                alert.setNeutralButton("OVERWRITE", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        // OVERWRITE removes the old file first and reuses the path and times this
                        // call already set in the fields.
                        File deleteVideoFile = new File(outputVideoPath);
                        deleteVideoFile.delete();
                        final String[] cmd = new String[]{"-i", videoPath, "-ss", videoCutStartTime, "-t", videoCutLength, "-codec", "copy", outputVideoPath};
                        ConvertNow(cmd);
                    }
                });
                alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.show();
            } else {
                // Each further clash recurses once more with the next number until a free name is
                // found.
                renameIncrement++;
                gettingReady("-"+renameIncrement);
            }
        }

    }

    public void ConvertNow(String[] cmd){
        // FFmpeg.getInstance gives the same shared object loaded in onCreate; execute runs the
        // command in the background and reports through the handler below.
        FFmpeg ffmpeg = FFmpeg.getInstance(VideoCutter.this);
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    // A new dialog is built for each run and stored in the field, so onResume and
                    // the already-running path can show it again.
                    progressDialog = new ProgressDialog(VideoCutter.this);
                    progressDialog.setMax(100);
                    progressDialog.setTitle("Cutting Video");
                    progressDialog.setMessage(videoName);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling stops the process and removes the partly written output
                            // so no broken file stays behind.
                            ffmpeg.killRunningProcesses();
                            File deleteVideoFile = new File(outputVideoPath);
                            if (deleteVideoFile.exists()){
                                deleteVideoFile.delete();
                            }
                            progressDialog.dismiss();
                        }
                    });
                    progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "MINIMIZE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog stays alive while the home screen opens; isInFront false
                            // makes onResume show it again on return.
                            isInFront = false;
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            startActivity(intent);
                        }
                    });
                    progressDialog.show();
                }
                @Override
                public void onProgress(String message) {
                    try {
                        // Output lines that contain "speed" but no usable time= part make
                        // getProgress throw; the error is shown as a toast and the bar keeps its
                        // last value.
                        int progress = (int) getProgress(message);
                        progressDialog.setProgress(progress);
                    } catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(VideoCutter.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(String s) {
                    // A failed run removes whatever partial file it wrote.
                    File deleteVideoFile = new File(outputVideoPath);
                    if (deleteVideoFile.exists()){
                        deleteVideoFile.delete();
                    }
                    Toast.makeText(VideoCutter.this, "Cutting failed", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(String s) {
                    Toast.makeText(VideoCutter.this, "Video successfully cut", Toast.LENGTH_LONG).show();
                }
                @Override
                public void onFinish() {
                    // Resetting isInFront stops a later resume from showing the finished dialog
                    // again. The broadcast asks the media scanner to index the new file so gallery
                    // apps can list it.
                    isInFront = true;
                    progressDialog.dismiss();
                    VideoCutter.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(outputVideoPath))));
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(this,"Video cutting already running", Toast.LENGTH_SHORT).show();
            // Shows the dialog left from the run that is still going, if this activity started
            // it; a run from another screen has no dialog here.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Converts an FFmpeg stats line to a percent of the cut length. The regex class has no dot, so
     * "time=00:00:03.50" captures "00:00:03" and the fraction is dropped. That is 3 s; with left 5
     * and right 10 the length is 6, so 3*100/6 = 50. Lines without "speed" give 0.
     */
    private long getProgress(String line){
        if (line.contains("speed")){
            Pattern p = Pattern.compile("time=([\\d\\w:]+)");
            Matcher m = p.matcher(line);
            m.find();
            String timeString = m.group(1);
            String[] timeParts = timeString.split(":");
            return ((TimeUnit.HOURS.toSeconds(Long.parseLong(timeParts[0])) + TimeUnit.MINUTES.toSeconds(Long.parseLong(timeParts[1])) + Long.parseLong(timeParts[2])) * 100 / ((rightRangeBar+1)-leftRangeBar));
        } else {
            return 0;
        }
    }

    /**
     * Toggles playback. Pausing saves the position and sets isVideoPaused so onResume reloads a
     * still frame; playing restarts the time loop, which stops by itself whenever the video is not
     * playing.
     */
    public void playPauseVideo(){
        if (isVideoPlaying){//Paused
            videoStopPosition = videoView.getCurrentPosition();
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(400);
            fadeInAnimation.setFillAfter(true);
            playPauseImage.startAnimation(fadeInAnimation);
            isVideoPlaying = false;
            isVideoPaused  = true;
        } else {//Played
            videoView.start();
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(2000);
            fadeOutAnimation.setFillAfter(true);
            playPauseImage.startAnimation(fadeOutAnimation);
            isVideoPlaying = true;
            isVideoPaused  = false;
            updateCurrentDuration();
        }
    }

    /**
     * The pausing half of playPauseVideo; it does nothing when the video is already paused.
     */
    public void pauseVideo(){
        if (isVideoPlaying){//Paused
            videoStopPosition = videoView.getCurrentPosition();
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(400);
            fadeInAnimation.setFillAfter(true);
            playPauseImage.startAnimation(fadeInAnimation);
            isVideoPlaying = false;
            isVideoPaused  = true;
        }
    }

    /**
     * The runnable reposts itself every 1000 ms only while the video plays, so each restart of
     * playback must call this again to resume the label and seek bar updates.
     */
    public void updateCurrentDuration(){
        Runnable timeRunnable = new Runnable(){
            public void run(){
                if (videoView.isPlaying()){
                    startTime.setText( getCurrentDuration(videoView.getCurrentPosition()) );
                    handler.postDelayed(this, 1000);
                    playSeekBar.setProgress(videoView.getCurrentPosition()/1000);
                }
            }
        };
        handler.postDelayed(timeRunnable,0);
    }

    /**
     * Formats milliseconds as MM:SS, or HH:MM:SS once there is at least one hour, padding each
     * part to two digits and dropping partial seconds. 65000 gives "01:05"; 3725000 is 3725 s,
     * which is 1 h, 2 min and 5 s, giving "01:02:05".
     */
    public String getCurrentDuration(long milliseconds){
        String finalDuration = "";
        String secondsString;
        long hours, minutes, seconds;

        seconds = (milliseconds/1000);
        hours = (seconds/3600);
        minutes = ((seconds-(hours*3600))/60);
        seconds = (seconds-((hours*3600)+(minutes*60)));

        if(hours<1){
            finalDuration = "";
        }else if(hours>9){
            finalDuration = Long.toString(hours)+":";
        }else{
            finalDuration = "0"+Long.toString(hours)+":";
        }

        if(minutes<1){
            finalDuration = finalDuration+"00:";
        }else if(minutes>9){
            finalDuration = finalDuration+Long.toString(minutes)+":";
        }else{
            finalDuration = finalDuration+"0"+Long.toString(minutes)+":";
        }

        if(seconds<1){
            secondsString = "00";
        }else if(seconds>9){
            secondsString = Long.toString(seconds);
        }else{
            secondsString = "0"+Long.toString(seconds);
        }

        finalDuration = finalDuration+secondsString;
        return finalDuration;
    }

    /**
     * Reads the duration metadata in milliseconds and truncates it to seconds, so 12800 ms gives
     * 12. A missing duration makes parseLong throw, and that exception reaches the caller; the
     * retriever is released either way.
     */
    private void getVideoLength(){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long videoDurationInMilli = Long.parseLong(durationStr);
            videoLengthInSec = (int) TimeUnit.MILLISECONDS.toSeconds(videoDurationInMilli);
        } finally { try { mmr.release(); } catch (IOException e) { } }
    }

}
