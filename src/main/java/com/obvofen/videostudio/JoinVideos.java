/*
 * Plays a first video named in the launching intent, lets the user pick a second video from a
 * chooser, and joins the two end to end with ffmpeg into a folder on external storage. onCreate
 * loads the ffmpeg binary and wires the buttons, and onResume loads or restores playback from the
 * shared fields loadedVideoPath, videoStopPosition, isVideoPlaying and isVideoPaused. A Handler
 * updates the seek bar and time label once a second while the video plays. A merge goes through
 * gettingReady, which settles name clashes, then ConvertNow, which runs the command and shows
 * progress that getProgress works out from both videos' lengths. The merge button refuses to start
 * until a second video has been chosen, because the command and the progress divisor both need it.
 */
package com.obvofen.videostudio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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

public class JoinVideos extends AppCompatActivity {

    /**
     * videoPath, videoName and videoDuration come from the launching intent, and video2Path comes
     * from the chooser result. loadedVideoPath records which path the VideoView was last given and
     * starts as null, which onResume reads as the first show.
     */
    String videoPath, videoName, videoDuration, video2Path, loadedVideoPath = null;
    VideoView videoView;
    ImageView playPauseImage;
    TextView description, startTime, endTime, chooseText;
    RelativeLayout descriptionLayout;
    SeekBar playSeekBar;
    Button mergeButton, chooseButton;
    ProgressDialog progressDialog;
    /**
     * isDialogOpen true means a name clash asks the user what to do, and false means gettingReady
     * picks the next free suffix on its own. isInFront goes false when the join dialog is left
     * through MINIMIZE, so the next onResume can show it again.
     */
    Boolean isVideo2Selected = false, isInFront = true, isDialogOpen;

