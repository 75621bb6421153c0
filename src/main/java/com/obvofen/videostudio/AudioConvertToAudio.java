/*
 * Plays one audio file and converts it with the bundled ffmpeg binary to MP3, AAC or WAV at a
 * chosen bitrate. onCreate reads the file's path, name and duration from the starting intent,
 * loads the binary and wires the convert button. onResume prepares or resumes the MediaPlayer and
 * registers the seek and play/pause listeners, while a Handler ticker keeps the time label and
 * seek bar in step. A conversion goes from gettingReady, which builds the output path and bitrate
 * and handles name clashes, to ConvertNow, which runs ffmpeg behind a progress dialog fed by
 * getProgress. Playback state is shared through isAudioPlaying, audioStopPosition and
 * loadedAudioPath across onPause, onResume and the play/pause methods.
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

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expects the string extras "audioPath", "audioName" and "audioDuration" in its intent, because
 * onResume and gettingReady use all three without null checks.
 */
public class AudioConvertToAudio extends AppCompatActivity {

    ImageView imageView, playPauseImage;
    RelativeLayout descriptionLayout;
    TextView description, startTime, endTime;
    SeekBar playSeekBar;
    Spinner typeSpinner,bitrateSpinner;
    Button convertButton;
    MediaPlayer mediaPlayer;
    ProgressDialog progressDialog;
    /**
     * Stays null until the first onResume, which uses that to tell a first load apart from a
     * return to the screen.
     */
    String loadedAudioPath = null;
    /**
     * isInFront becomes false when MINIMIZE sends the user home during a conversion, so the next
     * onResume shows the progress dialog again; onFinish and onResume set it back to true.
     */
    Boolean isAudioSelected = false, isInFront = true;
    Handler handler;
    /**
     * isAudioPlaying is what the user last chose, not what the player is doing: onPause pauses the
     * player but leaves this flag alone, so onResume knows to restart playback.
     */
    boolean isAudioPlaying = false, isAudioPaused = false;
    /**
     * bitrate holds the ffmpeg "-ab" value with its unit, for example "192k".
     */
    String audioPath, audioName, audioDuration, outputAudioPath, outputAudioName, selectedAudioType, selectedAudioBitrate, bitrate;
    /**
     * audioStopPosition is in milliseconds, as returned by MediaPlayer. audioLengthInSec is the
     * whole-second length from the file's metadata and is the denominator of the progress
     * percentage.
     */
    int audioStopPosition = 0, renameIncrement = 2, audioLengthInSec;
    /**
     * True makes a name clash in gettingReady show the choice dialog; false makes it rename
     * automatically with the next number.
     */
    Boolean isDialogOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_convert_to_audio);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // audioName is used both for the output file name and as the dialog message, and
        // audioDuration is only shown as text, never parsed.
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
        typeSpinner = findViewById(R.id.typeSpinner);
        bitrateSpinner = findViewById(R.id.bitrateSpinner);
        convertButton = findViewById(R.id.convertButton);

        // Preselects the item at zero-based position 3 of the bitrate list defined in the layout
        // resources.
        bitrateSpinner.setSelection(3);
        description.setSelected(true);
        description.setSingleLine(true);

        mediaPlayer = new MediaPlayer();
        handler = new Handler();
        // The load callbacks are all empty, so an unsupported device is the only case that gives
        // the user feedback here.
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(this, "Your device is not supported", Toast.LENGTH_LONG).show();
        }

        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Playback is paused first so the player is not running during conversion. Any
                    // exception from either call is shown in a toast. A new conversion asks again
                    // on a name clash and renames from "-2".
                    pauseAudio();
                    isDialogOpen = true;
                    renameIncrement = 2;
                    gettingReady("");
                } catch (Exception e) {
                    Toast.makeText(AudioConvertToAudio.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // setOptionalIconsVisible belongs to a restricted support-library class, hence the lint
        // suppression; it makes menu icons show in the overflow menu.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.audio_output, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if(id == R.id.action_output){
            Intent intent = new Intent(this, AudioOutputActivity.class);
            // Tells the output screen which activity opened it.
            intent.putExtra("activityAddress","AudioConvertToAudio");
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_ratting) {
            new android.support.v7.app.AlertDialog.Builder(this).setTitle("Video Studio")
                    .setMessage("If you enjoy using Video Studio? Please take a moment to rate it.\nThanks for your support!")
                    .setPositiveButton("RATE NOW", new DialogInterface.OnClickListener(){
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog, int id){
                            ratting();
                            dialog.cancel();
                        }
                    }).setNegativeButton("NO, THANKS", new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                }
            }).show();
            return true;
        }

        if(id == R.id.action_share){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String shareBody = "Hey, download Video Studio for android: http://play.google.com/store/apps/details?id=" + getPackageName();
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Studio");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sendIntent, "Share via"));
            return true;
        }

        if (id == R.id.action_more) {
            try{
                // The store app's own URI scheme is tried first. If no app can handle it, the
                // catch opens the same listing in a browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleDev")));
            }
            catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/developer?id=SampleDev")));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void ratting() {
        try {
            // Same fallback as the "more" item: app URI first, web page if no app answers the
            // intent.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mediaPlayer != null){
            // The position is saved so onResume can seek back to it. isAudioPlaying is kept
            // unchanged on purpose, so playback restarts on return only if it was running when the
            // screen left.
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
        // Runs on every return to the screen, so a clash after the screen was left and reopened
        // shows the dialog again.
        isAudioSelected = true;
        isDialogOpen = true;
        description.setText(audioName);
        endTime.setText(audioDuration);
        // Reads the length from metadata each time, so audioLengthInSec is set before any
        // conversion can start.
        getAudioLength();
        // Before the first load the player is about to start, so the pause icon is shown and faded
        // out over two seconds. Afterwards the icon follows isAudioPlaying: pause icon fading out
        // while playing, play icon fading in over 400 ms and staying when paused.
        if (loadedAudioPath != null) {
            if (isAudioPlaying) {
                playPauseImage.setImageResource(R.drawable.pause_image);
                AlphaAnimation fadeOutPlayImage = new AlphaAnimation(1.0f, 0.0f);
                fadeOutPlayImage.setDuration(2000);
                fadeOutPlayImage.setFillAfter(true);
                playPauseImage.startAnimation(fadeOutPlayImage);
            } else {
                playPauseImage.setImageResource(R.drawable.play_image);
                AlphaAnimation fadeInPlayImage = new AlphaAnimation(0.0f, 1.0f);
                fadeInPlayImage.setDuration(400);
                fadeInPlayImage.setFillAfter(true);
                playPauseImage.startAnimation(fadeInPlayImage);
            }
        } else {
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation fadeOutPlayImage = new AlphaAnimation(1.0f, 0.0f);
            fadeOutPlayImage.setDuration(2000);
            fadeOutPlayImage.setFillAfter(true);
            playPauseImage.startAnimation(fadeOutPlayImage);
        }

        // loadedAudioPath is null only on the first resume. After that it records which file the
        // player was prepared with.
        if (loadedAudioPath == null) {
            loadedAudioPath = audioPath;
            try {
                // prepare() is synchronous, so the duration is known right after it. The seek bar
                // works in whole seconds: a 185000 ms file gives a maximum of 185.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                    playSeekBar.setMax(mediaPlayer.getDuration() / 1000);
                    mediaPlayer.start();
                    updateCurrentDuration();
                    mediaPlayer.seekTo(0);
                    isAudioPlaying = true;
                }
            } catch (Exception e) {
                Toast.makeText(this, "Error in play audio", Toast.LENGTH_SHORT).show();
            }
        } else if (loadedAudioPath.equals(audioPath)) {
            try {
                // Only restarts when the user had it playing before onPause; a player the user
                // paused stays paused at its position.
                if (!mediaPlayer.isPlaying() && isAudioPlaying == true) {
                    mediaPlayer.seekTo(audioStopPosition);
                    mediaPlayer.start();
                    isAudioPlaying = true;
                    updateCurrentDuration();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Error in play audio", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                loadedAudioPath = audioPath;
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepare();
                playSeekBar.setMax(mediaPlayer.getDuration() / 1000);
                mediaPlayer.start();
                mediaPlayer.seekTo(0);
                updateCurrentDuration();
                isAudioPlaying = true;
                playSeekBar.setMax(audioLengthInSec);
            } catch (Exception e) {
                Toast.makeText(this, "Error in play audio", Toast.LENGTH_SHORT).show();
            }
        }

        // Listeners are set again on every resume, each replacing the one before.
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The ticker's own setProgress calls arrive with fromUser
                // false, so they do not make the player jump back.
                if (mediaPlayer != null && fromUser) {
                    // The bar counts seconds and the player milliseconds: progress 42 seeks to
                    // 42000 ms.
                    mediaPlayer.seekTo(progress * 1000);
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

        playPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseAudio();
            }
        });

        // Brings the conversion dialog back after MINIMIZE; progressDialog exists at this point
        // because MINIMIZE is only a button on that dialog.
        if(isInFront == false)
        {
            progressDialog.show();
            isInFront = true;
        }
    }

    /**
     * renameNumber is appended to the base name. For example "song.flac" with "-3" and type MP3
     * gives "song-3.mp3" in the "Video Studio/Audio to Audio" folder of external storage.
     */
    public void gettingReady(String renameNumber) {
        selectedAudioType = typeSpinner.getSelectedItem().toString();
        selectedAudioBitrate = bitrateSpinner.getSelectedItem().toString();
        outputAudioName = audioName;

        // Only the last extension is removed: "a.b.ogg" becomes "a.b". A name whose only dot is
        // its first character, such as ".ogg", is kept whole because indexOf returns 0.
        if(outputAudioName.indexOf(".") > 0)
            outputAudioName = outputAudioName.substring(0, outputAudioName.lastIndexOf("."));

        outputAudioName += renameNumber;

        // The output extension chosen here is what makes ffmpeg pick the encoder, since the
        // command has no explicit codec option.
        if (selectedAudioType.equals("MP3"))
            outputAudioPath = Environment.getExternalStorageDirectory() + "/Video Studio/Audio to Audio/" + outputAudioName + ".mp3";
        else if (selectedAudioType.equals("AAC"))
            outputAudioPath = Environment.getExternalStorageDirectory() + "/Video Studio/Audio to Audio/" + outputAudioName + ".aac";
        else if (selectedAudioType.equals("WAV"))
            outputAudioPath = Environment.getExternalStorageDirectory() + "/Video Studio/Audio to Audio/" + outputAudioName + ".wav";

        // Maps the spinner label to kilobits per second; the label strings must match the
        // spinner's items exactly.
        if (selectedAudioBitrate.equals("Highest"))
            bitrate = "320";
        else if (selectedAudioBitrate.equals("Very High"))
            bitrate = "256";
        else if (selectedAudioBitrate.equals("High"))
            bitrate = "192";
        else if (selectedAudioBitrate.equals("Normal"))
            bitrate = "160";
        else if (selectedAudioBitrate.equals("Low"))
            bitrate = "128";
        else if (selectedAudioBitrate.equals("Very Low"))
            bitrate = "112";
        else if (selectedAudioBitrate.equals("Lowest"))
            bitrate = "96";
        // Adds the unit ffmpeg expects: "192" becomes "192k".
        bitrate += "k";

        // This is the extension of the source file, not the chosen output type. It is used only in
        // the dialog title, and is empty for a path without a dot.
        String outputFileFormat = audioPath.lastIndexOf(".") > 0 ? audioPath.substring(audioPath.lastIndexOf(".")) : "";

        // "-vn" drops any video stream, such as embedded cover art, so only audio goes to the
        // output.
        String audioToAudioCommands[] = new String[]{"-i", audioPath, "-vn", "-ab", bitrate, outputAudioPath};

        // A free path converts at once; an existing file leads either to the choice dialog or to
        // automatic renaming, depending on isDialogOpen.
        if (!new File(outputAudioPath).exists())
            ConvertNow(audioToAudioCommands);
        else {
            if(isDialogOpen) {
                new android.support.v7.app.AlertDialog.Builder(this).setTitle("Already converted to " + outputFileFormat.toUpperCase())
                        .setMessage("Choose action to perform?")
                        .setPositiveButton("RENAME", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int id) {
                                // Turning isDialogOpen off before the retry means any further
                                // clash skips the dialog and counts up the suffix instead.
                                dialog.cancel();
                                isDialogOpen = false;
                                gettingReady("-2");
                            }
                        }).setNeutralButton("OVERWRITE", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // The old file is removed first because ffmpeg, given no "-y"
                                // option, would otherwise stop and ask about overwriting.
                                new File(outputAudioPath).delete();
                                String audioToAudioCommands[] = new String[]{"-i", audioPath, "-vn", "-ab", bitrate, outputAudioPath};
                                ConvertNow(audioToAudioCommands);
                            }
                        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
            }
            else {
                // Reached only after RENAME set isDialogOpen to false. Each further clash counts
                // up from 2, so names go name-2, name-3, name-4 until a free path is found.
                // The convert button and onResume set isDialogOpen back to true.
                renameIncrement++;
                gettingReady("-" + renameIncrement);
            }
        }
    }

    public void ConvertNow(String audioToAudioCommands[]) {
        // execute reports through the handler callbacks; a second call while a command is running
        // throws and lands in the catch below.
        final FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.execute(audioToAudioCommands, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    // The dialog is created anew for each run, so progressDialog stays null until
                    // a conversion has started. The maximum of 100 matches the percentage from
                    // getProgress, and setCancelable(false) means only its two buttons close it.
                    progressDialog = new ProgressDialog(AudioConvertToAudio.this);
                    progressDialog.setMax(100);
                    progressDialog.setTitle("Converting Audio");
                    progressDialog.setMessage(audioName);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);

                    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Stopping ffmpeg leaves a partial file, so it is deleted so that a
                            // later clash check does not see it.
                            ffmpeg.killRunningProcesses();
                            File outputAudio = new File(outputAudioPath);
                            if (outputAudio.exists())
                                outputAudio.delete();
                            progressDialog.dismiss();
                        }
                    });

                    progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "MINIMIZE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Conversion keeps running while the home screen is shown; the flag
                            // makes onResume show the dialog again on return.
                            isInFront = false;
                            Intent intent= new Intent();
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
                        // Lines without progress data give 0. Parse errors are caught and shown,
                        // so one bad line does not end the conversion callbacks.
                        Long percentage = getProgress(message);
                        int progress = percentage.intValue();
                        progressDialog.setProgress(progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AudioConvertToAudio.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String message) {
                    // Removes any partial output so a later run does not take it for an earlier
                    // conversion.
                    File outputAudio = new File(outputAudioPath);
                    if (outputAudio.exists())
                        outputAudio.delete();
                    Toast.makeText(AudioConvertToAudio.this, "Conversion failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String message) {
                    Toast.makeText(AudioConvertToAudio.this, "Audio successfully converted", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {
                    // Runs after success and after failure alike. The media scanner broadcast
                    // makes the new file visible to other media apps; after a failure it points at
                    // a path that was deleted.
                    isInFront = true;
                    progressDialog.dismiss();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputAudioPath))));
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(this, "Audio conversion already running", Toast.LENGTH_SHORT).show();
            // Shows the dialog of this screen's conversion that is already running, created in its
            // onStart. Another screen's run leaves this screen without a dialog.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }    

    // Turns the "time=hh:mm:ss" part of an ffmpeg progress line into a percentage of the audio length
    private long getProgress(String message) {
        long percentage = 0;
        String time;
        // ffmpeg's progress lines contain "speed"; every other output line returns 0.
        if (message.contains("speed")) {

            Pattern videoLengthPattern = Pattern.compile("time=([\\d\\w:]+)");
            Matcher regexMatcher = videoLengthPattern.matcher(message);
            // If a line has "speed" but no "time=" match, group(1) throws IllegalStateException,
            // which onProgress catches.
            regexMatcher.find();

            time = regexMatcher.group(1);
            String[] s = time.split(":");
            // Only the hh:mm:ss part is captured, because \w does not match '.'. For
            // "time=00:01:30.25", the group is "00:01:30", giving 0*3600 + 1*60 + 30 = 90 seconds.
            // With audioLengthInSec 180, that is 90*100/180 = 50 percent. An audio shorter than a
            // second counts as one second.
            long seconds = TimeUnit.HOURS.toSeconds(Long.parseLong(s[0])) + TimeUnit.MINUTES.toSeconds(Long.parseLong(s[1])) + Long.parseLong(s[2]);
            percentage = (seconds) * 100 / Math.max(audioLengthInSec, 1);
        }
        return percentage;
    }

    /**
     * Toggles on isAudioPlaying rather than asking the player, so it stays consistent with
     * onPause, which leaves the flag set.
     */
    public void playPauseAudio() {
        if (isAudioPlaying) {
            // Saved so onResume can seek back to the same point.
            audioStopPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation fadeInPlayImage = new AlphaAnimation(0.0f, 1.0f);
            fadeInPlayImage.setDuration(400);
            fadeInPlayImage.setFillAfter(true);
            playPauseImage.startAnimation(fadeInPlayImage);
            isAudioPlaying = false;
            isAudioPaused = true;
        } else {
            // Resumes from where the player was paused. The ticker is restarted because it ends
            // itself as soon as the player stops playing.
            mediaPlayer.start();
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation fadeOutPlayImage = new AlphaAnimation(1.0f, 0.0f);
            fadeOutPlayImage.setDuration(2000);
            fadeOutPlayImage.setFillAfter(true);
            playPauseImage.startAnimation(fadeOutPlayImage);
            isAudioPlaying = true;
            isAudioPaused = false;
            updateCurrentDuration();
        }
    }

    /**
     * Same pause steps as playPauseAudio, but it never starts playback, so the convert button can
     * call it whatever the state.
     */
    public void pauseAudio() {
        if (isAudioPlaying) {
            audioStopPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation fadeInPlayImage = new AlphaAnimation(0.0f, 1.0f);
            fadeInPlayImage.setDuration(400);
            fadeInPlayImage.setFillAfter(true);
            playPauseImage.startAnimation(fadeInPlayImage);
            isAudioPlaying = false;
            isAudioPaused = true;
        }
    }

    /**
     * The runnable runs at once and then reposts itself every second only while the player is
     * playing, so a pause or the end of the file ends the loop.
     */
    public void updateCurrentDuration() {
        Runnable updateCurrentDuration = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer.isPlaying()) {
                    startTime.setText(getCurrentDuration(mediaPlayer.getCurrentPosition()));
                    handler.postDelayed(this, 1000);
                    // Divided by 1000 to match the seek bar's maximum, which is in seconds.
                    playSeekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000);
                }
            }
        };
        handler.postDelayed(updateCurrentDuration, 0);
    }

    /**
     * Builds an "[hh:]mm:ss" label. For 3725000 ms: 3725 s, 62 min, 1 h, then seconds 5 and
     * minutes 2, giving "01:02:05". For 90000 ms there are no hours, so the result is "01:30".
     */
    public String getCurrentDuration(long milliseconds) {
        long seconds = (milliseconds / 1000);
        long minutes = seconds / 60;
        long hours = minutes / 60;

        seconds = seconds % 60;
        minutes = minutes % 60;

        String strHour, strMinute, strSecond, timeString = "";

        // The hours part is left out under one hour; ten hours or more are written without
        // padding, so 36000000 ms gives "10:00:00".
        if (hours < 1)
            strHour = "";
        else if (hours > 9)
            strHour = Long.toString(hours) + ":";
        else
            strHour = "0" + Long.toString(hours) + ":";

        if (minutes < 1)
            strMinute = "00:";
        else if (minutes > 9)
            strMinute = Long.toString(minutes) + ":";
        else
            strMinute = "0" + Long.toString(minutes) + ":";

        if (seconds < 1)
            strSecond = "00";
        else if (seconds > 9)
            strSecond = Long.toString(seconds);
        else
            strSecond = "0" + Long.toString(seconds);

        timeString = strHour + strMinute + strSecond;
        return timeString;
    }

    /**
     * Reads the duration from the file's metadata without preparing a player.
     */
    private void getAudioLength(){
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(audioPath);
        // The duration arrives as a millisecond string; if the key is missing, parseLong throws
        // and the exception propagates out of onResume.
        long millSecond = Long.parseLong(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // release() is wrapped because it declares IOException; catching an exception that cannot
        // be thrown would not compile.
        try { metaRetriver.release(); } catch (java.io.IOException e) { }
        // Rounds down to whole seconds: 185900 ms gives 185.
        audioLengthInSec = (int) TimeUnit.MILLISECONDS.toSeconds(millSecond);
    }
}
