/*
 * Plays one video passed in the launching intent and converts it to an animated GIF through an
 * FFmpeg wrapper library. onResume reads the clip length, loads playback or restores it from the
 * saved position and flags, and wires the seek bar and the play/pause overlay;
 * updateCurrentDuration then moves the time label and seek bar once per second while the video
 * plays. The GIF button accepts clips under 181 seconds, pauses playback and calls gettingReady,
 * which builds the output path and ffmpeg arguments, settles a name clash by dialog or by a
 * counted suffix, and hands off to ConvertNow. ConvertNow runs ffmpeg, drives a progress dialog
 * from getProgress, and removes the partial file on cancel or failure. Fields carry the playback
 * flags, stop position, loaded path, output path and rename counter across these calls.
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

public class VideoToGIF extends AppCompatActivity {

    VideoView videoView;
    ImageView playPauseImage;
    RelativeLayout descriptionLayout;
    TextView description;
    TextView startTime;
    TextView endTime;
    SeekBar playSeekBar;
    Button muteButton;
    /**
     * Whether a name clash asks the user. onResume and each GIF button press set it true; RENAME
     * sets it false so later clashes in the same run rename without asking.
     */
    Boolean isDialogOpen;

    /**
     * The three extras are read once in onCreate; videoDuration is shown as given, not computed
     * here.
     */
    String videoPath;
    String videoName;
    String videoDuration;
    /**
     * Path currently set on the VideoView; null until the first onResume, which is how onResume
     * tells a first load from a return.
     */
    String loadedVideoPath = null;
    Boolean isVideoSelected = false;

    /**
     * False after MINIMIZE sends the user home, so the next onResume shows the progress dialog
     * again; onFinish sets it back to true.
     */
    Boolean isInFront = true;
    /**
     * Created in onCreate on the main thread, so the posted update task touches views on that
     * thread.
     */
    Handler handler;
    /**
     * Both flags start false; playPauseVideo and pauseVideo keep them opposite after the first
     * toggle.
     */
    boolean isVideoPlaying = false;
    boolean isVideoPaused = false;
    /**
     * Playback position in milliseconds, saved on pause and in onPause and used for seeking back.
     */
    int videoStopPosition = 0;
    /**
     * Whole seconds, truncated, filled by getVideoLength in onResume; it is 0 before then and is
     * read by the length check, the seek bar maximum and getProgress.
     */
    int videoLengthInSec;

    /**
     * Next counted suffix for silent renames; reset to 2 for each GIF.
     */
    int renameIncrement = 2;
    ProgressDialog progressDialog;
    /**
     * outputVideoName is the video name without its extension plus any suffix; videoLength is the
     * ffmpeg -t value as text.
     */
    String outputVideoName, videoLength;
    /**
     * Last path tried by gettingReady; the OVERWRITE, CANCEL and failure deletions and the media
     * scan all read it, so it must not change while a conversion runs.
     */
    String outputVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_to_gif);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home and is handled as a back press in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra.
        videoPath = intent.getStringExtra("videoPath");
        videoName = intent.getStringExtra("videoName");
        videoDuration = intent.getStringExtra("videoDuration");

        videoView=findViewById(R.id.videoView);
        playPauseImage = findViewById(R.id.playPauseImage);
        descriptionLayout = findViewById(R.id.descriptionLayout);
        description = findViewById(R.id.description);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        playSeekBar = findViewById(R.id.playSeekBar);

        muteButton = findViewById(R.id.muteButton);

        description.setSelected(true);
        description.setSingleLine(true);

        handler = new Handler();

        // getInstance returns the library's shared instance, which ConvertNow fetches again for
        // each run.
        FFmpeg ffMpeg = FFmpeg.getInstance(VideoToGIF.this);

        try {
            // All four load callbacks are empty; only an unsupported device, reported by the
            // exception, reaches the user here.
            ffMpeg.loadBinary(new LoadBinaryResponseHandler() {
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
        }
        catch (FFmpegNotSupportedException e) {
            Toast.makeText(VideoToGIF.this, "Your device is not supported", Toast.LENGTH_LONG).show();
        }

        // This button starts the GIF conversion
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The limit works on truncated seconds: a 180.9 s clip has videoLengthInSec
                    // 180 and passes, a 181.2 s clip has 181 and is refused.
                    if(videoLengthInSec < 181) {
                        // Pausing first keeps the frame and position still while a dialog or the
                        // conversion runs.
                        pauseVideo();
                        // Each new GIF asks again on a name clash.
                        isDialogOpen = true;
                        renameIncrement = 2;
                        // An empty suffix makes the first attempt use the plain video name.
                        gettingReady("");
                    }
                    else
                        Toast.makeText(VideoToGIF.this, "Sorry! video too long to create GIF", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e){
                    // Any exception from preparing the conversion is shown as a toast instead of
                    // ending the activity.
                    Toast.makeText(VideoToGIF.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {

        // setOptionalIconsVisible is a restricted support-library call, hence the lint
        // suppression; it makes icons show in the overflow menu.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id==android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_ratting) {
            // The positive button opens the store listing through ratting; either button closes
            // the dialog.
            new AlertDialog.Builder(VideoToGIF.this)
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

        if (id == R.id.action_share) {
            // Shares plain text holding a store link built from this package name.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            String myapp="http://play.google.com/store/apps/details?id="+getPackageName();
            String text = "Hey, download Video Studio for android: "+myapp;
            i.putExtra(Intent.EXTRA_SUBJECT, "Video Studio");
            i.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(i, "Share via"));

            return true;
        }

        if(id==R.id.action_more) {

            try {
                // The market: scheme needs a store app; without one the ActivityNotFoundException
                // falls back to the web page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExamplePublisher")));
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same fallback as the publisher link: store app first, web page if no app handles the market:
     * URI.
     */
    public void ratting(){
        try{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName())));
        }
        catch (ActivityNotFoundException e){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName())));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the position so onResume can seek back to it.
        if(videoView!=null)
            videoStopPosition = videoView.getCurrentPosition();
    }

    @Override
    public void onResume() {

        super.onResume();

        // isDialogOpen returns to true on every resume, so a clash after coming back asks again.
        isVideoSelected = true;
        isDialogOpen = true;

        description.setText(videoName);
        endTime.setText(videoDuration);

        // Must run before the seek bar maximum is set below and before the GIF button reads the
        // length.
        getVideoLength();

        // The overlay matches the playback state: while playing, the pause icon fades out over 2 s
        // and stays hidden through setFillAfter; while paused, the play icon fades in over 400 ms.
        // A first load fades the pause icon because playback starts on its own.
        if(loadedVideoPath != null) {
            if (isVideoPlaying) {
                playPauseImage.setImageResource(R.drawable.pause_image);
                AlphaAnimation animation1 = new AlphaAnimation(1, 0);
                animation1.setDuration(2000);
                animation1.setFillAfter(true);
                playPauseImage.startAnimation(animation1);
            }
            else {
                playPauseImage.setImageResource(R.drawable.play_image);
                AlphaAnimation animation1 = new AlphaAnimation(0, 1);
                animation1.setDuration(400);
                animation1.setFillAfter(true);
                playPauseImage.startAnimation(animation1);
            }
        }
        else {
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation animation1 = new AlphaAnimation(1, 0);
            animation1.setDuration(2000);
            animation1.setFillAfter(true);
            playPauseImage.startAnimation(animation1);
        }

        // First load: the video starts once prepared, but isVideoPlaying is set true at once,
        // before preparation ends.
        if(loadedVideoPath==null){

            loadedVideoPath = videoPath;
            try{
                if(!videoView.isPlaying()){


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

                    // The maximum is in seconds, matching the seek bar's second-based progress.
                    playSeekBar.setMax(videoLengthInSec);
                }
            }
            catch (Exception e){
                Toast.makeText(VideoToGIF.this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        }
        else if(loadedVideoPath.equals(videoPath)){
            try{
                if(!videoView.isPlaying()){

                    if(isVideoPlaying){
                        videoView.seekTo(videoStopPosition);
                        isVideoPlaying = true;
                    }
                    if(isVideoPaused){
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
            }
            catch (Exception e){
                Toast.makeText(VideoToGIF.this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        }
        else {

            try{
                // A different path from the loaded one: stop the old playback, load the new one
                // and play from the start.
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

                playSeekBar.setMax(videoLengthInSec);
            }
            catch (Exception e){
                Toast.makeText(VideoToGIF.this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        }

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the update task's setProgress arrives with fromUser false,
                // so it does not seek. For example, progress 75 seeks to 75000 ms and shows
                // "01:15".
                if(videoView != null && fromUser) {
                    videoView.seekTo(progress * 1000);
                    startTime.setText(getCurrentDuration(progress * 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Each tap toggles playback through playPauseVideo.
        playPauseImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playPauseVideo();
            }
        });

        // Dialog buttons close the dialog after their click, so after MINIMIZE it is shown again
        // here; progressDialog is set because MINIMIZE exists only on a created dialog.
        if(!isInFront){
            progressDialog.show();
            isInFront = true;
        }
    }

    public void gettingReady(String incrementNumber){

        outputVideoName = videoName;
        // The first dot must not lead the name, but the last dot is the one cut: "clip.v1.mp4"
        // becomes "clip.v1", while ".mp4" and "clip" stay whole.
        if(videoName.indexOf(".") > 0)
            outputVideoName = videoName.substring(0, videoName.lastIndexOf("."));

        // For example "clip" with "-2" gives "clip-2".
        outputVideoName = outputVideoName + incrementNumber;

        // A path without a dot has no extension.
        String actualVideExt = "";
        if(videoPath.lastIndexOf(".") > 0)
            actualVideExt = videoPath.substring(videoPath.lastIndexOf("."));
        // The output always goes to the fixed GIF folder under external storage, whatever the
        // source folder.
        outputVideoPath = Environment.getExternalStorageDirectory() + "/Video Studio/GIFs/" + outputVideoName + ".gif";
        // The whole seconds rounded up, so the clip's last fraction of a second is kept and a clip
        // shorter than a second still gives frames.
        videoLength = String.valueOf(videoLengthInSec + 1);

        // Input, a scale filter to 500 px wide with height -1 keeping the aspect ratio, the
        // duration limit, 10 output frames per second, and the output whose .gif extension selects
        // the GIF format.
        String[] command = {"-i", videoPath, "-vf", "scale=500:-1", "-t", videoLength, "-r", "10", outputVideoPath};

        File file = new File(outputVideoPath);

        // No clash, so conversion starts at once.
        if(!file.exists())
            ConvertNow(command);
        else{

            // isDialogOpen is reset to true for every new GIF, so the first clash asks the user.
            // After RENAME it stays false, and later clashes skip the dialog and count upward.
            if (isDialogOpen){

                new AlertDialog.Builder(VideoToGIF.this)
                        .setTitle("GIF Already Created")
                        .setMessage("Choose action to perform?")
                        .setPositiveButton("RENAME", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                isDialogOpen = false;
                                // RENAME tries "-2" directly. With isDialogOpen now false, a clash
                                // there goes to the counting branch: if clip.gif and clip-2.gif
                                // exist, the next try is clip-3.gif.
                                gettingReady("-2");
                            }
                        })
                        .setNeutralButton("OVERWRITE", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Deletes the clashing file first, then rebuilds the same
                                // arguments from the fields the last gettingReady call set.
                                File file = new File(outputVideoPath);
                                file.delete();
                                String[] command = {"-i", videoPath, "-vf", "scale=500:-1", "-t", videoLength, "-r", "10", outputVideoPath};

                                ConvertNow(command);
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing is converted, and isDialogOpen stays true for the next
                                // attempt.
                                dialog.cancel();
                            }
                        })
                        .show();

            }else{
                // renameIncrement starts at 2 for every new GIF, so when "-2" exists the next try
                // is "-3".
                renameIncrement++;
                // Each recursive call checks the file again, so recursion depth grows with the
                // number of existing suffixed files.
                gettingReady("-"+renameIncrement);
            }
        }

    }

    public void ConvertNow(String[] command){

        // Final so the CANCEL button inside the callbacks can stop this instance's process.
        final FFmpeg ffMpeg = FFmpeg.getInstance(VideoToGIF.this);
        try {
            ffMpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    // The dialog is created only here, so progressDialog stays null until the
                    // first conversion starts. The reshow in onResume depends on it being set, and
                    // the already-running path shows it only when it is.
                    progressDialog = new ProgressDialog(VideoToGIF.this);
                    // A maximum of 100 matches the percentage getProgress returns.
                    progressDialog.setMax(100);
                    progressDialog.setTitle("Creating GIF");
                    progressDialog.setMessage(videoName);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Not cancelable, so back presses and outside touches leave it open; only its
                    // buttons or onFinish close it.
                    progressDialog.setCancelable(false);

                    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stops ffmpeg, removes the partial GIF and closes the dialog.
                            ffMpeg.killRunningProcesses();
                            File file = new File(outputVideoPath);
                            if(file.exists())
                                file.delete();

                            progressDialog.dismiss();
                        }
                    });

                    progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "MINIMIZE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Marks the dialog for reshowing in onResume, then opens the home
                            // screen while the conversion goes on.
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
                    try{
                        // Exceptions from parsing an output line are caught here and shown as a
                        // toast.
                        int progress = (int) getProgress(message);
                        progressDialog.setProgress(progress);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(VideoToGIF.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String message) {
                    // Removes any partial output so a failed run leaves no GIF behind.
                    File file = new File(outputVideoPath);
                    if(file.exists())
                        file.delete();
                    Toast.makeText(VideoToGIF.this, "GIF failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String message) {
                    Toast.makeText(VideoToGIF.this, "GIF successfully created", Toast.LENGTH_SHORT).show();
                    Toast.makeText(VideoToGIF.this, "GIF saved in 'Video Studio -> GIFs' folder", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure: resets the minimize flag, closes the dialog
                    // and asks the media scanner to index the output path so gallery apps can list
                    // it.
                    isInFront = true;
                    progressDialog.dismiss();

                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputVideoPath))));
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(VideoToGIF.this, "GIF process already running", Toast.LENGTH_SHORT).show();
            // Shows the dialog of the conversion that is already running, if this activity
            // started it; a run from another screen has no dialog here.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    // Turns the "time=" field of an ffmpeg output line into a percentage of the video length
    private long getProgress(String message) {
        // Only output lines containing "speed" are treated as progress lines; any other line gives
        // 0.
        if (message.contains("speed")) {
            // \w excludes '.', so "time=00:00:07.20" captures "00:00:07" and the fraction is
            // dropped.
            Matcher matcher = Pattern.compile("time=([\\d\\w:]+)").matcher(message);
            matcher.find();
            String out_time = matcher.group(1);

            String[] hms = out_time.split(":");
            // Hours, minutes and seconds summed: "00:00:07" gives 7, which in a 12 s clip returns
            // 7 * 100 / 12 = 58.
            long seconds = TimeUnit.HOURS.toSeconds(Long.parseLong(hms[0])) + TimeUnit.MINUTES.toSeconds(Long.parseLong(hms[1])) + Long.parseLong(hms[2]);

            // Integer percentage of the whole clip. For example, a time of 00:01:30 in a 180 s
            // video gives 90 * 100 / 180 = 50, and the division truncates toward zero. A clip
            // shorter than a second counts as one second.
            return (seconds*100) /Math.max(videoLengthInSec, 1);
        }
        return 0;
    }

    /**
     * Toggles playback. Pausing saves the position first; starting calls updateCurrentDuration
     * again because the update task ends itself once playback stops.
     */
    public void playPauseVideo(){
        if(isVideoPlaying){
            videoStopPosition = videoView.getCurrentPosition();
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation animation1 = new AlphaAnimation(0, 1);
            animation1.setDuration(400);
            animation1.setFillAfter(true);
            playPauseImage.startAnimation(animation1);
            isVideoPlaying = false;
            isVideoPaused = true;
        }
        else {
            videoView.start();
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation animation1 = new AlphaAnimation(1, 0);
            animation1.setDuration(2000);
            animation1.setFillAfter(true);
            playPauseImage.startAnimation(animation1);
            isVideoPlaying = true;
            isVideoPaused = false;
            updateCurrentDuration();
        }
    }

    /**
     * One-way pause for the GIF button; does nothing when the video is not playing.
     */
    public void pauseVideo(){
        if(isVideoPlaying){
            videoStopPosition = videoView.getCurrentPosition();
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation animation1 = new AlphaAnimation(0, 1);
            animation1.setDuration(400);
            animation1.setFillAfter(true);
            playPauseImage.startAnimation(animation1);
            isVideoPlaying = false;
            isVideoPaused = true;
        }
    }

    /**
     * Posts a task at once that refreshes the time label and seek bar and posts itself again after
     * 1000 ms while the view plays. The first check that finds playback stopped ends the chain, so
     * each restart needs a new call.
     */
    public void updateCurrentDuration() {
        Runnable mUpdateTimeTask = new Runnable() {
            @Override
            public void run() {
                if(videoView.isPlaying()) {
                    startTime.setText(getCurrentDuration(videoView.getCurrentPosition()));
                    handler.postDelayed(this, 1000);
                    // Progress in whole seconds, matching the maximum set in onResume.
                    playSeekBar.setProgress(videoView.getCurrentPosition()/1000);
                }
            }
        };
        handler.postDelayed(mUpdateTimeTask, 0);
    }

    /**
     * Formats milliseconds as mm:ss, with an hour field only from one hour on. For example 3725000
     * ms is 3725 s, split into 1 h, 2 min and 5 s, giving "01:02:05"; 75000 ms gives "01:15".
     * Hours above 9 print unpadded, as in "12:00:00".
     */
    public String getCurrentDuration(long milliseconds){

        String finalDuration="";
        long seconds = milliseconds/1000;
        long hours = seconds/3600;
        long minutes = (seconds-(hours*3600))/60;
        seconds = seconds-(hours*3600)-(minutes*60);

        if(hours < 1)
            finalDuration += "";
        else if(hours > 9){
            finalDuration += Long.toString(hours)+":";
        }
        else {
            finalDuration += "0"+Long.toString(hours)+":";
        }

        if(minutes < 1)
            finalDuration += "00:";
        else if(minutes > 9){
            finalDuration += Long.toString(minutes)+":";
        }
        else {
            finalDuration += "0"+Long.toString(minutes)+":";
        }

        if(seconds < 1)
            finalDuration+="00";
        else if(seconds > 9){
            finalDuration+=Long.toString(seconds);
        }
        else {
            finalDuration+="0"+Long.toString(seconds);
        }

        return finalDuration;
    }

    private void getVideoLength(){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // The duration key holds milliseconds as text; conversion to seconds truncates, so
            // 12800 ms gives 12.
            long timeInmillisec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoLengthInSec=(int) TimeUnit.MILLISECONDS.toSeconds(timeInmillisec);
        } finally { try { retriever.release(); } catch (IOException e) { } }
    }

}
