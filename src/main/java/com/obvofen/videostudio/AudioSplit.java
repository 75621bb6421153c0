/*
 * Plays one audio file passed in through intent extras, lets the user pick a split point on a
 * range bar, and runs FFmpeg to cut the file into two parts by stream copy. onResume loads or
 * resumes the MediaPlayer and starts a handler ticker that refreshes the elapsed time and seek bar
 * once a second. The range bar listener moves playback and records startingTime, which
 * gettingReady turns into the cut time. gettingReady builds both output paths, resolves name
 * clashes by prompting or by appending a numeric suffix, and hands the command to ConvertNow,
 * whose callbacks drive a progress dialog and delete partial outputs on failure or cancel. The
 * isInFront and isDialogOpen flags link the minimize button, onResume and the rename flow.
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

import com.appyvet.materialrangebar.IRangeBarFormatter;
import com.appyvet.materialrangebar.RangeBar;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioSplit extends AppCompatActivity {

    /**
     * Created in ConvertNow's onStart, so it stays null until the first split starts; onResume and
     * the already-running catch both show whichever dialog was created last.
     */
    ProgressDialog progressDialog;
    MediaPlayer mediaPlayer;
    SeekBar playSeekBar;
    /**
     * Extras from the launching intent. audioDuration is shown as-is as the end time, while the
     * numeric length used for ticks and progress comes from getAudioLength.
     */
    String audioPath, audioName, audioDuration;
    ImageView imageView, playPauseImage;
    Handler handler;
    /**
     * Path the player currently holds; null means nothing is loaded yet, and onResume compares it
     * with audioPath to choose between first load, resume and reload.
     */
    String loadedAudioPath = null;
    /**
     * isInFront is false only between a MINIMIZE press and the next onResume or the end of the
     * run.
     */
    Boolean isAudioSelected = false, isInFront = true;
    boolean isAudioPlaying = false, isAudioPaused = false;
    /**
     * audioStopPosition is in milliseconds, saved on every pause and used by onResume to seek
     * back. renameIncrement is the last numeric suffix tried in a rename chain.
     */
    int audioStopPosition = 0, renameIncrement = 2;
    TextView description, startTime, endTime, cutStartTime, cutEndTime;
    RelativeLayout descriptionLayout;
    RangeBar rangeBar;
    /**
     * audioLengthInSec is whole seconds from metadata. startingTime is the split point in seconds
     * picked with the range bar, remainingTime is the seconds after it, and both start at 1 until
     * the bar moves.
     */
    int audioLengthInSec, startingTime = 1, remainingTime = 1;
    /**
     * audioCutTime is startingTime as text, passed to both -t and -ss so the two parts meet at the
     * same second.
     */
    String outputAudioName, outputAudio2Name, audioCutTime, outputAudioPath, outputAudio2Path;
    Button splitButton;
    /**
     * Starts null; onResume and the split button set it true, and RENAME sets it false so later
     * collisions in the same chain rename without asking.
     */
    Boolean isDialogOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_split);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        audioPath = intent.getStringExtra("audioPath");
        audioName = intent.getStringExtra("audioName");
        audioDuration = intent.getStringExtra("audioDuration");

        imageView = findViewById(R.id.imageView);
        playPauseImage = findViewById(R.id.playPauseImage);
        descriptionLayout = findViewById(R.id.descriptionLayout);
        description = findViewById(R.id.description);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        playSeekBar = findViewById(R.id.playSeekBar);
        rangeBar = findViewById(R.id.rangeBar);
        cutStartTime = findViewById(R.id.cutStartTime);
        cutEndTime = findViewById(R.id.cutEndTime);
        splitButton = findViewById(R.id.splitButton);

        description.setSelected(true);//for marquee and so not compulsory
        description.setSingleLine(true);

        mediaPlayer = new MediaPlayer();
        handler = new Handler();

        // Loads the FFmpeg binary up front. The callbacks are empty, so only the
        // unsupported-device case produces a message here.
        FFmpeg ffmpeg=FFmpeg.getInstance(this);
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

        // The right pin is the split point, one tick per second. Example: in a 200 second file,
        // moving the right pin to index 75 seeks to 75000 ms and sets startingTime 75 and
        // remainingTime 125, shown as 01:15 and 02:05.
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex, String leftPinValue, String rightPinValue) {

                // Ignores repeated callbacks for the same index, and any change before onResume
                // marks the audio as selected.
                if (isAudioSelected && startingTime != rightPinIndex) {
                    playSeekBar.setProgress(rightPinIndex);
                    mediaPlayer.seekTo(rightPinIndex * 1000);
                    startTime.setText(getCurrentDuration(rightPinIndex * 1000));
                    startingTime = rightPinIndex;
                    remainingTime = audioLengthInSec - rightPinIndex;
                    cutStartTime.setText(getCurrentDuration(startingTime * 1000));
                    cutEndTime.setText(getCurrentDuration(remainingTime * 1000));
                }
            }
        });

        // Pin labels show the player's current position rather than the pin value itself; before
        // audio is selected they read 00:00.
        rangeBar.setFormatter(new IRangeBarFormatter() {
            @Override
            public String format(String value) {

                if (isAudioSelected) {
                    return getCurrentDuration(mediaPlayer.getCurrentPosition());
                }
                else {
                    return "00:00";
                }
            }
        });

        splitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Rejects a split at the very start or at the last whole second. Example: a
                    // 200.4 second file gives getDuration()/1000 = 200, so 200 is refused and 1 to
                    // 199 are accepted.
                    if (startingTime == 0 || startingTime == mediaPlayer.getDuration()/1000) {
                        Toast.makeText(AudioSplit.this, "Split point is not valid", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Playback is paused before the conversion starts, storing the position so
                        // it can be resumed later.
                        pauseAudio();
                        // Splitting; a new split asks again on a name clash and renames from "-2".
                        isDialogOpen = true;
                        renameIncrement = 2;
                        gettingReady("");
                    }
                } catch (Exception e) {
                    // Any exception thrown while building the output paths or starting FFmpeg ends
                    // up here as a short toast.
                    Toast.makeText(AudioSplit.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {

        // MenuBuilder is a support-library class marked for internal use, hence the RestrictedApi
        // suppression; setting optional icons visible shows icons beside the menu items.
        if (menu instanceof MenuBuilder) {
            MenuBuilder menuBuilder = (MenuBuilder) menu;
            menuBuilder.setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.audio_output, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other id falls through to the superclass.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_output) {
            // Opens the output list and tells it which screen launched it through the
            // "activityAddress" extra.
            Intent intent = new Intent(AudioSplit.this, AudioOutputActivity.class);
            intent.putExtra("activityAddress", "AudioSplit");
            startActivity(intent);
            return true;
        }
        else if (id == R.id.action_ratting) {
            new AlertDialog.Builder(AudioSplit.this)
                    .setTitle("Video Studio")
                    .setMessage("If you enjoy using Video Studio? Please take a moment to rate it.\nThanks for your support!")
                    .setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ratting();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("NO, THANKS", new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    })
                    .show();
            return true;
        }
        else if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String link = "Hey, download Video Studio for android: " +
                    "http://play.google.com/store/apps/details?id=" + getPackageName();
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Studio");
            sendIntent.putExtra(Intent.EXTRA_TEXT, link);
            startActivity(Intent.createChooser(sendIntent, "Share via"));
            return true;
        }
        else if (id == R.id.action_more) {
            // Tries the Play Store app scheme first and falls back to the web page when no
            // activity can handle market links.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:" + "SamplePublisher")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=" + "SamplePublisher")));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same fallback pattern as the more-apps item, here for this app's own store page built from
     * the package name.
     */
    public void ratting() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer!= null) {
            // The position is saved before pausing so onResume can seek back. isAudioPlaying is
            // left unchanged, which is how onResume decides whether to restart playback.
            audioStopPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            isAudioPaused = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ticker reads the player, so it is removed before the player is released.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marking the audio as selected here enables the range bar listener and the formatter's
        // live labels.
        isAudioSelected = true;
        isDialogOpen = true;
        description.setText(audioName);
        endTime.setText(audioDuration);

        // Runs before the range bar ticks are set below, since those use audioLengthInSec.
        getAudioLength();

        // Image appear on resume
        if (loadedAudioPath != null) {
            if (isAudioPlaying) {
                playPauseImage.setImageResource(R.drawable.pause_image);
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f );
                fadeOut.setDuration(2000);
                fadeOut.setFillAfter(true);
                playPauseImage.startAnimation(fadeOut);
            }
            else {
                playPauseImage.setImageResource(R.drawable.play_image);
                AlphaAnimation fadeIn = new AlphaAnimation( 0.0f , 1.0f );
                fadeIn.setDuration(400);
                fadeIn.setFillAfter(true);
                playPauseImage.startAnimation(fadeIn);
            }
        }
        else {
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation fadeOut = new AlphaAnimation( 1.0f , 0.0f );
            fadeOut.setDuration(2000);
            fadeOut.setFillAfter(true);
            playPauseImage.startAnimation(fadeOut);
        }

        // Play Audio on resume
        if (loadedAudioPath == null) {
            loadedAudioPath = audioPath;
            try {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                    playSeekBar.setMax(mediaPlayer.getDuration()/1000);
                    mediaPlayer.start();
                    // The ticker is posted after start() because it stops as soon as isPlaying()
                    // returns false.
                    updateCurrentDuration();
                    mediaPlayer.seekTo(0);
                    isAudioPlaying = true;
                    rangeBar.setTickEnd(audioLengthInSec);
                    rangeBar.setTickStart(0);
                    rangeBar.setRangePinsByValue(0, 0);
                }
            }
            catch (Exception e) {
                Toast.makeText(AudioSplit.this, "Error in play audio", Toast.LENGTH_SHORT).show();
            }
        }
        else if (loadedAudioPath.equals(audioPath)) {
            try {
                if (!mediaPlayer.isPlaying() && isAudioPlaying) {
                    mediaPlayer.seekTo(audioStopPosition);
                    mediaPlayer.start();
                    isAudioPlaying = true;
                    updateCurrentDuration();
                }
            }
            catch (Exception e) {
                Toast.makeText(AudioSplit.this, "Error in play audio", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // A different file arrived, so the old player is stopped and released and a new one
            // loads the file from scratch, with the range bar reset to the new length.
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                loadedAudioPath = audioPath;
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepare();
                playSeekBar.setMax(mediaPlayer.getDuration()/1000);
                mediaPlayer.start();
                mediaPlayer.seekTo(0);
                updateCurrentDuration();
                isAudioPlaying = true;
                rangeBar.setEnabled(false);
                rangeBar.setEnabled(true);
                rangeBar.setTickEnd(audioLengthInSec);
                rangeBar.setTickStart(0);
                rangeBar.setRangePinsByValue(0, 0);
            }
            catch (Exception e) {
                Toast.makeText(AudioSplit.this, "Error in play audio", Toast.LENGTH_SHORT).show();
            }
        }

        // When resume then back on the activity
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (mediaPlayer != null) {
                    if (fromUser) {
                        mediaPlayer.seekTo(progress*1000);
                        // Display Start Time
                        startTime.setText(getCurrentDuration(progress*1000));
                    }
                }
            }
        });

        // Play or Pause
        playPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseAudio();
            }
        });

        // Coming back after MINIMIZE shows the progress dialog of the split that is still running.
        if (!isInFront) {
            progressDialog.show();
            isInFront = true;
        }
    }

    /**
     * Builds output names from audioName plus the suffix, checks for existing files, and then
     * either runs the split, asks the user, or calls itself again with the next suffix. When the
     * dialog is shown, the method returns at once and the choice is handled in the button
     * callbacks.
     */
    public void gettingReady(String suffix) {

        // The cut is in whole seconds; for example, startingTime 75 becomes "75", which FFmpeg
        // reads as 75 seconds.
        audioCutTime = String.valueOf(startingTime);

        // Name
        outputAudioName = audioName;
        outputAudio2Name = audioName;
        // The extension is cut at the last dot only when the dot is not the first character, so
        // ".mp3" stays whole. Example: "song.mp3" with suffix "-2" becomes "song-2 part-1"
        // and "song-2 part-2".
        if (audioName.indexOf(".") > 0) {
            outputAudioName = audioName.substring(0, audioName.lastIndexOf("."));
            outputAudio2Name = audioName.substring(0, audioName.lastIndexOf("."));
        }
        outputAudioName = outputAudioName + suffix + " part-1";
        outputAudio2Name = outputAudio2Name + suffix + " part-2";

        // Extension
        String extension = audioPath.substring(audioPath.lastIndexOf("."));

        // Output Path
        outputAudioPath = Environment.getExternalStorageDirectory() + "/Video Studio/Split Audios/" + outputAudioName + extension;
        // Both outputs reuse the source file's extension, so audioPath must contain a '.'.
        // Otherwise substring(-1) throws, and the split button's catch shows it in a toast.
        outputAudio2Path = Environment.getExternalStorageDirectory() + "/Video Studio/Split Audios/" + outputAudio2Name + extension;

        // One FFmpeg run writes both parts. Options placed before each output apply only to that
        // output, so part 1 keeps the first audioCutTime seconds and part 2 starts at
        // audioCutTime. "copy" copies the streams without re-encoding.
        final String[] command = {"-i", audioPath, "-t", audioCutTime, "-c", "copy", outputAudioPath,
                "-ss", audioCutTime, "-codec", "copy", outputAudio2Path};

        File keepAudio = new File(outputAudioPath);
        File keepAudio2 = new File(outputAudio2Path);

        // Runs immediately only when neither part exists; if either one exists, the whole pair
        // counts as taken.
        if (!keepAudio.exists() && !keepAudio2.exists()) {
            ConvertNow(command);
        }
        else {
            // The prompt is shown only on the first collision of each split. Later collisions in
            // the same chain skip it and keep renaming.
            if (isDialogOpen) {
                new AlertDialog.Builder(this)
                        .setTitle("Already split")
                        .setMessage("Choose action to perform?")

                        // Rename Button
                        .setPositiveButton("RENAME", new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                // Avoid Dialog showing again and again
                                isDialogOpen = false;
                                // RENAME retries with "-2". If that pair exists too, isDialogOpen
                                // is now false, so the retry takes the silent increment branch and
                                // goes on to "-3" and beyond.
                                gettingReady("-2");
                            }
                        })

                        // Overwrite Button
                        .setNeutralButton("OVERWRITE", new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();

                                // OVERWRITE deletes whichever parts exist, then runs a command
                                // rebuilt from the same fields as the one above.
                                File keepAudio = new File(outputAudioPath);
                                File keepAudio2 = new File(outputAudio2Path);

                                if (keepAudio.exists()) {
                                    keepAudio.delete();
                                }
                                if (keepAudio2.exists()) {
                                    keepAudio2.delete();
                                }
                                String[] command = {"-i", audioPath, "-t", audioCutTime, "-c", "copy", outputAudioPath,
                                        "-ss", audioCutTime, "-codec", "copy", outputAudio2Path};
                                ConvertNow(command);
                            }
                        })

                        // Cancel Button
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // CANCEL leaves the existing files untouched and starts nothing.
                                dialog.cancel();
                            }
                        })
                        .show();
            }
            else {
                // renameIncrement starts at 2 and the split button resets it, so each further
                // collision tries "-3", "-4" and so on until a free pair is found.
                renameIncrement++;
                gettingReady("-" + renameIncrement);
            }
        }
    }

    /**
     * Starts the command asynchronously; the response handler's callbacks run the progress dialog,
     * cleanup on cancel or failure, and the media scan on success.
     */
    public void ConvertNow(String[] command) {
        FFmpeg ffmpeg=FFmpeg.getInstance(this);
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {

                    // Each run creates a fresh dialog and stores it in the field, replacing the
                    // previous one.
                    progressDialog = new ProgressDialog(AudioSplit.this);
                    progressDialog.setMax(100);
                    progressDialog.setTitle("Splitting Audio");
                    progressDialog.setMessage(audioName);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // To kill the process
                            ffmpeg.killRunningProcesses();

                            File keepAudio = new File(outputAudioPath);
                            File keepAudio2 = new File(outputAudio2Path);

                            if (keepAudio.exists()) {
                                keepAudio.delete();
                            }
                            if (keepAudio2.exists()) {
                                keepAudio2.delete();
                            }

                            progressDialog.dismiss();
                        }
                    });
                    progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "MINIMIZE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // MINIMIZE sends the user to the home screen without stopping FFmpeg;
                            // setting isInFront to false makes onResume show this dialog again on
                            // return.
                            isInFront = false;
                            Intent startMain = new Intent();
                            startMain.setAction(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startActivity(startMain);
                        }
                    });
                    progressDialog.show();
                }

                @Override
                public void onProgress(String message) {

                    try {
                        // getProgress returns 0 for output lines that carry no timing data, so the
                        // bar only moves on status lines.
                        int progress = (int) getProgress(message);
                        progressDialog.setProgress(progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AudioSplit.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String message) {
                    // Both outputs are removed on failure, so a failed run leaves no partial pair
                    // and a retry does not hit the name-clash prompt.
                    File keepAudio = new File(outputAudioPath);
                    File keepAudio2 = new File(outputAudio2Path);

                    if (keepAudio.exists()) {
                        keepAudio.delete();
                    }
                    if (keepAudio2.exists()) {
                        keepAudio2.delete();
                    }
                    Toast.makeText(AudioSplit.this, "Splitting failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String message) {
                    Toast.makeText(AudioSplit.this, "Audio successfully split", Toast.LENGTH_LONG).show();

                    // For Refresh
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(outputAudioPath))));
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(outputAudio2Path))));
                }

                @Override
                public void onFinish() {
                    // The library calls onFinish after either success or failure, so the dialog
                    // closes and isInFront resets in both cases.
                    isInFront = true;
                    progressDialog.dismiss();
                }
            });
        }
        catch (FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(AudioSplit.this, "Audio splitting already running", Toast.LENGTH_SHORT).show();
            // Shows the dialog of this screen's run already in progress. Another screen's run
            // leaves this screen without a dialog.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }


    // Progress Handle
    private long getProgress(String message) {
        // Only FFmpeg status lines containing "speed" are parsed. The pattern stops at the first
        // character that is not a word character or a colon, so "time=00:01:30.50" yields
        // "00:01:30", which is 90 s; with audioLengthInSec 200, that gives 90*100/200 = 45
        // percent.
        if (message.contains("speed")) {
            Pattern timePattern = Pattern.compile("time=([\\d\\w:]+)");
            Matcher timeMatcher = timePattern.matcher(message);
            // If no time= match is found, group(1) throws, and the catch in onProgress shows the
            // message.
            timeMatcher.find();

            String hms = timeMatcher.group(1);
            String[] hourMinSec = hms.split(":");
            long seconds = TimeUnit.HOURS.toSeconds(Long.valueOf(hourMinSec[0])) + TimeUnit.MINUTES.toSeconds(Long.valueOf(hourMinSec[1])) + Long.valueOf(hourMinSec[2]);
            // Integer division truncates; an audioLengthInSec of 0 throws ArithmeticException,
            // which onProgress also catches.
            long progressPercent = seconds * 100 / audioLengthInSec;
            return progressPercent;
        }
        return 0;
    }

    // Play Pause Audio
    public void playPauseAudio() {
        // Pause
        if (isAudioPlaying) {
            // To store audio stop position
            audioStopPosition = mediaPlayer.getCurrentPosition();
            // The pause branch stores the position first, then shows the play icon fading in and
            // flips the two state flags.
            mediaPlayer.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation fadeIn = new AlphaAnimation( 0.0f , 1.0f );
            fadeIn.setDuration(400);
            fadeIn.setFillAfter(true);
            playPauseImage.startAnimation(fadeIn);
            isAudioPlaying = false;
            isAudioPaused = true;
        }
        // Play
        else {
            // Resumes from where the player stopped; audioStopPosition is only needed for the seek
            // in onResume.
            mediaPlayer.start();
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation fadeOut = new AlphaAnimation( 1.0f , 0.0f );
            fadeOut.setDuration(2000);
            fadeOut.setFillAfter(true);
            playPauseImage.startAnimation(fadeOut);
            isAudioPlaying = true;
            isAudioPaused = false;
            // The ticker ended when playback paused, so a new one is posted here.
            updateCurrentDuration();
        }
    }

    /**
     * Same as the pause branch of playPauseAudio, but does nothing when already paused, so the
     * split button can call it whatever the state.
     */
    public void pauseAudio() {
        if (isAudioPlaying) {
            // To store audio stop position
            audioStopPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation fadeIn = new AlphaAnimation( 0.0f , 1.0f );
            fadeIn.setDuration(400);
            fadeIn.setFillAfter(true);
            playPauseImage.startAnimation(fadeIn);
            isAudioPlaying = false;
            isAudioPaused = true;
        }
    }

    // UpdateCurrentDuration
    public void  updateCurrentDuration(){

        // The runnable reposts itself every 1000 ms while the player is playing and ends on the
        // first run that finds it stopped.
        Runnable updateTimeTask = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer.isPlaying()) {

                    startTime.setText(getCurrentDuration(mediaPlayer.getCurrentPosition()));

                    // runs without a timer by reposting this handler
                    handler.postDelayed(this, 1000);

                    //SeekBarProgress
                    playSeekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000);

                }
            }
        };

        //SeekBarProgress
        handler.postDelayed(updateTimeTask, 0);
    }

    // Current Duration
    public String getCurrentDuration(long miliSec) {

        // Formats milliseconds as mm:ss, or hh:mm:ss once an hour is reached. Example: 3725000 ms
        // is 3725 s, hours 1, seconds 3725 % 3600 = 125 then 125 % 60 = 5, minutes (3725 - 3600) /
        // 60 = 2, giving "01:02:05".
        String finalTimerString = "00";
        String minutesString = "00:";
        String secondsString = "00";

        long seconds = miliSec/1000;
        long hours = seconds/3600;
        seconds = seconds % 3600;
        // Taking % 60 after % 3600 gives the same result as % 60 alone, so seconds always fall in
        // 0 to 59.
        seconds = seconds % 60;
        // Minutes are counted after the whole hours are removed, so they also stay in 0 to 59.
        long minutes = ((miliSec/1000) - hours*3600)/60;

        if( seconds < 1 ) {
            secondsString = "00";
        }else if(seconds > 9){
            secondsString = Long.toString(seconds);
        }else if(0 < seconds && seconds <10){
            secondsString = "0" + Long.toString(seconds);
        }

        if( minutes < 1 ) {
            minutesString = "00:";
        }else if(minutes > 9){
            minutesString = Long.toString(minutes) + ":";
        }else if(0 < minutes && minutes <10){
            minutesString = "0" + Long.toString(minutes) + ":";
        }

        if( hours < 1 ) {
            // Below one hour the hour field is dropped entirely, so 75000 ms prints as "01:15";
            // ten hours or more print unpadded, such as "12:00:00".
            finalTimerString = "";
        }else if(hours > 9){
            finalTimerString = Long.toString(hours) + ":" ;
        }else if(0 < hours && hours <10){
            finalTimerString = "0" + Long.toString(hours) + ":";
        }

        finalTimerString = finalTimerString + minutesString + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Reads the duration tag in milliseconds and truncates it to whole seconds; for example,
     * 200400 ms becomes 200.
     */
    private void getAudioLength() {
        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(audioPath);
        final String dur  =  mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The catch covers the IOException that release() is declared to throw; a failed release
        // is ignored.
        try { mmr.release(); } catch (java.io.IOException e) { }
        // parseLong throws NumberFormatException if the file has no duration tag and dur is null.
        long timeInMilliseconds = Long.parseLong( dur );
        audioLengthInSec = (int) TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds);
    }
}
