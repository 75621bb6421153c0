/*
 * Previews a video passed in through intent extras and re-encodes it with FFmpeg into a chosen
 * container, quality level and preset, writing the result to a fixed folder on external storage.
 * onResume sets up the VideoView based on loadedVideoPath and the play and pause flags, and a
 * Handler polls once a second to keep the seek bar and time label in step. The convert button
 * leads to gettingReady, which builds the output path and FFmpeg arguments and settles name
 * clashes, and then to ConvertNow. ConvertNow runs FFmpeg and drives a progress dialog from
 * getProgress. videoLengthInSec, filled by getVideoLength in onResume, sets both the seek bar
 * range and the progress percentage.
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

public class VideoConvertToVideo extends AppCompatActivity {

    /**
     * Filled from intent extras in onCreate. videoDuration is only shown as text, while the
     * numeric length used for seeking and progress is read separately into videoLengthInSec.
     */
    String videoPath;
    String videoName;
    String videoDuration;
    /**
     * Whole seconds, truncated from the metadata duration in milliseconds. It is the seek bar
     * maximum, because the bar counts seconds, and the denominator in getProgress.
     */
    int videoLengthInSec;

    /**
     * Path most recently handed to the VideoView. It stays null until the first onResume, which
     * lets onResume tell a first load from a return or a changed clip.
     */
    String loadedVideoPath=null;
    Boolean isVideoSelected = false;
    /**
     * When true, a name clash in gettingReady opens a dialog. When false, gettingReady retries
     * silently with a growing numeric suffix. It is set before each gettingReady call from the
     * button, so it is never read while still null.
     */
    Boolean isDialogOpen;
    /**
     * Set to false only by the progress dialog's MINIMIZE button. onResume then shows the dialog
     * again, and onFinish resets the flag.
     */
    Boolean isInFront = true;

    VideoView videoView;
    ImageView playPauseImage;
    Spinner videoTypeSpinner;
    Spinner videoQualitySpinner;
    Spinner videoPresetsSpinner;
    Button convertButton;
    TextView description;
    RelativeLayout descriptionLayout;

    TextView startTime;
    TextView endTime;
    SeekBar playSeekBar;

    Handler handler;
    /**
     * Both flags start false. isVideoPaused is set only by a user or convert-button pause, and
     * onResume uses it to reload the clip and park it at videoStopPosition.
     */
    boolean isVideoPlaying = false;
    boolean isVideoPaused = false;

    String selectedVideoType;
    String selectedVideoQuality;
    String selectedVideoPreset;
    String outputVideoPath;
    String outputVideoName;
    String outputVideoQuality;
    String outputVideoPreset;

    /**
     * Playback position in milliseconds. It is captured in onPause and whenever playback is
     * paused, and it is used when onResume returns to the same clip.
     */
    int videoStopPosition = 0;
    /**
     * Last numeric suffix tried for the output name. The convert button resets it to 2, matching
     * the "-2" that the RENAME choice tries first.
     */
    int renameIncrement = 2;

    /**
     * Created anew in ConvertNow's onStart for each run, so it is null until the first conversion
     * starts. onResume only shows it after MINIMIZE, which can only be pressed once the dialog
     * exists.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_convert_to_video);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // All three extras are expected. videoName and videoPath are dereferenced later in
        // gettingReady, getVideoLength and onResume.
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
        videoTypeSpinner = findViewById(R.id.videoTypeSpinner);
        videoQualitySpinner = findViewById(R.id.videoQualitySpinner);
        videoPresetsSpinner = findViewById(R.id.videoPresetsSpinner);
        convertButton = findViewById(R.id.convertButton);

        // Fixed starting positions in the quality and preset lists. gettingReady maps whatever
        // entry text is selected when the user converts, not these indexes.
        videoQualitySpinner.setSelection(3);
        videoPresetsSpinner.setSelection(5);

        // A selected single-line TextView is what lets a long name scroll when the layout uses
        // marquee ellipsizing.
        description.setSelected(true);
        description.setSingleLine(true);

        handler = new Handler();
        // Prepares the FFmpeg binary before any conversion is requested. The load callbacks are
        // empty, so only an unsupported device produces a message here. ConvertNow later fetches
        // the instance again through getInstance.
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
            Toast.makeText(this,"Your device is not supported",Toast.LENGTH_LONG).show();
        }

        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    pauseVideo();
                    // Playback is paused first so that the preview is not running during the
                    // conversion. An empty suffix means the plain source name is tried first, and
                    // each new conversion asks again on a name clash.
                    isDialogOpen = true;
                    renameIncrement = 2;
                    gettingReady("");
                } catch (Exception e) {
                    Toast.makeText(VideoConvertToVideo.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // MenuBuilder is a restricted support-library class, hence the lint suppression. Turning
        // on optional icons lets the overflow entries show their icons.
        if(menu instanceof MenuBuilder){
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.video_output, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }
        else if (id == R.id.action_output){
            // Opens the output list screen and passes this activity's class name as
            // activityAddress.
            Intent intent = new Intent(this, VideoOutputActivity.class);
            intent.putExtra("activityAddress","VideoConvertToVideo");
            startActivity(intent);
            return true;
        }
        else if (id == R.id.action_ratting){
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
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
            return true;
        }
        else if (id == R.id.action_share){
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareBody = "Hey, download Video Studio for android: http://play.google.com/store/apps/details?id="+getPackageName();
            intent.putExtra(Intent.EXTRA_SUBJECT, "Video Studio");
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(intent, "Share via"));
            return true;
        }
        else if (id == R.id.action_more){
            // Tries the store app's market scheme first and falls back to a web page when no app
            // can handle that intent.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleDev")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SampleDev")));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens this app's own store page by package name, using the same market-first, web-fallback
     * pattern as the "more" menu item.
     */
    public void ratting(){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName())));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the position before the activity leaves the screen, so onResume can seek back to
        // it.
        if (videoView != null) {
            videoStopPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // isDialogOpen is also reset here, so returning to the screen restores prompting on name
        // clashes.
        isVideoSelected=true;
        isDialogOpen=true;
        description.setText(videoName);
        endTime.setText(videoDuration);
        // Must run before the branches below, because they use videoLengthInSec as the seek bar
        // maximum.
        getVideoLength();
        // The icon mirrors playback state. While playing, the pause icon fades out over 2 s. While
        // paused, the play icon fades in over 400 ms and stays visible because the animation fills
        // after. On a first load it behaves as if playing.
        if (loadedVideoPath!=null){
            if (isVideoPlaying){
                playPauseImage.setImageResource(R.drawable.pause_image);
                AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
                alpha.setDuration(2000);
                alpha.setFillAfter(true);
                playPauseImage.startAnimation(alpha);
            } else {
                playPauseImage.setImageResource(R.drawable.play_image);
                AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
                alpha.setDuration(400);
                alpha.setFillAfter(true);
                playPauseImage.startAnimation(alpha);
            }
        } else {
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
            alpha.setDuration(2000);
            alpha.setFillAfter(true);
            playPauseImage.startAnimation(alpha);
        }

        // loadedVideoPath records which path the player holds. If it is null, this is the first
        // load and playback starts. If it matches videoPath, the activity is returning to the same
        // clip and restores the saved state. Otherwise a different clip replaces the current one
        // and starts from 0.
        if (loadedVideoPath == null) {
            loadedVideoPath = videoPath;
            try {
                // isVideoPlaying becomes true before onPrepared fires, so a tap on the icon in
                // that gap takes the pause path of playPauseVideo.
                if (!videoView.isPlaying()){
                    videoView.setVideoPath(videoPath);
                    videoView.requestFocus();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            videoView.start();
                            updateCurrentDuration();
                        }
                    });
                    isVideoPlaying=true;
                    playSeekBar.setMax(videoLengthInSec);
                }
            } catch (Exception ex) {
                Toast.makeText(this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        }

        else if(loadedVideoPath.equals(videoPath)) {
            try{
                if (!videoView.isPlaying()){
                    // When returning to the same clip, a clip that was playing is only sought back
                    // to videoStopPosition. A clip the user paused is reloaded and parked paused
                    // at that position inside onPrepared.
                    if (isVideoPlaying){
                        videoView.seekTo(videoStopPosition);
                        isVideoPlaying=true;
                    }
                    if (isVideoPaused) {
                        videoView.setVideoPath(videoPath);
                        videoView.requestFocus();
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                videoView.seekTo(videoStopPosition);
                                videoView.pause();
                                isVideoPlaying=false;
                                updateCurrentDuration();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                Toast.makeText(this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        }

        else {
            try {
                // Stops the old clip before loading the new path, then starts the new one from 0.
                // The seek bar range takes the new clip's length computed just above.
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
                isVideoPlaying=true;
                playSeekBar.setMax(videoLengthInSec);
            } catch (Exception ex) {
                Toast.makeText(this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        }

        // Listeners are reattached on every resume, replacing earlier ones. Bar progress is in
        // seconds, so progress 75 seeks to 75000 ms and labels it "01:15".
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (videoView != null && fromUser) {
                    videoView.seekTo(progress * 1000);
                    startTime.setText(getCurrentDuration(progress * 1000));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        playPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseVideo();
            }
        });

        // Brings back the conversion dialog after the user pressed MINIMIZE and later returned to
        // the activity.
        if (!isInFront) {
            progressDialog.show();
            isInFront = true;
        }

    }

    /**
     * Reads the three spinners, builds the output name, path, CRF and preset, then either starts
     * FFmpeg or handles an existing file. It calls itself again with a new suffix until it finds a
     * free name or the user picks an action.
     */
    public void gettingReady(String renameText) {

        selectedVideoType = videoTypeSpinner.getSelectedItem().toString();
        selectedVideoQuality = videoQualitySpinner.getSelectedItem().toString();
        selectedVideoPreset = videoPresetsSpinner.getSelectedItem().toString();

        outputVideoName = videoName;
        // indexOf(".")>0 keeps names that begin with a dot whole. lastIndexOf strips only the
        // final extension, so "clip.final.mp4" becomes "clip.final", and renameText "-2" then
        // makes "clip.final-2".
        if(videoName.indexOf(".")>0) {
            outputVideoName = videoName.substring(0, videoName.lastIndexOf("."));
        }
        outputVideoName = outputVideoName + renameText;

        // Each of the seven container labels maps to its file extension inside the same output
        // folder. FFmpeg picks the output format from that extension.
        if (selectedVideoType.equals("MP4")){
            outputVideoPath=Environment.getExternalStorageDirectory() +"/Video Studio/Video to Video/"+outputVideoName+".mp4";
        }
        else if (selectedVideoType.equals("MKV")){
            outputVideoPath=Environment.getExternalStorageDirectory() +"/Video Studio/Video to Video/"+outputVideoName+".mkv";
        }
        else if (selectedVideoType.equals("AVI")){
            outputVideoPath=Environment.getExternalStorageDirectory() +"/Video Studio/Video to Video/"+outputVideoName+".avi";
        }
        else if (selectedVideoType.equals("FLV")){
            outputVideoPath=Environment.getExternalStorageDirectory() +"/Video Studio/Video to Video/"+outputVideoName+".flv";
        }
        else if (selectedVideoType.equals("M4V")){
            outputVideoPath=Environment.getExternalStorageDirectory() +"/Video Studio/Video to Video/"+outputVideoName+".m4v";
        }
        else if (selectedVideoType.equals("WMV")){
            outputVideoPath=Environment.getExternalStorageDirectory() +"/Video Studio/Video to Video/"+outputVideoName+".wmv";
        }
        else if (selectedVideoType.equals("3GP")){
            outputVideoPath=Environment.getExternalStorageDirectory() +"/Video Studio/Video to Video/"+outputVideoName+".3gp";
        }

        // libx264 CRF values run from 0 to 51, where lower means higher quality and larger files.
        // "Default" maps to 23, the libx264 default.
        if (selectedVideoQuality.equals("Highest")) {
            outputVideoQuality = "0";
        }
        else if (selectedVideoQuality.equals("Very High")) {
            outputVideoQuality = "10";
        }
        else if (selectedVideoQuality.equals("High")) {
            outputVideoQuality = "16";
        }
        else if (selectedVideoQuality.equals("Default")) {
            outputVideoQuality = "23";
        }
        else if (selectedVideoQuality.equals("Low")) {
            outputVideoQuality = "30";
        }
        else if (selectedVideoQuality.equals("Very Low")) {
            outputVideoQuality = "40";
        }
        else if (selectedVideoQuality.equals("Lowest")) {
            outputVideoQuality = "51";
        }

        // Maps labels to libx264 preset names, where slower presets spend more time for better
        // compression at the same CRF. "Default" maps to medium.
        if (selectedVideoPreset.equals("Ultra Fast")) {
            outputVideoPreset = "ultrafast";
        }
        else if (selectedVideoPreset.equals("Super Fast")) {
            outputVideoPreset = "superfast";
        }
        else if (selectedVideoPreset.equals("Very Fast")) {
            outputVideoPreset = "veryfast";
        }
        else if (selectedVideoPreset.equals("Faster")) {
            outputVideoPreset = "faster";
        }
        else if (selectedVideoPreset.equals("Fast")) {
            outputVideoPreset = "fast";
        }
        else if (selectedVideoPreset.equals("Default")) {
            outputVideoPreset = "medium";
        }
        else if (selectedVideoPreset.equals("Slow")) {
            outputVideoPreset = "slow";
        }
        else if (selectedVideoPreset.equals("Slower")) {
            outputVideoPreset = "slower";
        }
        else if (selectedVideoPreset.equals("Very Slow")) {
            outputVideoPreset = "veryslow";
        }

        // Re-encodes only the video stream with libx264 at the chosen preset and CRF. "-c:a copy"
        // passes the audio stream through unchanged.
        String complexCommand[] = {"-i",videoPath,"-c:v","libx264","-preset",outputVideoPreset,"-crf",outputVideoQuality,"-c:a","copy",outputVideoPath};

        File outputVideoFile=new File(outputVideoPath);

        if (!outputVideoFile.exists()){
            ConvertNow(complexCommand);
        }
        else {
            if (isDialogOpen) {
                // Takes the text after the last dot for the dialog title, so ".../clip.mkv" gives
                // "Already Converted to MKV".
                String videoFormat=outputVideoPath.substring(outputVideoPath.lastIndexOf(".")+1);

                new AlertDialog.Builder(this)
                        .setTitle("Already Converted to "+videoFormat.toUpperCase())
                        .setMessage("Choose action to perform?")
                        .setPositiveButton("RENAME", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Clearing isDialogOpen makes further collisions rename silently
                                // instead of asking again. The next conversion sets it back to true.
                                isDialogOpen = false;
                                gettingReady("-2");
                            }
                        })
                        .setNeutralButton("OVERWRITE", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Deletes the existing file, then runs the same arguments.
                                // outputVideoPath, outputVideoPreset and outputVideoQuality still
                                // hold this call's values.
                                File outputVideoFile=new File(outputVideoPath);
                                outputVideoFile.delete();
                                String complexCommand[] = {"-i",videoPath,"-c:v","libx264","-preset",outputVideoPreset,"-crf",outputVideoQuality,"-c:a","copy",outputVideoPath};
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
            }
            else {
                // renameIncrement starts at 2 for every new conversion. The first silent retry
                // after "-2" therefore tries "-3", then "-4".
                renameIncrement++;
                gettingReady("-"+renameIncrement);
            }
        }
    }

    /**
     * Starts FFmpeg with the given arguments. Progress and outcome arrive later through the
     * response handler, so nothing after execute waits for the conversion.
     */
    public void ConvertNow(String[] complexCommand){

        final FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.execute(complexCommand, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart()
                {
                    progressDialog = new ProgressDialog(VideoConvertToVideo.this);
                    progressDialog.setMax(100);
                    progressDialog.setTitle("Converting Video");
                    progressDialog.setMessage(videoName);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Not cancelable, so the back key cannot dismiss it. Leaving is only possible
                    // through CANCEL or MINIMIZE, or when onFinish dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL" , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Stops the running FFmpeg process and removes the partly written
                            // output, so no half-converted file remains under the final name.
                            ffmpeg.killRunningProcesses();
                            File outputVideoFile=new File(outputVideoPath);
                            if (outputVideoFile.exists())outputVideoFile.delete();
                            progressDialog.dismiss();
                        }
                    });
                    // Sends the user to the home screen while conversion continues.
                    // isInFront=false makes onResume show the dialog again on return.
                    progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "MINIMIZE" , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isInFront=false;
                            Intent startMain = new Intent();
                            startMain.setAction(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startActivity(startMain);
                        }
                    });
                    progressDialog.show();
                }

                @Override
                public void onProgress(String message)
                {
                    try {
                        // Called for each FFmpeg output line. Lines without progress information
                        // yield 0, and a parse error shows its message as a toast instead of
                        // stopping the run.
                        int progress = (int) getProgress(message);
                        progressDialog.setProgress(progress);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(VideoConvertToVideo.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String s)
                {
                    // A failed run may leave a partial file at outputVideoPath, so it is removed
                    // before the failure toast.
                    File outputVideoFile=new File(outputVideoPath);
                    if (outputVideoFile.exists()){
                        outputVideoFile.delete();
                    }
                    Toast toast = Toast.makeText(VideoConvertToVideo.this, "Conversion failed", Toast.LENGTH_SHORT);
                    toast.show();
                }

                @Override
                public void onSuccess(String s)
                {
                    Toast toast = Toast.makeText(VideoConvertToVideo.this, "Video successfully converted", Toast.LENGTH_LONG);
                    toast.show();
                }

                @Override
                public void onFinish()
                {
                    // Runs after either success or failure. It closes the dialog and asks the
                    // media scanner to index the output path so the new file shows up in media
                    // apps.
                    isInFront = true;
                    progressDialog.dismiss();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputVideoPath))));
                }

            });
        }
        catch (FFmpegCommandAlreadyRunningException e) {
            // FFmpeg accepts one command at a time, so a second request while one is running ends
            // here.
            Toast toast = Toast.makeText(VideoConvertToVideo.this, "Video conversion already running", Toast.LENGTH_SHORT);
            toast.show();
            // This re-shows the dialog created by the conversion that is already running, if this
            // activity started it; a run from another screen has no dialog here.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Converts an FFmpeg status line into a percentage of the source length. Only lines containing
     * "speed" are treated as status lines, and every other line gives 0.
     */
    private long getProgress(String message)
    {
        if (message.contains("speed"))
        {
            // The class [\d\w:] stops at the first dot, so "time=00:01:23.45" captures "00:01:23"
            // and the fractional seconds are dropped. The capture is then split into hours,
            // minutes and seconds.
            Pattern p = Pattern.compile("time=([\\d\\w:]+)");
            Matcher m = p.matcher(message);
            m.find();
            String timeString = m.group(1);

            String[] time=timeString.split(":");
            long hours=Long.parseLong(time[0]);
            long minutes=Long.parseLong(time[1]);
            long sec=Long.parseLong(time[2]);
            long currentDuration=(TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + sec);
            // Percentage of the source length reached, truncated. For example, 83 s into a 200 s
            // clip gives 83*100/200 = 41. A clip shorter than one second counts as one second.
            return (currentDuration*100)/Math.max(videoLengthInSec, 1);
        }
        else return 0;
    }

    /**
     * Toggles playback. Pausing stores the position and marks the clip as paused for onResume.
     * Resuming restarts the once-a-second polling, because that loop ends whenever playback stops.
     */
    public void playPauseVideo(){
        if (isVideoPlaying) {
            videoStopPosition = videoView.getCurrentPosition();
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
            alpha.setDuration(400);
            alpha.setFillAfter(true);
            playPauseImage.startAnimation(alpha);
            isVideoPlaying=false;
            isVideoPaused=true;
        }
        else {
            videoView.start();
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
            alpha.setDuration(2000);
            alpha.setFillAfter(true);
            playPauseImage.startAnimation(alpha);
            isVideoPlaying=true;
            isVideoPaused=false;
            updateCurrentDuration();
        }
    }

    /**
     * Acts only while playing, so pressing convert on an already paused clip changes nothing and
     * keeps the saved position.
     */
    public void pauseVideo(){
        if (isVideoPlaying) {
            videoStopPosition = videoView.getCurrentPosition();
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
            alpha.setDuration(400);
            alpha.setFillAfter(true);
            playPauseImage.startAnimation(alpha);
            isVideoPlaying=false;
            isVideoPaused=true;
        }
    }

    /**
     * Posts an update at once and then reposts every 1000 ms while the view reports it is playing.
     * When playback stops the loop ends, so each start of playback must call this again. The seek
     * bar gets whole seconds, for example 83500 ms becomes 83.
     */
    public void updateCurrentDuration(){
        Runnable updateTask = new Runnable() {
            public void run() {
                if (videoView.isPlaying()) {
                    long currentDuration = videoView.getCurrentPosition();
                    startTime.setText(getCurrentDuration(currentDuration));
                    handler.postDelayed(this, 1000);
                    playSeekBar.setProgress(videoView.getCurrentPosition() / 1000);
                }
            }
        };
        handler.postDelayed(updateTask, 0);
    }

    /**
     * Formats milliseconds as [hh:]mm:ss with the hour part omitted below one hour. For example,
     * 3725000 ms is 3725 s, which is 1 h 2 min 5 s and gives "01:02:05", while 75000 ms gives
     * "01:15".
     */
    public String getCurrentDuration(long milliseconds){
        long seconds = milliseconds / 1000;
        long hour = seconds / (60 * 60);
        long minute=(seconds/60)%60;
        seconds = seconds % 60;
        String hourStr = hour+"";
        String minuteStr = minute+"";
        String secondsStr = seconds+"";
        if (hour<1) hourStr="";
        else if (hour>9) hourStr=hour+":";
        else hourStr="0"+hour+":";
        if (minute<1) minuteStr="00:";
        else if (minute>9) minuteStr=minute+":";
        else minuteStr="0"+minute+":";
        if (seconds<1) secondsStr="00";
        else if (seconds>9) secondsStr=seconds+"";
        else secondsStr="0"+seconds;
        return hourStr + minuteStr + secondsStr;
    }

    private void getVideoLength(){
        // Reads the duration metadata, which is a string of milliseconds, and truncates it to
        // seconds, so 83999 becomes 83. The retriever is released in finally whether or not
        // parsing succeeds, and a failure from release itself is ignored.
        MediaMetadataRetriever retriever=new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String time=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeInMiliSec=Long.parseLong(time);
            videoLengthInSec = (int) TimeUnit.MILLISECONDS.toSeconds(timeInMiliSec);
        } finally { try { retriever.release(); } catch (IOException e) { } }
    }

}
