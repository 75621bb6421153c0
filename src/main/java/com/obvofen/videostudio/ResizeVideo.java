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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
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

public class ResizeVideo extends AppCompatActivity {
    String videoPath, videoName, videoDuration, width, height, videoResolution, outputVideoPath, outputVideoName;
    String loadedVideoPath = null;
    Boolean isVideoSelected = false, isInFront = true, isDialogOpen;
    boolean isVideoPlaying = false, isVideoPaused = false;
    int videoStopPosition = 0;
    VideoView videoView;
    ImageView playPauseImage;
    TextView description, startTime, endTime;
    RelativeLayout descriptionLayout;
    Handler handler;
    int videoLengthInSec, renameIncrement = 2;
    ProgressDialog progressDialog;
    SeekBar playSeekBar;
    Button resizeButton;
    EditText videoWidth, videoHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resize_video);

        //For Custom Title Bar
        Toolbar appBar = findViewById(R.id.toolbar);
        setSupportActionBar(appBar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);

        //Getting data from previous intent
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("videoPath");
        videoName = intent.getStringExtra("videoName");
        videoDuration = intent.getStringExtra("videoDuration");

        //Finding view by id
        videoView = findViewById(R.id.videoView);
        playPauseImage = findViewById(R.id.playPauseImage);
        descriptionLayout = findViewById(R.id.descriptionLayout);
        description = findViewById(R.id.description);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        playSeekBar = findViewById(R.id.playSeekBar);
        resizeButton = findViewById(R.id.resizeButton);
        videoWidth = findViewById(R.id.videoWidth);
        videoHeight = findViewById(R.id.videoHeight);

        // A TextView marquee only scrolls while the view is selected and single-line.
        description.setSelected(true);
        description.setSingleLine(true);

        handler = new Handler();

        //Initializing FFmpeg library
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        // The FFmpeg binary must be loaded before execute can run a command. The load callbacks
        // are empty, so a load failure shows no message here.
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
            // Handle if FFmpeg is not supported by device
            Toast.makeText(ResizeVideo.this, "Your device is not supported", Toast.LENGTH_LONG).show();
        }

        //On click listener for resize button
        resizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                width = videoWidth.getText().toString();
                height = videoHeight.getText().toString();

                // Width and height are checked in order: empty, non-digit, then range (50–1920
                // wide, 50–1080 high). The digit check keeps letters and signs out of parseInt. A
                // digit string too large for an int still throws there, and the catch shows its
                // message. Each new resize asks again on a name clash.
                try {
                    if (width.isEmpty())
                        Toast.makeText(ResizeVideo.this, "Please enter width", Toast.LENGTH_SHORT).show();
                    else if (height.isEmpty()) {
                        Toast.makeText(ResizeVideo.this, "Please enter height", Toast.LENGTH_SHORT).show();
                    } else if (!width.matches("[0-9]+"))
                        Toast.makeText(ResizeVideo.this, "Width is not valid", Toast.LENGTH_SHORT).show();
                    else if (!height.matches("[0-9]+"))
                        Toast.makeText(ResizeVideo.this, "Height is not valid", Toast.LENGTH_SHORT).show();
                    else if (Integer.parseInt(width) < 50 || Integer.parseInt(width) > 1920) {
                        Toast.makeText(ResizeVideo.this, "Width is not valid. please enter between 50 and 1920", Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(height) < 50 || Integer.parseInt(height) > 1080)
                        Toast.makeText(ResizeVideo.this, "Height is not valid. please enter between 50 and 1080", Toast.LENGTH_SHORT).show();
                    else {
                        // The preview is paused, and its position saved, before the conversion
                        // starts.
                        pauseVideo();
                        isDialogOpen = true;
                        renameIncrement = 2;
                        gettingReady("");
                    }
                } catch (Exception e) {
                    Toast.makeText(ResizeVideo.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //For create options menu
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // Overflow menus hide item icons by default. setOptionalIconsVisible is a restricted
        // support-library call, hence the lint suppression.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            //noinspection RestrictedApi
            m.setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.video_output, menu);
        return true;
    }

    //For performing action when any menu item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_output) {
            Intent intent = new Intent(ResizeVideo.this, VideoOutputActivity.class);
            intent.putExtra("activityAddress", "ResizeVideo");
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_ratting) {
            AlertDialog.Builder firstAsk = new AlertDialog.Builder(this);
            firstAsk.setTitle("Video Studio")
                    .setMessage("If you enjoy using Video Studio? Please take a moment to rate it.\nThanks for your support!")
                    .setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog, int id) {
                            ratting();
                            dialog.cancel();
                        }
                    }).setNegativeButton("NO, THANKS", new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            })
                    .show();
            return true;
        }
        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "Hey, download Video Studio for android: http://play.google.com/store/apps/details?id=" + getPackageName();
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Video Studio");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
            return true;
        }
        if (id == R.id.action_more) {
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:ExampleDev")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev")));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }//end of onOptionsItemSelected method

    //For open app on playstore
    public void ratting() {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }//end of ratting method

    //For getting on Pause event
    @Override
    public void onPause() {
        // Saves the playback position so onResume can seek back to it.
        super.onPause();
        if (videoView != null)
            videoStopPosition = videoView.getCurrentPosition();
    }

    //For getting on Resume event
    @Override
    public void onResume() {
        super.onResume();

        isVideoSelected = true;

        //Initializing value to dialog box
        isDialogOpen = true;

        //Printing video name
        description.setText(videoName);

        //Printing end time of video
        endTime.setText(videoDuration);

        //Getting video length in second
        getVideoLength();

        // loadedVideoPath holds the path last loaded into the VideoView; null means this is the
        // first onResume. The icon shown matches whether playback was running before the pause.
        if (loadedVideoPath != null) {
            if (isVideoPlaying) {
                playPauseImage.setImageResource(R.drawable.pause_image);
                // setFillAfter keeps the icon at the final alpha. The pause icon fades out over 2
                // s and stays hidden; the play icon fades in over 400 ms and stays visible.
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(2000);
                anim.setFillAfter(true);
                playPauseImage.startAnimation(anim);
            } else {
                playPauseImage.setImageResource(R.drawable.play_image);
                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(400);
                anim.setFillAfter(true);
                playPauseImage.startAnimation(anim);
            }

        } else {
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(2000);
            anim.setFillAfter(true);
            playPauseImage.startAnimation(anim);
        }

        // There are three cases. A first load starts playback from the beginning. The same path
        // resumes at the position saved in onPause, either playing or reloaded and paused there. A
        // different path stops the old playback and starts the new one at 0.
        if (loadedVideoPath == null) {
            loadedVideoPath = videoPath;
            try {
                if (!videoView.isPlaying()) {
                    videoView.setVideoPath(videoPath);
                    videoView.requestFocus();

                    //When video play start
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            videoView.start();
                            updateCurrentDuration();
                        }
                    });
                    isVideoPlaying = true;

                    //Setting Max value of seek bar
                    playSeekBar.setMax(videoLengthInSec);
                }
            } catch (Exception e) {
                Toast.makeText(ResizeVideo.this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        } else if (loadedVideoPath.equals(videoPath)) {
            try {
                if (!videoView.isPlaying()) {
                    //Checking video is playing before onPause event
                    if (isVideoPlaying) {
                        // The position comes from onPause, in milliseconds.
                        videoView.seekTo(videoStopPosition);
                        isVideoPlaying = true;
                    }

                    //Checking video is paused before onPause event
                    if (isVideoPaused) {

                        // A paused video is reloaded and, once prepared, seeked and paused again.
                        // This shows the frame at the saved position without resuming playback.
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
                Toast.makeText(ResizeVideo.this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {

                videoView.stopPlayback();
                loadedVideoPath = videoPath;
                videoView.setVideoPath(videoPath);
                videoView.requestFocus();

                //When video play start
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        videoView.start();
                        videoView.seekTo(0);
                        updateCurrentDuration();
                    }
                });
                isVideoPlaying = true;

                //Setting Max value of seek bar
                playSeekBar.setMax(videoLengthInSec);
            } catch (Exception e) {
                Toast.makeText(ResizeVideo.this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        }

        //On change when user change the position of video by seek bar
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (videoView != null && fromUser == true) {
                    // The seek bar counts whole seconds (its max is videoLengthInSec), while
                    // VideoView positions are in milliseconds, hence the factor of 1000. Only user
                    // drags seek here; progress set by updateCurrentDuration arrives with fromUser
                    // false and is ignored.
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

        //On click listener for play/pause button
        playPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseAudio();
            }
        });

        // isInFront is false only after MINIMIZE sent the user to the home screen during a resize,
        // so coming back shows the progress dialog again. onFinish sets it true, so a finished job
        // does not bring the dialog back.
        if (!isInFront) {
            progressDialog.show();
            isInFront = true;
        }
    }

    public void gettingReady(String text) {
        //Getting output video name
        outputVideoName = videoName;
        // indexOf(".") > 0 strips the extension only when a dot follows the first character, so
        // "clip.mp4" becomes "clip" while ".hidden" stays whole. The suffix is then appended, so
        // "clip" plus "-2" gives "clip-2".
        if (videoName.indexOf(".") > 0) {
            outputVideoName = videoName.substring(0, videoName.lastIndexOf("."));
        }
        outputVideoName = outputVideoName + text;
        // The extension comes from videoPath, not videoName, so the output keeps the source
        // container. videoPath must contain a '.', or substring(-1) throws.
        String videoExt = videoPath.substring(videoPath.lastIndexOf("."));
        // Output goes to "Video Studio/Resize Videos" under external storage. In the command, "-s"
        // sets the frame size as WIDTHxHEIGHT from the validated fields, and "-c:a copy" passes
        // the audio through without re-encoding.
        outputVideoPath = Environment.getExternalStorageDirectory() + "/Video Studio/Resize Videos/" + outputVideoName + videoExt;

        //Getting video resolution
        videoResolution = width + "x" + height;

        //Command line to resize video
        String cmd[] = {"-i", videoPath, "-s", videoResolution, "-c:a", "copy", outputVideoPath};

        //if video is already done
        if (!(new File(outputVideoPath)).exists())
            ConvertNow(cmd);
        else if (isDialogOpen) {
            // An existing output is never handed to FFmpeg. The dialog either picks a new name,
            // deletes the file first, or does nothing. isDialogOpen allows the dialog only once
            // per resize, and later name clashes fall through to the automatic renaming below.
            AlertDialog.Builder firstAsk = new AlertDialog.Builder(this);
            firstAsk.setTitle("Already done").setMessage("Choose action to perform?").setPositiveButton("RENAME", new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    isDialogOpen = false;
                    // RENAME always tries the "-2" suffix first. The dialog is now suppressed, so
                    // a further clash goes to the else branch, which counts up from
                    // renameIncrement.
                    gettingReady("-2");
                }
            }).setNeutralButton("OVERWRITE", new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();

                    //Deleting existing file
                    (new File(outputVideoPath)).delete();

                    //Command line to resize video
                    String cmd[] = {"-i", videoPath, "-s", videoResolution, "-c:a", "copy", outputVideoPath};
                    ConvertNow(cmd);
                }
            }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            })
                    .show();
        } else {
            // renameIncrement starts at 2 for every new resize, so successive clashes give "-3",
            // "-4" and so on.
            renameIncrement++;
            gettingReady("-" + renameIncrement);
        }
    }

    //Runs the FFmpeg command that resizes the video
    public void ConvertNow(String[] cmd) {
        FFmpeg ffmpeg = FFmpeg.getInstance(ResizeVideo.this);
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    // The progress dialog is built only when FFmpeg reports that the command
                    // started, so progressDialog stays null until the first resize begins.
                    progressDialog = new ProgressDialog(ResizeVideo.this);
                    progressDialog.setMax(100);
                    progressDialog.setTitle("Resizing Video");
                    progressDialog.setMessage(videoName);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);

                    //on cancel button click
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                        // FFmpeg is stopped before the delete, so the process is not still writing
                        // the file that gets removed; the partial output is then dropped.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            //To stop video resizing
                            ffmpeg.killRunningProcesses();

                            //Deleting existing file
                            File file = new File(outputVideoPath);
                            if (file.exists())
                                file.delete();

                            //Closing progress dialog
                            progressDialog.dismiss();
                        }
                    });

                    //on minimize button click
                    progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "MINIMIZE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Marks that the progress dialog was left open in the background;
                            // onResume reads this flag to show it again.
                            isInFront = false;

                            //For going to background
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
                    // progress status of the command response comes here
                    try {
                        progressDialog.setProgress((int) getProgress(message));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ResizeVideo.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String message) {
                    //  command failed to execute
                    File file = new File(outputVideoPath);
                    if (file.exists())
                        file.delete();

                    Toast.makeText(ResizeVideo.this, "Resizing failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String message) {
                    //  command executed successfully
                    Toast.makeText(ResizeVideo.this, "Video successfully done", Toast.LENGTH_LONG).show();
                }

                // Runs after both success and failure. The media scan broadcast is sent even when
                // onFailure has already deleted the file.
                @Override
                public void onFinish() {
                    //  command execution completed
                    isInFront = true;

                    //Closing progress dialog
                    progressDialog.dismiss();

                    //Adding output video to gallery
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputVideoPath))));
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            Toast.makeText(ResizeVideo.this, "Video resizing already running", Toast.LENGTH_SHORT).show();
            // Shows the dialog of the command already in progress instead of starting a second
            // one, if this activity started it; a run from another screen has no dialog here.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    //For getting progress
    private long getProgress(String message) {
        // Reads the "time=" field of an FFmpeg status line as a percentage of videoLengthInSec.
        // The pattern stops at the '.', so "time=00:01:05.32" gives "00:01:05", which is 65
        // seconds. With a 130-second source, 65 * 100 / 130 = 50. Lines without "speed" report 0.
        if (message.contains("speed")) {
            Pattern pattern = Pattern.compile("time=([\\d\\w:]+)");
            Matcher matcher = pattern.matcher(message);
            matcher.find();
            String[] timeStr = matcher.group(1).split(":");
            // Any parse exception thrown here reaches the catch in onProgress, which shows its
            // message as a toast. A clip shorter than a second counts as one second.
            return ((TimeUnit.HOURS.toSeconds(Long.parseLong(timeStr[0])) + TimeUnit.MINUTES.toSeconds(Long.parseLong(timeStr[1])) + Long.parseLong(timeStr[2])) * 100) / Math.max(videoLengthInSec, 1);
        } else
            return 0;
    }

    //Method to play/pause video
    public void playPauseAudio() {

        //Video is playing
        if (isVideoPlaying) {
            //getting current position
            videoStopPosition = videoView.getCurrentPosition();

            videoView.pause();

            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(400);
            anim.setFillAfter(true);
            playPauseImage.startAnimation(anim);
            isVideoPlaying = false;
            isVideoPaused = true;
        }
        //Video is not playing
        else {
            videoView.start();
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(2000);
            anim.setFillAfter(true);
            playPauseImage.startAnimation(anim);
            isVideoPlaying = true;
            isVideoPaused = false;
            updateCurrentDuration();
        }
    }//end of playPauseAudio method

    //Method to pause video
    public void pauseVideo() {

        //Video is playing
        if (isVideoPlaying) {
            //getting current position
            videoStopPosition = videoView.getCurrentPosition();

            videoView.pause();

            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(400);
            anim.setFillAfter(true);
            playPauseImage.startAnimation(anim);
            isVideoPlaying = false;
            isVideoPaused = true;
        }
    }//end of pauseVideo method

    //For updating current video playing duration
    public void updateCurrentDuration() {
        // Reposts itself every 1000 ms while the video plays and stops once playback pauses or
        // ends. playPauseAudio calls this again when playback resumes, to restart the updates.
        Runnable updater = new Runnable() {
            public void run() {
                if (videoView.isPlaying()) {
                    startTime.setText(getCurrentDuration(videoView.getCurrentPosition()));
                    handler.postDelayed(this, 1000);
                    playSeekBar.setProgress(videoView.getCurrentPosition() / 1000);
                }
            }
        };
        // Posting with zero delay instead of calling run() directly queues the first update on the
        // handler behind the current work.
        handler.postDelayed(updater, 0);
    }

    //Method to convert into duration
    public String getCurrentDuration(long durationInMilliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        String minutesString = "";
        String hoursString = "";

        // Convert total duration into time
        int hours = (int) (durationInMilliseconds / (1000 * 60 * 60));
        // Example: 3725000 ms gives 1 hour, 2 minutes, 5 seconds, shown as "01:02:05". Under an
        // hour the hours part is left out, so 65000 ms gives "01:05". Hours of 10 or more print
        // without padding.
        int minutes = (int) (durationInMilliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((durationInMilliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        //Change hours into 00 format when it come 0
        if (hours < 1)
            hoursString = "";
        else if (hours > 9)
            hoursString = "" + hours + ":";
        else
            hoursString = "0" + hours + ":";


        //Change minutes into 00 format when it come 0
        if (minutes < 1)
            minutesString = "00:";
        else if (minutes > 9)
            minutesString = "" + minutes + ":";
        else
            minutesString = "0" + minutes + ":";

        //Change seconds into 00 format when it come 0
        if (seconds < 1)
            secondsString = "00";
        else if (seconds > 9)
            secondsString = "" + seconds;
        else
            secondsString = "0" + seconds;

        // return timer string
        finalTimerString = hoursString + minutesString + secondsString;
        return finalTimerString;
    }//end of getCurrentDuration method

    /**
     * Reads the duration from the file's metadata; onResume calls this before the seek bar maximum
     * is set.
     */
    private void getVideoLength() {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(videoPath);
            long timeInMillisec = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // The duration metadata is in milliseconds and is truncated to whole seconds, so 130900
            // ms becomes 130. This value is both the seek bar maximum and the divisor in getProgress.
            videoLengthInSec = (int) TimeUnit.MILLISECONDS.toSeconds(timeInMillisec);
        } finally { try { metaRetriever.release(); } catch (IOException e) { } }
    }
}
