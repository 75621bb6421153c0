/*
 * Previews a video passed in by the launching intent and extracts its audio track with FFmpeg into
 * an MP3, AAC or WAV file at a bitrate picked from a spinner. onCreate reads the video path, name
 * and duration, loads the FFmpeg binary and wires the convert button, while onResume loads or
 * restores playback, reads the video length and attaches the seek bar and play/pause handlers. A
 * convert tap pauses playback and calls gettingReady, which builds the output path and FFmpeg
 * arguments, settles any clash with an existing file by asking the user or retrying with a
 * numbered suffix, then hands the command to ConvertNow. ConvertNow shows a progress dialog fed by
 * getProgress, which divides by the length that getVideoLength stored. The playing and paused
 * flags and the saved position carry player state across pause and resume, and isInFront lets a
 * minimized conversion reopen its dialog on return.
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

public class VideoConvertToAudio extends AppCompatActivity {
    VideoView videoView;
    ImageView playPauseImage;
    RelativeLayout descriptionLayout;
    TextView description, startTime, endTime;
    SeekBar playSeekBar;
    Spinner typeSpinner, bitrateSpinner;
    Button convertButton;

    /**
     * Stays null until the first conversion calls onStart in ConvertNow, so code that shows it
     * outside that callback first checks for null or relies on a conversion having started.
     */
    ProgressDialog progressDialog;
    /**
     * Created in onCreate on the main thread, so the once-a-second runnable from
     * updateCurrentDuration runs on that thread and may touch views directly.
     */
    Handler handler;

    /**
     * videoPath, videoName and videoDuration come from the intent extras; loadedVideoPath is null
     * until the first onResume loads the video, and that null is how onResume tells a first show
     * from a return.
     */
    String videoPath, loadedVideoPath = null, videoName, videoDuration, selectedAudioType, selectedAudioBitrate;
    /**
     * outputAudioPath and bitrate hold the values from the latest gettingReady call, and the
     * dialog buttons and FFmpeg callbacks read them later, so a new call replaces what those
     * callbacks see.
     */
    String outputAudioName, outputAudioPath, bitrate;
    /**
     * While isDialogOpen is true, a name clash asks the user; once RENAME sets it false, clashes
     * pick the next numbered name silently. isInFront turns false only through the MINIMIZE
     * button.
     */
    Boolean isVideoSelected = false, isDialogOpen, isInFront = true;
    /**
     * Whole seconds, truncated by getVideoLength; it is both the seek bar's maximum and the
     * divisor for the conversion percentage.
     */
    int videoLengthInSec;

    boolean isVideoPlaying = false, isVideoPaused = false;
    /**
     * videoStopPosition is in milliseconds, as returned by the player. renameIncrement is the last
     * numeric suffix tried and is reset to 2 before each conversion.
     */
    int videoStopPosition = 0, renameIncrement = 2 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_convert_to_audio);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Everything later, including the output file name and the shown duration, derives from
        // these three extras.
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
        typeSpinner = findViewById(R.id.typeSpinner);
        bitrateSpinner = findViewById(R.id.bitrateSpinner);
        convertButton = findViewById(R.id.convertButton);

        //set default bit rate
        bitrateSpinner.setSelection(3);
        //marquee or scroll text
        description.setSelected(true);
        description.setSingleLine(true);

        handler = new Handler();

        // Loads the FFmpeg binary in the background; every callback is empty, so only an
        // unsupported device, reported by the exception, gives the user any feedback here.
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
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

        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Playback is paused first so the video doesn't keep running behind the
                    // overwrite prompt or the progress dialog.
                    pauseVideo();
                    // The first attempt uses the plain video name with no suffix, and each new
                    // conversion asks again on a name clash.
                    isDialogOpen = true;
                    renameIncrement = 2;
                    gettingReady("");
                }catch (Exception exception){
                    Toast.makeText(VideoConvertToAudio.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Overflow menus hide item icons by default; setOptionalIconsVisible is a restricted
        // support-library call, which is why lint is suppressed on this method.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            //noinspection RestrictedApi
            m.setOptionalIconsVisible(true);
        }
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.audio_output, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each branch returns true once it handles the item; anything unmatched goes to the
        // superclass.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_output) {
            // The extra tells the output list which screen opened it.
            Intent intent = new Intent(VideoConvertToAudio.this, AudioOutputActivity.class);
            intent.putExtra("activityAddress", "VideoConvertToAudio");
            startActivity(intent);
            return true;
        } else if (id == R.id.action_ratting) {

            AlertDialog.Builder builder = new AlertDialog.Builder(VideoConvertToAudio.this);
            builder.setTitle("Video Studio")
                    .setMessage("If you enjoy using Video Studio? Please take a moment to rate it.\nThanks for your support!")

                    .setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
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
                    }).show();
            return true;
        } else if (id == R.id.action_share) {
            // Sends a plain-text store link through the system chooser, so the user picks the
            // sharing app.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            String text = "Hey, download Video Studio for android: " + "http://play.google.com/store/apps/details?id=" + getPackageName();
            intent.putExtra(Intent.EXTRA_SUBJECT, "Video Studio");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, "Share via"));

            return true;
        } else if (id == R.id.action_more) {
            // The market scheme needs a store app; without one, ActivityNotFoundException is
            // thrown and the web page opens instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleDeveloper")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SampleDeveloper")));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens this app's store listing, falling back to the web page the same way when no app
     * handles the market scheme.
     */
    public void ratting(){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The saved position lets onResume seek back to the same frame after the activity returns.
        if (videoView != null) {
            // Remember where we are
            videoStopPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onResume() {
        // Runs on the first show and on every return from the background, so all of this is
        // written to be repeated.
        super.onResume();
        isVideoSelected = true;
        isDialogOpen = true;
        description.setText(videoName);
        endTime.setText(videoDuration);
        // Recomputed on each resume before it becomes the seek bar's maximum below.
        getVideoLength();

        // The icon mirrors the state: playing shows the pause icon fading out over 2 s, paused
        // shows the play icon fading in over 0.4 s, and a first load shows the pause icon because
        // playback starts on its own.
        if (loadedVideoPath != null) {
            if (isVideoPlaying) {
                playPauseImage.setImageResource(R.drawable.pause_image);
                AlphaAnimation an = new AlphaAnimation(1.0f, 0.0f);
                an.setDuration(2000);
                an.setFillAfter(true);
                playPauseImage.startAnimation(an);
            } else {
                playPauseImage.setImageResource(R.drawable.play_image);
                AlphaAnimation an = new AlphaAnimation(0.0f, 1.0f);
                an.setDuration(400);
                an.setFillAfter(true);
                playPauseImage.startAnimation(an);
            }
        } else {
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation an = new AlphaAnimation(1.0f, 0.0f);
            an.setDuration(2000);
            an.setFillAfter(true);
            playPauseImage.startAnimation(an);
        }

        // loadedVideoPath holds the path last loaded into the player. On the first resume it is
        // null, so the video is loaded and starts playing on its own.
        if (loadedVideoPath == null) {
            loadedVideoPath = videoPath;
            try {
                if (!videoView.isPlaying()) {
                    videoView.setVideoPath(videoPath);
                    videoView.requestFocus();

                    // A VideoView can only start once its source is prepared, so start and the
                    // timer loop are deferred to this callback.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer arg0) {
                            videoView.start();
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
                    // Was playing when paused by the system: seek back to the stored position,
                    // leaving isVideoPlaying true.
                    if(isVideoPlaying) {
                        videoView.seekTo(videoStopPosition);
                        isVideoPlaying=true;
                    }
                    // Paused by the user: the source is reloaded and, once prepared, moved to the
                    // saved position and paused so the right frame shows without playing.
                    if (isVideoPaused) {
                        videoView.setVideoPath(videoPath);
                        videoView.requestFocus();

                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer arg0) {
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
            // A different path than the one loaded: the old playback is stopped and the new video
            // starts from zero.
            try {
                videoView.stopPlayback();
                loadedVideoPath = videoPath;
                videoView.setVideoPath(videoPath);
                videoView.requestFocus();

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer arg0) {
                        videoView.start();
                        videoView.seekTo(0);
                        updateCurrentDuration();
                    }
                });
                isVideoPlaying = true;
                playSeekBar.setMax(videoLengthInSec);
            } catch (Exception e) {
                Toast.makeText(this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        }

        // Progress is in seconds, matching the maximum set from videoLengthInSec, so it is
        // multiplied by 1000 for seekTo. Only user drags seek; the timer loop's own setProgress
        // calls have fromUser false and don't feed back into the player.
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (videoView != null && fromUser) {
                    videoView.seekTo(progress * 1000);

                    long startDuration = progress * 1000;
                    startTime.setText(getCurrentDuration(startDuration));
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

        // After MINIMIZE sent the user home, coming back reopens the still-running conversion's
        // dialog; MINIMIZE exists only on that dialog, so progressDialog is set by then.
        if(!isInFront) {
            progressDialog.show();
            isInFront = true;
        }
    }

    /**
     * extentionName is a suffix added to the base name, not a file extension: "" for the first
     * try, then "-2", "-3" and so on. An unmatched type leaves outputAudioPath as it was from the
     * previous call.
     */
    public void gettingReady(String extentionName){
        selectedAudioType = typeSpinner.getSelectedItem().toString();
        selectedAudioBitrate = bitrateSpinner.getSelectedItem().toString();

        outputAudioName = videoName;
        // Removing the extension of the video name
        if (videoName.indexOf(".") > 0) {
            outputAudioName = videoName.substring(0, videoName.lastIndexOf("."));
        }
        outputAudioName = outputAudioName + extentionName;

        if(selectedAudioType.equals("MP3")){
            outputAudioPath = Environment.getExternalStorageDirectory() + "/Video Studio/Video to Audio/" + outputAudioName + ".mp3";
        }else if(selectedAudioType.equals("AAC")){
            outputAudioPath = Environment.getExternalStorageDirectory() + "/Video Studio/Video to Audio/" + outputAudioName + ".aac";
        }else if(selectedAudioType.equals("WAV")){
            outputAudioPath = Environment.getExternalStorageDirectory() + "/Video Studio/Video to Audio/" + outputAudioName + ".wav";
        }

        // Maps each spinner label to kilobits per second, from 320 for Highest down to 96 for
        // Lowest.
        if(selectedAudioBitrate.equals("Highest")){
            bitrate = "320";
        }else if(selectedAudioBitrate.equals("Very High")){
            bitrate = "256";
        }else if(selectedAudioBitrate.equals("High")){
            bitrate = "192";
        }else if(selectedAudioBitrate.equals("Normal")){
            bitrate = "160";
        }else if(selectedAudioBitrate.equals("Low")){
            bitrate = "128";
        }else if(selectedAudioBitrate.equals("Very Low")){
            bitrate = "112";
        }else if(selectedAudioBitrate.equals("Lowest")){
            bitrate = "96";
        }
        // The "k" suffix makes FFmpeg read the number as kilobits, so "Normal" becomes "160k".
        bitrate = bitrate + "k";

        /* FFmpeg command
           -i (input), videoPath. The input video
           -vn (no video), remove video. Convert video to audio
           -ab (Bitrate). The bitrate of the audio */
        String[] complexCommand = {"-i", videoPath, "-vn", "-ab", bitrate, outputAudioPath};

        // Only a clash with an existing file leads to the prompt or the numbered retry; a free
        // name converts at once.
        File audioFile = new File(outputAudioPath);
        if (!audioFile.exists()) {
            ConvertNow(complexCommand);
        } else {
            // isDialogOpen is set back to true for every new conversion. Until then, a name clash
            // goes straight to the next numbered name without asking.
            if(isDialogOpen) {
                // Takes the text after the last dot for the dialog title, so ".../song.aac" shows
                // "Already Converted to AAC".
                String extension = outputAudioPath.substring(outputAudioPath.lastIndexOf(".") + 1);
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoConvertToAudio.this);
                builder.setTitle("Already Converted to " + extension.toUpperCase())
                        .setMessage("Choose action to perform?")

                        .setPositiveButton("RENAME", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                isDialogOpen = false;
                                gettingReady("-2");
                            }
                        })

                        .setNeutralButton("OVERWRITE", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                File file = new File(outputAudioPath);
                                file.delete();

                                String[] complexCommand = {"-i", videoPath, "-vn", "-ab", bitrate, outputAudioPath};
                                ConvertNow(complexCommand);
                            }
                        })

                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
            }else{
                // With isDialogOpen false, each clash bumps the suffix: name-2 exists, so try
                // name-3, then name-4, and so on. renameIncrement starts at 2 again for every new
                // conversion.
                renameIncrement++;
                gettingReady("-"+renameIncrement);
            }
        }
    }

    /**
     * FFmpeg picks the output format from the file extension in the last argument, since the
     * command names no codec; execute runs in the background and reports through the handler's
     * callbacks.
     */
    public void ConvertNow(String[] complexCommand) {
        final FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.execute(complexCommand, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    // The dialog is created only when a conversion starts. onResume relies on it
                    // existing by then; the already-running handler shows it only if it does.
                    progressDialog = new ProgressDialog(VideoConvertToAudio.this);
                    progressDialog.setMax(100);
                    progressDialog.setTitle("Converting Video");
                    progressDialog.setMessage(videoName);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Not cancelable, so back presses and outside taps don't close it; only the
                    // two buttons act on it.
                    progressDialog.setCancelable(false);

                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Stops FFmpeg and removes the partly written file so no truncated
                            // audio is left behind.
                            ffmpeg.killRunningProcesses();

                            File file = new File(outputAudioPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            progressDialog.dismiss();
                        }
                    });

                    progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "MINIMIZE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Marks the dialog as hidden so onResume shows it again when the user
                            // returns to this screen.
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
                    try{
                        // getProgress returns a whole percent of the video length; a line it can't
                        // parse throws here, and the toast reports it without stopping the
                        // conversion.
                        int progress = (int) getProgress(message);
                        progressDialog.setProgress(progress);

                    }catch(Exception exception) {
                        exception.printStackTrace();
                        Toast.makeText(VideoConvertToAudio.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String s) {
                    // A failed run may leave a partial file, so it is removed before the message.
                    File file = new File(outputAudioPath);
                    if (file.exists())
                        file.delete();

                    Toast.makeText(VideoConvertToAudio.this, "Conversion failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String s) {
                    Toast.makeText(VideoConvertToAudio.this, "Video successfully converted", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {
                    // Runs after both success and failure; resetting isInFront stops a later
                    // onResume from reshowing a dismissed dialog.
                    isInFront = true;
                    progressDialog.dismiss();

                    // Asks the media scanner to index the new file so other media apps list it.
                    VideoConvertToAudio.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputAudioPath))));
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(VideoConvertToAudio.this, "Video conversion already running", Toast.LENGTH_SHORT).show();
            // Reopens the dialog of the conversion that is already running, if this activity
            // started it; a run from another screen has no dialog here.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    private long getProgress(String message) {
        // Only FFmpeg status lines containing "speed" are treated as progress; every other line
        // yields 0.
        if (message.contains("speed")) {
            Matcher matcher = Pattern.compile("time=([\\d\\w:]+)").matcher(message);
            // The result of find isn't checked, so a status line without a "time=" value makes
            // group throw, as does parseLong on a non-numeric part; onProgress catches both.
            matcher.find();
            String progress = matcher.group(1);
            String[] progressArray = progress.split(":");
            // The "time=" value is read as hours:minutes:seconds and turned into a whole percent
            // of videoLengthInSec. For example, time=00:01:30 on a 180 s video gives (0 + 60 + 30)
            // * 100 / 180 = 50. The pattern allows digits, word characters and colons but not '.',
            // so 00:01:30.50 is read as 00:01:30 and fractional seconds are dropped. A clip
            // shorter than a second counts as one second.
            return ((TimeUnit.HOURS.toSeconds(Long.parseLong(progressArray[0])) + TimeUnit.MINUTES.toSeconds(Long.parseLong(progressArray[1])) + Long.parseLong(progressArray[2])) * 100) / Math.max(videoLengthInSec, 1);
        }
        return 0;
    }

    /**
     * Toggles playback. Pausing saves the position for onResume; playing must restart the timer
     * loop, because that loop stops posting itself once the video is not playing.
     */
    public void playPauseAudio() {
        if (isVideoPlaying) {
            videoStopPosition = videoView.getCurrentPosition();
            videoView.pause();
            // set the imageview as play image
            playPauseImage.setImageResource(R.drawable.play_image);

            AlphaAnimation an = new AlphaAnimation(0.0f, 1.0f);
            an.setDuration(400);
            an.setFillAfter(true);
            playPauseImage.startAnimation(an);

            isVideoPlaying = false;
            isVideoPaused = true;
        } else {
            videoView.start();
            // set the imageview as pause image
            playPauseImage.setImageResource(R.drawable.pause_image);

            AlphaAnimation an = new AlphaAnimation(1.0f, 0.0f);
            an.setDuration(2000);
            an.setFillAfter(true);
            playPauseImage.startAnimation(an);
            isVideoPlaying = true;
            isVideoPaused = false;

            updateCurrentDuration();
        }
    }

    /**
     * The one-way half of playPauseAudio: it only pauses and does nothing when the video is
     * already stopped.
     */
    public void pauseVideo(){
        if (isVideoPlaying) {
            videoStopPosition = videoView.getCurrentPosition();
            videoView.pause();
            // set the imageview as play image
            playPauseImage.setImageResource(R.drawable.play_image);

            AlphaAnimation an = new AlphaAnimation(0.0f, 1.0f);
            an.setDuration(400);
            an.setFillAfter(true);
            playPauseImage.startAnimation(an);

            isVideoPlaying = false;
            isVideoPaused = true;
        }
    }

    public void updateCurrentDuration() {
        // Reposts itself every second only while the video plays, so the loop ends by itself on
        // pause or completion and needs a fresh call after each start.
        Runnable r = new Runnable() {
            public void run() {
                if (videoView.isPlaying()) {
                    startTime.setText(getCurrentDuration(videoView.getCurrentPosition()));
                    handler.postDelayed(this, 1000);

                    // Position is in milliseconds and the seek bar in seconds, so it is divided by
                    // 1000.
                    playSeekBar.setProgress(videoView.getCurrentPosition() / 1000);
                }
            }
        };
        handler.postDelayed(r, 0);
    }

    /**
     * Formats milliseconds as MM:SS, adding HH: only from one hour up. For example 3,725,000 ms is
     * 3725 s, giving hour 1, minute (3725 - 3600) / 60 = 2 and second 3725 - 3720 = 5, so
     * "01:02:05"; 95,000 ms gives "01:35". Hours above 9 print unpadded.
     */
    public String getCurrentDuration(long miliseconds) {
        //convert milli second to second
        long second = miliseconds / 1000;
        long hour = second / 3600;
        long minute = (second - hour * 3600) / 60;
        second = second - (hour * 3600 + minute * 60);
        String currentDuration = (hour < 1) ? "" : (hour > 9) ? Long.toString(hour) + ":"
                : "0" + Long.toString(hour) + ":";
        currentDuration += (minute < 1) ? "00:" : (minute > 9) ? Long.toString(minute) + ":"
                : "0" + Long.toString(minute) + ":";
        currentDuration += (second < 1) ? "00" : (second > 9) ? Long.toString(second)
                : "0" + Long.toString(second);
        return currentDuration;
    }

    /**
     * Reads the duration metadata in milliseconds and truncates it to whole seconds, so 90,999 ms
     * becomes 90. The finally block releases the retriever even if setDataSource or parseLong
     * throws, and those exceptions reach the caller.
     */
    private void getVideoLength() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeInmillisec = Long.parseLong(time);

            videoLengthInSec = (int) TimeUnit.MILLISECONDS.toSeconds(timeInmillisec);
        } finally { try { retriever.release(); } catch (IOException e) { } }
    }
}
