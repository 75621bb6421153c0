/*
 * Lets the user pick one split point in a video passed in through intent extras, then cuts the
 * file into two parts with an FFmpeg stream copy. onResume loads the video and measures its length
 * in whole seconds. The range bar's right pin sets startingTime, which also moves playback and the
 * time labels. The cut button pauses playback and calls gettingReady, which builds the two output
 * paths and either runs ConvertNow directly or resolves a name clash first. ConvertNow shows a
 * progress dialog fed by getProgress and deletes partial outputs on failure or cancel. Playback
 * state is kept in isVideoPlaying, isVideoPaused and videoStopPosition, which the pause methods
 * and onPause write and onResume reads.
 */
package com.obvofen.videostudio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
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
import android.view.Menu;
import android.view.MenuInflater;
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

public class VideoSplit extends AppCompatActivity {

    /**
     * Read from the intent in onCreate. videoDuration is only shown as text; every calculation
     * uses videoLengthInSec from getVideoLength instead.
     */
    String videoPath, videoName, videoDuration;
    VideoView videoView;
    ImageView playPauseImage;
    RelativeLayout descriptionLayout;
    TextView description, startTime, endTime, cutStartTime, cutEndTime;
    SeekBar playSeekBar;
    RangeBar rangeBar;
    Button cutButton;
    /**
     * The path currently set on the VideoView. onResume compares it with videoPath to choose
     * between a first load, a resume of the same video, or a reload of another one.
     */
    String loadedVideoPath = null;
    /**
     * isInFront goes false when MINIMIZE is pressed, so the next onResume shows the progress
     * dialog again. isDialogOpen decides whether a name clash asks the user; as a Boolean it stays
     * null until onResume or the cut button sets it.
     */
    Boolean isVideoSelected = false, isInFront = true, isDialogOpen;
    Handler handler;
    /**
     * Both flags are always set together, one true and one false, by playPauseVideo and
     * pauseVideo. onResume reads them to decide whether to seek back or to reload and hold the
     * video paused.
     */
    boolean isVideoPlaying = false, isVideoPaused = false;
    /**
     * Playback position in milliseconds, saved on pause and in onPause and restored by onResume.
     */
    int videoStopPosition = 0;
    /**
     * Video length truncated to whole seconds. It is the seek bar maximum, the range bar's last
     * tick and the divisor for the progress percentage.
     */
    int videoLengthInSec;
    /**
     * startingTime is the chosen split second and remainingTime the seconds after it.
     * renameIncrement is the last number used for an automatic rename suffix.
     */
    int renameIncrement = 2, startingTime = 1, remainingTime = 1;
    /**
     * videoCutTime is startingTime as text. The FFmpeg command uses it both as the first part's
     * duration and as the second part's start.
     */
    String outputVideoName, outputVideoPath, videoCutTime, outputVideo2Name, outputVideo2Path;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_split);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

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

        handler = new Handler();

        // The binary must load before execute can run a command. Only the unsupported-device
        // exception is reported; the handler callbacks are empty.
        FFmpeg ffmpeg = FFmpeg.getInstance(this);

        try {
            // to load binary files for FFmpeg
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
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
            Toast.makeText(this, "Your device is not supported", Toast.LENGTH_LONG).show();
        }

        // Only rightPinIndex is read, and it is treated as a count of seconds. Nothing happens
        // until onResume sets isVideoSelected.
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                if (isVideoSelected) {
                    // Skips all the seeking and relabelling when the pin is still on the same
                    // second as before.
                    if (startingTime != rightPinIndex) {
                        playSeekBar.setProgress(rightPinIndex);
                        videoView.seekTo(rightPinIndex * 1000);
                        startTime.setText(getCurrentDuration(rightPinIndex * 1000));
                        startingTime = rightPinIndex;
                        // Example: for a 95-second video with the pin at 30, startingTime is 30
                        // and remainingTime is 65, so the labels read "00:30" and "01:05".
                        remainingTime = videoLengthInSec - startingTime;
                        cutStartTime.setText(getCurrentDuration(rightPinIndex * 1000));
                        cutEndTime.setText(getCurrentDuration(remainingTime * 1000));
                    }
                }
            }
        });

        // Pin labels show the video's current playback position rather than the pin's own value.
        // They read "00:00" until a video is selected.
        rangeBar.setFormatter(new IRangeBarFormatter() {
            @Override
            public String format(String value) {
                if (isVideoSelected) {
                    return getCurrentDuration(videoView.getCurrentPosition());
                }
                else {
                    return "00:00";
                }
            }
        });

        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A split at second 0 or at the full length would leave one part empty, so
                    // both are rejected. Any exception from the split setup is shown as a toast.
                    // Each new split asks again on a name clash.
                    if ((startingTime == 0) || ((startingTime == videoView.getDuration() / 1000))) {
                        Toast.makeText(VideoSplit.this, "Split point is not valid", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        pauseVideo();
                        isDialogOpen = true;
                        // Resets the counter so that automatic renames during this split start
                        // again at "-3".
                        renameIncrement = 2;
                        gettingReady("");
                    }
                }
                catch (Exception e) {
                    Toast.makeText(VideoSplit.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // setOptionalIconsVisible is a restricted support-library call, hence the SuppressLint. It
        // makes the overflow menu items show their icons.
        if(menu instanceof MenuBuilder){
            ((MenuBuilder)menu).setOptionalIconsVisible(true);
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.video_output, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (id == R.id.action_output) {
            Intent intent = new Intent(VideoSplit.this, VideoOutputActivity.class);
            intent.putExtra("activityAddress", "VideoSplit");
            startActivity(intent);
            return true;
        }
        else if (id == R.id.action_ratting) {
            new AlertDialog.Builder(this)
                    .setTitle("Video Studio")
                    .setMessage("If you enjoy using Video Studio? Please take a moment to rate it.\nThanks for your support!")
                    .setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog, int which) {
                            ratting();
                            dialog.cancel();
                        }
                    })

                    .setNegativeButton("NO, THANKS", new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
            return true;
        }
        else if (id == R.id.action_share) {
            // The share text is built from this app's own package name, so it points to the
            // listing of whatever package is installed.
            String shareBody = "Hey, download Video Studio for android: http://play.google.com/store/apps/details?id=" + this.getPackageName();

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Video Studio");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

            startActivity(Intent.createChooser(sharingIntent, "Share via"));
            return true;
        }
        else if (id == R.id.action_more) {
            // Tries the store app's URI scheme first. If no installed activity can handle it, the
            // web page is opened instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SamplePublisher")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SamplePublisher")));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens this app's store listing, falling back to the web page when no store app handles the
     * market scheme.
     */
    public void ratting(){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        if (videoView != null) {
            // The saved position lets onResume seek back to the same frame after the activity
            // returns.
            videoStopPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // onResume runs after onCreate and on every return to the screen. Setting isVideoSelected
        // here turns on the range bar listener and formatter.
        isVideoSelected = true;
        isDialogOpen = true;

        description.setText(videoName);
        endTime.setText(videoDuration);
        // The length must be measured before the seek bar and range bar limits below are set from
        // it.
        getVideoLength();

        // The icon reflects the saved state. While playing, the pause icon fades out over 2 s;
        // while paused, the play icon fades in over 0.4 s. The first load counts as playing.
        if (loadedVideoPath != null) {
            if (isVideoPlaying) {
                playPauseImage.setImageResource(R.drawable.pause_image);
                AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
                fade.setDuration(2000);
                fade.setFillAfter(true);
                playPauseImage.startAnimation(fade);
            }
            else {
                playPauseImage.setImageResource(R.drawable.play_image);
                AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
                fade.setDuration(400);
                fade.setFillAfter(true);
                playPauseImage.startAnimation(fade);
            }
        }
        else {
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
            fade.setDuration(2000);
            fade.setFillAfter(true);
            playPauseImage.startAnimation(fade);
        }
        // loadedVideoPath is null only on the first resume, when the video is loaded, started and
        // the range bar reset to 0. A later resume with the same path restores the saved position.
        // Any other path is reloaded from the start.
        if (loadedVideoPath == null) {
            loadedVideoPath = videoPath;
            try {
                // Playback starts only once the player is prepared. The same callback starts the
                // once-per-second label and seek bar updates.
                if (!videoView.isPlaying()) {
                    videoView.setVideoPath(videoPath);
                    videoView.requestFocus();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                    {
                        public void onPrepared(MediaPlayer arg0) {
                            videoView.start();
                            updateCurrentDuration();
                        }
                    });
                    isVideoPlaying = true;
                    // Both bars count in seconds, so a progress value or tick index equals a
                    // second of the video.
                    playSeekBar.setMax(videoLengthInSec);
                    rangeBar.setTickEnd(videoLengthInSec);
                    rangeBar.setTickStart(0);
                    rangeBar.setRangePinsByValue(0, 0);
                }
            }
            catch (Exception e) {
                Toast.makeText(this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        }
        else if (loadedVideoPath.equals(videoPath)) {
            try {
                // For the same video: if it was playing, playback resumes at the saved position.
                // If it was paused, the path is set again and, once prepared, the player seeks to
                // the saved frame and stays paused.
                if (!videoView.isPlaying()) {
                    if (isVideoPlaying) {
                        videoView.seekTo(videoStopPosition);
                        isVideoPlaying = true;
                    }
                    if (isVideoPaused) {
                        videoView.setVideoPath(videoPath);
                        videoView.requestFocus();
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                        {
                            public void onPrepared(MediaPlayer arg0) {
                                videoView.seekTo(videoStopPosition);
                                videoView.pause();
                                isVideoPlaying = false;
                                updateCurrentDuration();
                            }
                        });
                    }
                }
            }
            catch (Exception e) {
                Toast.makeText(this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            try {
                // Stops the old video before loading the new path. The new video then starts from
                // 0 and the range bar is reset, as on the first load.
                videoView.stopPlayback();
                loadedVideoPath = videoPath;
                videoView.setVideoPath(videoPath);
                videoView.requestFocus();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    public void onPrepared(MediaPlayer arg0) {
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
                rangeBar.setRangePinsByValue(0, 0);
            }
            catch (Exception e) {
                Toast.makeText(this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        }

        // Registered again on every resume, replacing the previous listener.
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (videoView != null) {
                    // Only user drags seek the video. Calls to setProgress from
                    // updateCurrentDuration are not user changes, so they do not seek playback
                    // back to the second they just reported.
                    if (fromUser) {
                        videoView.seekTo(progress * 1000);
                        startTime.setText(getCurrentDuration(progress * 1000));
                    }
                }
            }
        });

        playPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseVideo();
            }
        });

        // Runs when the user comes back after pressing MINIMIZE. progressDialog is set by then,
        // because that button belongs to it.
        if (!isInFront) {
            progressDialog.show();
            isInFront = true;
        }
    }

    /**
     * Builds both output names from the file name minus its extension. Example: videoName
     * "trip.mp4", path ending ".mp4", suffix "" gives ".../Split Videos/trip part-1.mp4" and "trip
     * part-2.mp4". With suffix "-2" the names become "trip-2 part-1" and "trip-2 part-2".
     */
    public void gettingReady(String suffix) {
        videoCutTime = String.valueOf(startingTime);

        outputVideoName = videoName;
        outputVideo2Name = videoName;
        // The extension is stripped only when the first dot is past index 0, so a name such as
        // ".a.mp4" is kept whole.
        if (videoName.indexOf(".") > 0) {
            outputVideoName = videoName.substring(0, videoName.lastIndexOf("."));
            outputVideo2Name = videoName.substring(0, videoName.lastIndexOf("."));
        }
        outputVideoName = outputVideoName + suffix + " part-1";
        outputVideo2Name = outputVideo2Name + suffix + " part-2";

        // A videoPath with no dot makes substring(-1) throw. The cut button's catch block shows
        // the exception, and nothing is split.
        String videoExtension = videoPath.substring(videoPath.lastIndexOf("."));
        outputVideoPath = Environment.getExternalStorageDirectory() + "/Video Studio/Split Videos/" + outputVideoName + videoExtension;
        outputVideo2Path = Environment.getExternalStorageDirectory() + "/Video Studio/Split Videos/" + outputVideo2Name + videoExtension;

        /////////////////////////////////////ffmpeg -i input.mp4 -t 00:00:30 -c copy small-clip.mp4 -ss 00:00:30 -codec copy small-clip2.mp4///////////////////////////////////

        String[] command = {"-i", videoPath, "-t", videoCutTime, "-c", "copy", outputVideoPath, "-ss", videoCutTime, "-codec", "copy", outputVideo2Path};

        File output1 = new File(outputVideoPath);
        File output2 = new File(outputVideo2Path);

        // The split runs straight away only when neither output exists. If even one of them
        // exists, the clash handling below runs.
        if (!output1.exists() && !output2.exists()) {
            ConvertNow(command);
        }
        else {
            // isDialogOpen is set true again for every new split, so the first clash asks the user.
            // After RENAME clears it, later clashes skip the dialog and count upward from
            // renameIncrement, which starts at 2 and is incremented before use, giving "-3", "-4",
            // and so on.
            if (isDialogOpen) {
                new AlertDialog.Builder(this)
                        .setTitle("Already split")
                        .setMessage("Choose action to perform?")
                        .setPositiveButton("RENAME", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int which) {
                                // Retries with "-2" after clearing isDialogOpen. If the "-2" names
                                // also exist, the else branch below raises renameIncrement to 3
                                // and tries again.
                                dialog.cancel();
                                isDialogOpen = false;
                                gettingReady("-2");
                            }
                        })

                        .setNeutralButton("OVERWRITE", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                // Deletes whichever of the two current paths exists, then runs the
                                // same command on those paths.
                                File output1 = new File(outputVideoPath);
                                File output2 = new File(outputVideo2Path);

                                if (output1.exists()) {
                                    output1.delete();
                                }

                                if (output2.exists()) {
                                    output2.delete();
                                }

                                String[] command = {"-i", videoPath, "-t", videoCutTime, "-c", "copy", outputVideoPath, "-ss", videoCutTime, "-codec", "copy", outputVideo2Path};
                                ConvertNow(command);
                            }
                        })

                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
            else {
                renameIncrement++;
                gettingReady("-" + renameIncrement);
            }
        }
    }

    /**
     * execute reports through the handler. onStart builds the progress dialog, onProgress updates
     * it, onSuccess or onFailure handles the result, and onFinish closes the dialog.
     */
    public void ConvertNow(String[] command) {
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    // A new dialog is made for each run and kept in a field, so onResume and the
                    // already-running branch can show it again.
                    progressDialog = new ProgressDialog(VideoSplit.this);
                    progressDialog.setMax(100);
                    progressDialog.setTitle("Splitting Video");
                    progressDialog.setMessage(videoName);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel stops the FFmpeg process and removes any partial output files
                            // before closing the dialog.
                            ffmpeg.killRunningProcesses();

                            File output1 = new File(outputVideoPath);
                            File output2 = new File(outputVideo2Path);

                            if (output1.exists()) {
                                output1.delete();
                            }

                            if (output2.exists()) {
                                output2.delete();
                            }
                            progressDialog.dismiss();
                        }
                    });

                    progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "MINIMIZE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the user to the home screen while the split keeps running. The
                            // false isInFront makes onResume show the dialog again later.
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
                        // getProgress turns an FFmpeg output line into a percentage. Any exception
                        // it throws is shown as a toast, and the bar keeps its last value.
                        int progress = (int) getProgress(message);
                        progressDialog.setProgress(progress);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(VideoSplit.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String message) {
                    // Removes whatever partial files were written, so a retry does not run into
                    // the name clash dialog.
                    File output1 = new File(outputVideoPath);
                    File output2 = new File(outputVideo2Path);

                    if (output1.exists()) {
                        output1.delete();
                    }

                    if (output2.exists()) {
                        output2.delete();
                    }
                    Toast.makeText(VideoSplit.this, "Splitting failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String message) {
                    Toast.makeText(VideoSplit.this, "Video successfully split", Toast.LENGTH_LONG).show();
                    // The media scanner broadcasts make both new files visible to gallery and
                    // media apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputVideoPath))));
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputVideo2Path))));
                }

                @Override
                public void onFinish() {
                    // Runs after either success or failure. It marks the activity as in front
                    // again and closes the dialog.
                    isInFront = true;
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(this, "Video splitting already running", Toast.LENGTH_SHORT).show();
            // Re-shows the dialog of the split that is already running, if this activity started
            // it; a run from another screen has no dialog here.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Only lines containing "speed" are parsed; every other line returns 0. Example:
     * "time=00:01:30.50" is captured as "00:01:30", because the pattern stops at the dot. That is
     * 90 s, and with videoLengthInSec 180 it gives 50. A video shorter than one second makes the
     * divisor 0, and the resulting ArithmeticException is caught in onProgress.
     */
    private long getProgress(String line) {
        if (line.contains("speed")) {
            Pattern p = Pattern.compile("time=([\\d\\w:]+)");
            Matcher m = p.matcher(line);
            m.find();
            String[] times = m.group(1).split(":");
            return (TimeUnit.HOURS.toSeconds(Long.parseLong(times[0])) + TimeUnit.MINUTES.toSeconds(Long.parseLong(times[1])) + Long.parseLong(times[2])) * 100 / videoLengthInSec;
        } else {
            return 0;
        }
    }

    /**
     * Toggles playback. Pausing saves the position first. Playing calls updateCurrentDuration
     * again, because the update loop ends by itself whenever the video is not playing.
     */
    public void playPauseVideo() {
        if (isVideoPlaying) {
            videoStopPosition = videoView.getCurrentPosition();
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
            fade.setDuration(400);
            fade.setFillAfter(true);
            playPauseImage.startAnimation(fade);
            isVideoPlaying = false;
            isVideoPaused = true;
        }
        else {
            videoView.start();
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
            fade.setDuration(2000);
            fade.setFillAfter(true);
            playPauseImage.startAnimation(fade);
            isVideoPlaying = true;
            isVideoPaused = false;
            updateCurrentDuration();
        }
    }

    /**
     * The pause half of playPauseVideo only; it does nothing when the video is already paused.
     */
    public void pauseVideo() {
        if (isVideoPlaying) {
            videoStopPosition = videoView.getCurrentPosition();
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
            fade.setDuration(400);
            fade.setFillAfter(true);
            playPauseImage.startAnimation(fade);
            isVideoPlaying = false;
            isVideoPaused = true;
        }
    }

    /**
     * The task posts itself again every 1000 ms only while the video plays. Once playback stops,
     * the loop ends and has to be restarted by whatever code starts playback.
     */
    public void updateCurrentDuration() {
        Runnable updateTimeTask = new Runnable() {
            @Override
            public void run() {
                if (videoView.isPlaying()) {
                    startTime.setText(getCurrentDuration(videoView.getCurrentPosition()));
                    handler.postDelayed(this, 1000);
                    playSeekBar.setProgress(videoView.getCurrentPosition() / 1000);
                }
            }
        };
        handler.postDelayed(updateTimeTask, 0);
    }

    /**
     * Converts milliseconds to "MM:SS", adding "HH:" only from one hour on. Example: 3,725,000 ms
     * is 3725 s, which is 1 h, 2 min and 5 s, giving "01:02:05". 65,000 ms gives "01:05".
     */
    public String getCurrentDuration(long duration) {
        long seconds = duration / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds - hours * 3600) / 60;
        seconds = seconds - (hours * 3600 + 60 * minutes);

        String videoTotalDuration;

        if (hours < 1) {
            videoTotalDuration = "";
        }
        else if (hours > 9) {
            videoTotalDuration = Long.toString(hours) + ":";
        }
        else {
            videoTotalDuration = "0" + Long.toString(hours) + ":";
        }

        if (minutes < 1) {
            videoTotalDuration = videoTotalDuration + "00" + ":";
        }
        else if (minutes > 9) {
            videoTotalDuration = videoTotalDuration + Long.toString(minutes) + ":";
        }
        else {
            videoTotalDuration = videoTotalDuration + "0" + Long.toString(minutes) + ":";
        }

        if (seconds < 1) {
            videoTotalDuration = videoTotalDuration + "00";
        }
        else if (seconds > 9) {
            videoTotalDuration = videoTotalDuration + Long.toString(seconds);
        }
        else {
            videoTotalDuration = videoTotalDuration + "0" + Long.toString(seconds);
        }
        return videoTotalDuration;
    }

    /**
     * Reads the duration metadata in milliseconds and truncates it to seconds, so 95,800 ms
     * becomes 95. The retriever is released in finally even if reading fails, and any IOException
     * from release is ignored.
     */
    private void getVideoLength() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            long videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoLengthInSec = (int) TimeUnit.MILLISECONDS.toSeconds(videoDuration);
        } finally { try { retriever.release(); } catch (IOException e) { } }
    }
}