    /**
     * playPauseAudio and pauseVideo always set these two flags to opposite values. onResume reads
     * them to decide whether to seek back or to reload and hold the paused frame.
     */
    boolean isVideoPlaying = false, isVideoPaused = false;
    /**
     * videoStopPosition is in milliseconds and is saved on every pause and in onPause.
     * renameIncrement is the last number tried as a file name suffix.
     */
    int videoStopPosition = 0, renameIncrement = 2;
    Handler handler;
    /**
     * Both lengths are whole seconds. The seek bar uses the same unit, so videoLengthInSec doubles
     * as its max.
     */
    int videoLengthInSec, video2LengthInSec;
    private static final int SELECT_VIDEO = 1;
    /**
     * outputVideoPath is set by gettingReady and read later by the OVERWRITE button and by the
     * ffmpeg callbacks, so it must still hold the current run's path when those fire.
     */
    String outputVideoName, outputVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_videos);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The three extras are read only once. videoName and videoPath later go through string
        // methods in gettingReady and onResume, so the launcher is expected to supply them.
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
        chooseText = findViewById(R.id.chooseText);
        playSeekBar = findViewById(R.id.playSeekBar);
        mergeButton = findViewById(R.id.mergeButton);
        chooseButton = findViewById(R.id.chooseButton);

        description.setSelected(true);
        description.setSingleLine(true);

        // The Handler is made on the main thread, so the runnables posted by updateCurrentDuration
        // run there and may touch views.
        handler = new Handler();


        // The ffmpeg binary is loaded once here, before any join runs. On devices it does not
        // support, only a toast is shown.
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

        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isVideo2Selected) {
                        pauseVideo();
                        // Playback is paused first. The empty suffix makes the first try use the
                        // plain video name, and each new join asks again on a name clash.
                        isDialogOpen = true;
                        renameIncrement = 2;
                        gettingReady("");

                    } else {
                        Toast.makeText(JoinVideos.this, "Please choose 2nd video to join", Toast.LENGTH_SHORT).show();
                    }
                } catch(Exception e) {
                    Toast.makeText(JoinVideos.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The chooser result comes back to onActivityResult under the SELECT_VIDEO request code.
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Choose Video"), SELECT_VIDEO);
            }
        });

    }

    /**
     * Only a successful result for SELECT_VIDEO is handled. Backing out of the chooser keeps any
     * earlier second video as it was.
     */
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        if (resCode == RESULT_OK) {
            if (reqCode == SELECT_VIDEO) {
                video2Path = getPath(data.getData());

                if (video2Path != null) {
                    // The second video's length is kept so join progress counts both videos.
                    video2LengthInSec = getVideoLength(video2Path);
                    isVideo2Selected = true;
                    chooseText.setText("Video Selected");
                }
            }
        }
    }

    /**
     * Maps the content URI to a file path through the DATA column, since ffmpeg needs a path.
     * Returns null when the resolver gives no cursor, and the caller then leaves the second
     * video unselected.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Video.Media.DATA};

        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if(cursor != null){
            try {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // DATA column. The finally block still closes the cursor on that path.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        else return null;
    }

    /**
     * setOptionalIconsVisible is a restricted support-library call, hence the lint suppression. It
     * makes the menu's icons show inside the overflow list too.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }

        getMenuInflater().inflate(R.menu.video_output, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            onBackPressed();
            return true;
        } else if (id == R.id.action_output) {
            // The output list screen learns which screen opened it through the "activityAddress"
            // extra.
            Intent intent = new Intent(JoinVideos.this, VideoOutputActivity.class);
            intent.putExtra("activityAddress", "JoinVideos");
            startActivity(intent);
            return true;
        } else if(id == R.id.action_ratting) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set title
            alertDialogBuilder.setTitle("Video Studio");

            // set dialog message
            alertDialogBuilder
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
                    });

            // create alert dialog
            alertDialogBuilder.show();

            return true;
        } else if(id == R.id.action_share){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String text = "Hey, download Video Studio for android: http://play.google.com/store/apps/details?id=" + getPackageName();
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Studio");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sendIntent,"Share via"));
            return true;
        } else if(id == R.id.action_more){
            try {
                // The store app's market scheme is tried first. When no app handles it,
                // ActivityNotFoundException sends the same request to a web address instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExamplePublisher")));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens this app's store page, with the same fallback from the market scheme to a web address
     * when no store app is installed.
     */
    public void ratting() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * The position is saved here so that onResume can seek back to it after the activity returns.
     */
    public void onPause() {
        super.onPause();
        if(videoView != null) {
            videoStopPosition = videoView.getCurrentPosition();
        }
    }

    /**
     * Runs on the first show and on every return. It allows the name-clash dialog again, refreshes
     * the labels and reads the first video's length again. It then picks one of three playback
     * paths by comparing loadedVideoPath with videoPath.
     */
    @Override
    public void onResume() {
        super.onResume();
        isDialogOpen = true;
        description.setText(videoName);
        endTime.setText(videoDuration);
        videoLengthInSec = getVideoLength(videoPath);


        // loadedVideoPath is null only on the first resume. After that it holds the path currently
        // loaded into the VideoView.
        if (loadedVideoPath != null) {

            // While playing, the pause icon fades out over 2 s. While paused, the play icon fades
            // in over 0.4 s. setFillAfter keeps either end state after the animation.
            if(isVideoPlaying){
                playPauseImage.setImageResource(R.drawable.pause_image);

                AlphaAnimation anim = new AlphaAnimation(1, 0);
                anim.setDuration(2000);
                anim.setFillAfter(true);
                playPauseImage.startAnimation(anim);
            } else{
                playPauseImage.setImageResource(R.drawable.play_image);

                AlphaAnimation anim = new AlphaAnimation(0, 1);
                anim.setDuration(400);
                anim.setFillAfter(true);
                playPauseImage.startAnimation(anim);
            }
        } else{
            playPauseImage.setImageResource(R.drawable.pause_image);

            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(2000);
            anim.setFillAfter(true);
            playPauseImage.startAnimation(anim);
        }

        // On the first show the video is loaded and started once it is prepared. The updater is
        // started after start(), because it only reschedules itself while isPlaying() is true.
        if(loadedVideoPath == null){
            loadedVideoPath = videoPath;
            try {
                if (!videoView.isPlaying()) {
                    videoView.setVideoPath(videoPath);
                    videoView.requestFocus();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            videoView.start();
                            updateCurrentDuration();
                        }
                    });
                    isVideoPlaying = true;
                    playSeekBar.setMax(videoLengthInSec);
                }
            } catch (Exception e) {
                Toast.makeText( this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        }
        else if (loadedVideoPath.equals(videoPath)) {
            try {
                if (!videoView.isPlaying()) {
                    if(isVideoPlaying){
                        videoView.seekTo(videoStopPosition);
                        isVideoPlaying = true;
                    }
                    if(isVideoPaused) {
                        videoView.setVideoPath(videoPath);
                        videoView.requestFocus();
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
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
                Toast.makeText( this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        } else{
            // A different path stops the old playback, records the new path and starts it from 0,
            // resetting the seek bar's max to the new length.
            try {
                videoView.stopPlayback();
                loadedVideoPath = videoPath;
                videoView.setVideoPath(videoPath);
                videoView.requestFocus();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        videoView.start();
                        videoView.seekTo(0);
                        updateCurrentDuration();
                    }
                });
                isVideoPlaying = true;
                playSeekBar.setMax(videoLengthInSec);

            } catch (Exception e) {
                Toast.makeText( this, "Error in play video", Toast.LENGTH_SHORT).show();
            }
        }

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The bar counts seconds, so a value of 83 seeks to 83000 ms. Only user drags
                // seek, so the updater's own setProgress calls never feed back into the video.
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

        // The listeners are set again on every resume, each time replacing the previous one.
        playPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseAudio();
            }
        });

        // Shows the join dialog again when returning after MINIMIZE.
        if(!isInFront) {
            progressDialog.show();
            isInFront = true;
        }
    }

    /**
     * Builds the output path from the video name, the given suffix and the first video's
     * extension, then runs the join. If the file already exists, it asks before acting, or picks
     * the next free suffix on its own.
     */
    public void gettingReady(String renameNumber) {
        // The extension is stripped only when the first dot is past position 0. For example
        // "clip.mp4" becomes "clip", while ".clip" keeps its whole name.
        outputVideoName = videoName;
        if(videoName.indexOf(".") > 0) {
            outputVideoName = videoName.substring(0, videoName.lastIndexOf("."));
        }
        outputVideoName = outputVideoName + renameNumber;

        // The joined video keeps the first video's type.
        String videoExtension = videoPath.substring(videoPath.lastIndexOf("."));
        // With videoName "clip.mp4", suffix "-3" and a first video ending ".mp4", the output
        // becomes ".../Video Studio/Join Videos/clip-3.mp4".
        outputVideoPath = Environment.getExternalStorageDirectory() + "/Video Studio/Join Videos/" + outputVideoName + videoExtension;

        // The concat filter plays the first video's picture and sound, then the second's, into one
        // video stream [v] and one audio stream [a], which -map then writes out. Both inputs are
        // re-encoded; each needs an audio stream, and both the same frame size, or ffmpeg fails.
        // -vsync vfr keeps each frame's own time, so clips of two frame rates join without
        // duplicated frames.
        String[] command = new String[]{"-i", videoPath, "-i", video2Path, "-filter_complex", "[0:v][0:a][1:v][1:a]concat=n=2:v=1:a=1[v][a]", "-map", "[v]", "-map", "[a]", "-vsync", "vfr", outputVideoPath};

        // Only whether the file exists is checked. Any existing file at that path counts as
        // already joined.
        if (!new File(outputVideoPath).exists()) {
            ConvertNow(command);
        } else {
            // On the first clash of a join, isDialogOpen is true, so the user chooses between
            // RENAME, OVERWRITE and CANCEL.
            if(isDialogOpen) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // set title
                alertDialogBuilder.setTitle("Already Joined");

                // set dialog message
                alertDialogBuilder
                        .setMessage("Choose action to perform?")
                        .setPositiveButton("RENAME", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                isDialogOpen = false;
                                // RENAME switches off the dialog and tries "-2". If "clip-2.mp4"
                                // also exists, the silent branch moves renameIncrement from 2 to 3
                                // and lands on "clip-3.mp4".
                                gettingReady("-2");
                            }
                        })
                        .setNeutralButton("OVERWRITE", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // The old file is removed first, since the command carries no flag
                                // telling ffmpeg to overwrite an existing output.
                                new File(outputVideoPath).delete();
                                // Rebuilds the same command, using outputVideoPath, which still
                                // holds the clashing name.
                                String[] command = new String[]{"-i", videoPath, "-i", video2Path, "-filter_complex", "[0:v][0:a][1:v][1:a]concat=n=2:v=1:a=1[v][a]", "-map", "[v]", "-map", "[a]", "-vsync", "vfr", outputVideoPath};
                                ConvertNow(command);
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int id) {
                                // CANCEL starts no join and leaves the existing file untouched.
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                alertDialogBuilder.show();

            } else{
                // renameIncrement starts at 2, so the next tries are "-3", "-4" and so on,
                // recursing until a free name is found. The next join sets isDialogOpen back to
                // true and renameIncrement back to 2.
                renameIncrement++;
                gettingReady("-" + renameIncrement);
            }
        }
    }

    public void ConvertNow(String[] command) {
        // Runs the join command. The progress dialog lives only while it runs, and every exit path
        // (cancel, failure, finish) closes it.
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    // Each run makes a new dialog with a max of 100, matching the percentage from
                    // getProgress. It cannot be cancelled by Back, so only its two buttons act on
                    // it.
                    progressDialog = new ProgressDialog(JoinVideos.this);
                    progressDialog.setMax(100);
                    progressDialog.setTitle("Joining Videos");
                    progressDialog.setMessage(videoName);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling kills ffmpeg and removes the partial output, so a later
                            // join with the same name is not treated as already joined.
                            ffmpeg.killRunningProcesses();
                            File outputFile = new File(outputVideoPath);
                            if(outputFile.exists()) {
                                outputFile.delete();
                            }

                            progressDialog.dismiss();
                        }

                    });

                    progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "MINIMIZE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // MINIMIZE sends the user to the home screen while the join keeps
                            // running. isInFront false tells onResume to show the dialog again,
                            // and onFinish sets it back to true.
                            isInFront = false;
                            Intent setIntent = new Intent();
                            setIntent.setAction(Intent.ACTION_MAIN);
                            setIntent.addCategory(Intent.CATEGORY_HOME);
                            startActivity(setIntent);
                        }
                    });

                    progressDialog.show();
                }

                @Override
                public void onProgress(String message) {
                    try {
                        // The value from getProgress goes straight to the bar as a percentage of
                        // both videos' combined length.
                        long progress = getProgress(message);
                        progressDialog.setProgress((int) progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(JoinVideos.this ,e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String message) {
                    // A failed run deletes the partial output, so retrying with the same name is
                    // not treated as a clash.
                    File outputFile = new File(outputVideoPath);
                    if(outputFile.exists()) {
                        outputFile.delete();
                    }
                    Toast.makeText(JoinVideos.this ,"Joining failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String message) {
                    Toast.makeText(JoinVideos.this ,"Videos successfully joined", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {
                    // onFinish follows both success and failure. It closes the dialog and asks the
                    // media scanner to index the output path so that gallery apps can list it.
                    isInFront = true;
                    progressDialog.dismiss();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputVideoPath))));
                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(this, "Videos joining already running", Toast.LENGTH_SHORT).show();
            // The dialog from the run already in progress is shown again instead of starting a
            // second one, if this activity started it; a run from another screen has no dialog
            // here.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Turns one line of ffmpeg progress output into a percentage of the joined length, which is
     * both videos' lengths added.
     * Only lines containing "speed" are parsed; any other line reports 0.
     */
    private long getProgress(String message) {
        if(message.contains("speed")) {
            // "\\d" and "\\w" do not match a dot, so "time=00:01:23.45" yields "00:01:23". This
            // splits into 0 h, 1 min and 23 s, giving 83 seconds, and the fractional part is
            // dropped.
            String regex = "time=([\\d\\w:]+)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(message);
            matcher.find();

            String[] time = matcher.group(1).split(":");

            // The first part counts hours, the second minutes and the third seconds, each parsed
            // as a whole number.
            long seconds = TimeUnit.HOURS.toSeconds(Long.parseLong(time[0])) + TimeUnit.MINUTES.toSeconds(Long.parseLong(time[1])) + Long.parseLong(time[2]);

            // With an 83 s position in 166 s of video: 83*100/166 = 50. The division is in long
            // integers, so fractions are dropped. Clips shorter than a second in all count as one
            // second. Any exception thrown here reaches the catch in onProgress.
            return (seconds * 100) / Math.max(videoLengthInSec + video2LengthInSec, 1);
        } else {
            return 0;
        }
    }

    /**
     * Toggles playback. The position is saved before pausing so that onResume can return to it.
     * Resuming restarts the updater, because the earlier chain stops reposting once playback
     * stops.
     */
    public void playPauseAudio() {
        if(isVideoPlaying){
            videoStopPosition = videoView.getCurrentPosition();
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.play_image);

            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(400);
            anim.setFillAfter(true);
            playPauseImage.startAnimation(anim);

            isVideoPlaying = false;
            isVideoPaused = true;
        } else{
            videoView.start();
            playPauseImage.setImageResource(R.drawable.pause_image);

            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(2000);
            anim.setFillAfter(true);
            playPauseImage.startAnimation(anim);

            isVideoPlaying = true;
            isVideoPaused = false;
            updateCurrentDuration();
        }
    }

    /**
     * Unlike playPauseAudio, this only pauses and never resumes, so starting a join cannot
     * restart playback.
     */
    public void pauseVideo() {
        // When the video is already paused nothing changes, including the saved position.
        if(isVideoPlaying){
            videoStopPosition = videoView.getCurrentPosition();
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.play_image);

            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(400);
            anim.setFillAfter(true);
            playPauseImage.startAnimation(anim);

            isVideoPlaying = false;
            isVideoPaused = true;
        }
    }

    /**
     * The runnable runs at once and then every 1000 ms while the video plays, setting the bar in
     * seconds to match its max. It stops reposting when playback stops, so each call starts a
     * fresh chain.
     */
    public void updateCurrentDuration() {
        // Updating progress bar
        Runnable updater = new Runnable() {
            public void run() {
                if (videoView.isPlaying()) {
                    startTime.setText(getCurrentDuration(videoView.getCurrentPosition()));
                    handler.postDelayed(this, 1000);
                    playSeekBar.setProgress(videoView.getCurrentPosition() / 1000);
                }
            }
        };
        handler.postDelayed(updater,0);
    }

    /**
     * Formats a time given in milliseconds as [HH:]mm:ss
     * */
    public String getCurrentDuration(long milliseconds) {
        String currentDuration="";
        // Integer division drops partial seconds, so 1999 ms shows as "00:01".
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds - hours * 3600) / 60;
        long secs = seconds - (hours * 3600 + minutes * 60);

        // Add hours if there
        if (hours < 1) {
            currentDuration = "";
        } else {
            if (hours > 9) {
                currentDuration = Long.toString(hours) + ":";
            } else {
                currentDuration = "0" + Long.toString(hours) + ":";
            }
        }

        // Prepending 0 to minutes if it is one digit
        if (minutes < 1) {
            currentDuration = currentDuration + "00:";
        } else {
            if (minutes > 9) {
                currentDuration = currentDuration + Long.toString(minutes) + ":";
            } else {
                currentDuration = currentDuration + "0" + Long.toString(minutes) + ":";
            }
        }

        // Prepending 0 to seconds if it is one digit
        if (secs < 1) {
            currentDuration = currentDuration + "00";
        } else {
            if (secs > 9) {
                currentDuration = currentDuration + Long.toString(secs);
            } else {
                currentDuration = currentDuration + "0" + Long.toString(secs);
            }
        }
        return currentDuration;
    }


    /**
     * Reads the duration in milliseconds and truncates it to whole seconds. For example, 166900 ms
     * becomes 166. The first video's length is the seek bar's max and is read again on every
     * resume; the second's is read when it is chosen. Their sum is the divisor for join progress.
     */
    private int getVideoLength(String path){
        // The retriever is released in finally whether or not reading succeeds. release() declares
        // IOException, which is caught and ignored there.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeInMillisec = Long.parseLong( time );
            // toSeconds truncates, and the result is narrowed to int seconds for the seek bar and
            // the progress sum.
            return (int) TimeUnit.MILLISECONDS.toSeconds(timeInMillisec);
        } finally { try { retriever.release(); } catch (IOException e) { } }
    }
}
