/*
 * Lets the user pick a playback speed for one audio file and writes a tempo-changed copy with
 * ffmpeg, while the file plays in a built-in player. onCreate reads the file details from the
 * launching Intent, loads the ffmpeg binary and wires the speed bar and the convert button.
 * onResume either starts, resumes or reloads the MediaPlayer, depending on whether audioPath
 * matches the file already loaded. The convert button goes through gettingReady, which builds the
 * output name and resolves name clashes, and then ConvertNow, which runs ffmpeg behind a progress
 * dialog. The player, the speed index selectedSpeed and the isInFront / isDialogOpen flags are
 * shared by these paths.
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

public class AudioSpeed extends AppCompatActivity {

    /**
     * audioSpeed holds the ffmpeg filter text "atempo=<factor>"; gettingReady sets it, and
     * getProgress parses the factor back out of it.
     */
    String audioPath, audioName, audioDuration, audioSpeed;

    TextView description, startTime, endTime;

    ImageView imageView, playPauseImage;
    RelativeLayout descriptionLayout;

    MediaPlayer mediaPlayer;

    /**
     * Path the current MediaPlayer was prepared with; null until the first onResume. onResume
     * compares it with audioPath to choose between first start, resume and reload.
     */
    String loadedAudioPath = null;

    /**
     * Gates the range bar listener and formatter; it turns true in onResume, so any range bar
     * events before that are ignored.
     */
    Boolean isAudioSelected = false;

    SeekBar playSeekBar;
    RangeBar rangeBar;

    Handler handler;

    /**
     * Set false by the progress dialog's MINIMIZE button; the next onResume shows the dialog again
     * and sets it back to true.
     */
    Boolean isInFront = true;

    Button splitButton;

    /**
     * Created anew in each ffmpeg run's onStart, so it stays null until the first conversion
     * starts.
     */
    ProgressDialog progressDialog;

    TextView cutStartTime, cutEndTime;

    String outputAudioName, outputAudioPath;

    boolean isAudioPlaying = false, isAudioPaused = false;

    /**
     * audioStopPosition is in milliseconds, as returned by getCurrentPosition. renameIncrement is
     * the last numeric suffix tried when auto-renaming.
     */
    int audioStopPosition = 0, renameIncrement = 2;

    /**
     * Whole seconds, truncated: a 166900 ms file gives 166. This is the divisor in getProgress.
     */
    int audioLengthInSec;

    /**
     * Index of the right range bar pin, 0..14, where 7 stands for 1.0x. The label formatter and
     * gettingReady both read it.
     */
    int selectedSpeed = 1;

    /**
     * True means the next output-name clash asks the user what to do. RENAME sets it false so
     * later clashes rename on their own.
     */
    Boolean isDialogOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_speed);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // All three extras are read as strings. audioDuration is only shown as the end-time label
        // and is never parsed.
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

        description.setSelected(true);
        description.setSingleLine(true);

        // The player starts empty; onResume sets its data source and prepares it.
        mediaPlayer = new MediaPlayer();
        handler = new Handler();

        // The load callbacks are empty, so a failed load gives no message. Only
        // FFmpegNotSupportedException produces a toast.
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

        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                if(!isAudioSelected)
                    return;
                // Only a change of the right pin updates selectedSpeed; the left pin index is not
                // used. Both time labels are replaced by "Low" and "High" to mark the ends of the
                // speed scale.
                if(selectedSpeed != rightPinIndex) {
                    selectedSpeed = rightPinIndex;
                    cutStartTime.setText("Low");
                    cutEndTime.setText("High");
                }
            }
        });

        rangeBar.setFormatter(new IRangeBarFormatter() {
            @Override
            public String format(String value) {
                // Before onResume sets isAudioSelected, every pin label reads "100%".
                if(!isAudioSelected)
                    return "100%";
                // The label comes from selectedSpeed, not from the value argument, so all pins
                // show the right pin's speed. Example: index 9 gives "1.3x". Indices 0, 1 and 2
                // all give "0.5x", and an index above 14 gives "100%".
                if(selectedSpeed == 0)
                        return "0.5x";
                else if(selectedSpeed == 1)
                    return "0.5x";
                else if(selectedSpeed == 2)
                    return "0.5x";
                else if(selectedSpeed == 3)
                    return "0.6x";
                else if(selectedSpeed == 4)
                    return "0.7x";
                else if(selectedSpeed == 5)
                    return "0.8x";
                else if(selectedSpeed == 6)
                    return "0.9x";
                else if(selectedSpeed == 7)
                    return "1.0x";
                else if(selectedSpeed == 8)
                    return "1.1x";
                else if(selectedSpeed == 9)
                    return "1.3x";
                else if(selectedSpeed == 10)
                    return "1.5x";
                else if(selectedSpeed == 11)
                    return "1.6x";
                else if(selectedSpeed == 12)
                    return "1.7x";
                else if(selectedSpeed == 13)
                    return "1.9x";
                else if(selectedSpeed == 14)
                    return "2.0x";
                return "100%";
            }
        });

        splitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Index 7 is the 1.0 tempo. Playback is paused before converting. Any
                    // exception in this block, including a bad extension in gettingReady, is shown
                    // in a toast. Each new conversion asks again on a name clash and renames from
                    // "-2".
                    if (selectedSpeed != 7) {
                        pauseAudio();
                        isDialogOpen = true;
                        renameIncrement = 2;
                        gettingReady("");
                    }
                    else
                        Toast.makeText(AudioSpeed.this, "Audio already in normal speed", Toast.LENGTH_SHORT).show();
                }catch(Exception e) {
                    Toast.makeText(AudioSpeed.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * setOptionalIconsVisible belongs to a restricted support API, which is why the lint warning
     * is suppressed. It makes item icons show in the overflow menu.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.audio_output, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Opens the output list screen and passes "AudioSpeed" so that screen knows which screen
        // sent it.
        if (id == R.id.action_output) {
            Intent intent = new Intent(AudioSpeed.this, AudioOutputActivity.class);
            intent.putExtra("activityAddress", "AudioSpeed");
            startActivity(intent);
            return true;
        }
        // Shows a rate prompt; RATE NOW goes to ratting, and both buttons just close the dialog
        // afterwards.
        if(id == R.id.action_ratting){
            new AlertDialog.Builder(AudioSpeed.this)
                    .setTitle("Video Studio")
                    .setMessage("If you enjoy using Video Studio? Please take a moment to rate it.\nThanks for your support!")
                    .setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ratting();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("NO, THANKS", new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
            return true;
        }
        // Shares a plain-text store link built from this app's package name through the system
        // chooser.
        if(id == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "Hey, download Video Studio for android: http://play.google.com/store/apps/details?id="+getPackageName();
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Video Studio");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
            return true;
        }
        if(id == R.id.action_more) {
            try {
                // Tries the Play Store app's market: URI first; if no app handles it,
                // ActivityNotFoundException falls back to the web URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleStudio")));
            } catch(android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio")));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens this app's own store page, using the same market: then https fallback as the "more"
     * menu item.
     */
    public void ratting() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mediaPlayer != null) {
            // The position is saved so that onResume can seek back to it. isAudioPlaying is left
            // unchanged, so audio that was playing before the pause resumes.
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
        // After release the player cannot be used again; onResume always works with a new or
        // still-live player.
        mediaPlayer.release();
    }

    @Override
    public void onResume() {
        super.onResume();

        // isDialogOpen is set to true here as well as on the convert button, so returning to the
        // screen re-arms the clash dialog.
        isAudioSelected = true;
        isDialogOpen = true;
        description.setText(audioName);
        endTime.setText(audioDuration);

        // Reads the length again on every resume, so audioLengthInSec matches the current
        // audioPath before any conversion can start.
        getAudioLength();

        // Setting Play/Pause image.
        if(loadedAudioPath != null) {
            // Only the icon is updated here; the player itself is handled by the branches below.
            if(isAudioPlaying) {
                playPauseImage.setImageResource(R.drawable.pause_image);
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(2000);
                fadeOut.setFillAfter(true);
                playPauseImage.startAnimation(fadeOut);
            }
            else {
                playPauseImage.setImageResource(R.drawable.play_image);
                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(400);
                fadeIn.setFillAfter(true);
                playPauseImage.startAnimation(fadeIn);
            }
        }


        // First start: load and play the audio.
        if(loadedAudioPath == null) {
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(2000);
            fadeOut.setFillAfter(true);
            playPauseImage.startAnimation(fadeOut);

            // Set before prepare, so even if preparing throws, the next resume takes the "same
            // audio" branch instead of loading the file again.
            loadedAudioPath = audioPath;
            try {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                    // The seek bar works in whole seconds: a 166900 ms track gives a max of 166.
                    playSeekBar.setMax(mediaPlayer.getDuration() / 1000);
                    mediaPlayer.start();
                    updateCurrentDuration();
                    mediaPlayer.seekTo(0);
                    isAudioPlaying = true;

                    // Fifteen ticks, 0..14, one for each speed entry. Pins at 0 and 7 place the
                    // right pin at 1.0x.
                    rangeBar.setTickEnd(14.0f);
                    rangeBar.setTickStart(0.0f);
                    rangeBar.setRangePinsByValue(0.0f, 7.0f);
                }
            } catch (Exception e) {
                Toast.makeText(this, "Error in play audio", Toast.LENGTH_SHORT).show();
            }
        }

        // Same audio: resume from the stored position if it was playing.
        else if(loadedAudioPath.equals(audioPath)) {
            try {
                // Resumes only if the user had not paused it: playPauseAudio sets isAudioPlaying
                // false, so audio the user paused stays paused.
                if(!mediaPlayer.isPlaying() && isAudioPlaying) {
                    mediaPlayer.seekTo(audioStopPosition);
                    mediaPlayer.start();
                    isAudioPlaying = true;
                    updateCurrentDuration();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Error in play audio", Toast.LENGTH_SHORT).show();
            }
        }

        // Different audio: recreate the player for the new file.
        else {
            try {
                // The old player is stopped and released, and a new one is prepared for the new
                // path, because a MediaPlayer that already has a data source cannot take another
                // without being reset.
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

                rangeBar.setEnabled(false);
                rangeBar.setEnabled(true);
                rangeBar.setTickEnd(14.0f);
                rangeBar.setTickStart(0.0f);
                rangeBar.setRangePinsByValue(0.0f, 7.0f);
            } catch (Exception e) {
                Toast.makeText(this, "Error in play audio", Toast.LENGTH_SHORT).show();
            }
        }


        // Audio seekBar listener.
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the ticker's own setProgress calls pass fromUser
                // false and are ignored here.
                if(mediaPlayer != null && fromUser) {
                    // Seek bar units are seconds, so progress 83 seeks to 83000 ms and shows
                    // "01:23".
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

        // Play or Pause Listener...
        playPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseAudio();
            }
        });

        // Comes after the player setup, so a conversion minimized with MINIMIZE shows its progress
        // dialog again when the user comes back.
        if(!isInFront) {
            progressDialog.show();
            isInFront = true;
        }
    }

    /**
     * Builds the output path from audioName plus the suffix in number, sets audioSpeed from
     * selectedSpeed, then converts or handles a name clash. It calls itself again for each rename
     * attempt.
     */
    public void gettingReady(String number) {

        outputAudioName = audioName;
        // The check is > 0, so a name that starts with a dot keeps its whole text; "song.mp3"
        // becomes "song".
        if(audioName.indexOf(".") > 0)
            outputAudioName = audioName.substring(0, audioName.lastIndexOf("."));
        outputAudioName += number;

        // The extension comes from the source path, not from audioName, so the output keeps the
        // input's container type.
        String audioExtension = audioPath.substring(audioPath.lastIndexOf("."));

        // Example: audioName "song.mp3", number "-3" and a ".mp3" path give "<external
        // storage>/Video Studio/Speed Audios/song-3.mp3".
        outputAudioPath = Environment.getExternalStorageDirectory() + "/Video Studio/Speed Audios/" + outputAudioName + audioExtension;



        // Maps the right-pin index (0..14) to the ffmpeg atempo factor that the formatter shows as
        // its label. Index 7 is 1.0, which the split button rejects as normal speed.
        if(selectedSpeed == 0)
            audioSpeed = "atempo=0.5";
        else if(selectedSpeed == 1)
            audioSpeed = "atempo=0.5";
        else if(selectedSpeed == 2)
            audioSpeed = "atempo=0.5";
        else if(selectedSpeed == 3)
            audioSpeed = "atempo=0.6";
        else if(selectedSpeed == 4)
            audioSpeed = "atempo=0.7";
        else if(selectedSpeed == 5)
            audioSpeed = "atempo=0.8";
        else if(selectedSpeed == 6)
            audioSpeed = "atempo=0.9";
        else if(selectedSpeed == 7)
            audioSpeed = "atempo=1.0";
        else if(selectedSpeed == 8)
            audioSpeed = "atempo=1.1";
        else if(selectedSpeed == 9)
            audioSpeed = "atempo=1.3";
        else if(selectedSpeed == 10)
            audioSpeed = "atempo=1.5";
        else if(selectedSpeed == 11)
            audioSpeed = "atempo=1.6";
        else if(selectedSpeed == 12)
            audioSpeed = "atempo=1.7";
        else if(selectedSpeed == 13)
            audioSpeed = "atempo=1.9";
        else if(selectedSpeed == 14)
            audioSpeed = "atempo=2.0";


        // -filter:a applies the atempo filter to the audio, and -vn drops any video stream. ffmpeg
        // picks the output format from the extension of outputAudioPath.
        String[] cmd = new String[] {"-i", audioPath, "-filter:a", audioSpeed, "-vn", outputAudioPath};

        File file = new File(outputAudioPath);
        if(!file.exists())
            ConvertNow(cmd);

        else {
            // The choice dialog appears only on the first collision of each conversion. Once
            // RENAME has been picked, further collisions skip the dialog and try the next suffix
            // automatically.
            if(isDialogOpen) {
                new AlertDialog.Builder(AudioSpeed.this)
                        .setTitle("Already done")
                        .setMessage("Choose action to perform?")
                        .setPositiveButton("RENAME", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retries with "-2". If that name also exists, the else branch
                                // below moves on to "-3", "-4", and so on, without asking again.
                                dialog.cancel();
                                isDialogOpen = false;
                                gettingReady("-2");
                            }
                        })
                        .setNeutralButton("OVERWRITE", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the existing file first and then runs the same command,
                                // rebuilt from the current fields, to the same path.
                                dialog.cancel();
                                File file = new File(outputAudioPath);
                                if(file.exists())
                                    file.delete();
                                String[] cmd = new String[]{"-i", audioPath, "-filter:a", audioSpeed, "-vn", outputAudioPath};
                                ConvertNow(cmd);
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            }
            else {
                // renameIncrement goes back to 2 when the split button starts a new conversion.
                renameIncrement++;
                // Example: song-2 exists, so renameIncrement goes from 2 to 3 and the next try is
                // song-3.
                gettingReady("-" + renameIncrement);
            }
        }
    }

    /**
     * Runs the command on the shared FFmpeg instance. The callbacks own the progress dialog's
     * lifetime: onStart creates and shows it, onProgress fills it and onFinish dismisses it.
     * Partial output is deleted on failure and on cancel.
     */
    public void ConvertNow(String[] cmd) {


        // Creating an instance of Ffmpeg.
        FFmpeg ffmpeg = FFmpeg.getInstance(this);


        // Executing command.
        try {

            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {

                    // A new dialog for each run replaces the field, so onResume and the
                    // already-running catch show the latest one.
                    progressDialog = new ProgressDialog(AudioSpeed.this);

                    progressDialog.setMax(100);
                    progressDialog.setTitle("Speeding Audio");
                    progressDialog.setMessage(audioName);

                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);

                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stops the ffmpeg process and then deletes the half-written output so
                            // it is not left in the output folder.
                            ffmpeg.killRunningProcesses();
                            File file = new File(outputAudioPath);
                            if (file.exists())
                                file.delete();
                            progressDialog.dismiss();
                        }
                    });

                    progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "MINIMIZE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the user to the home screen while ffmpeg keeps running.
                            // isInFront false makes the next onResume show this dialog again.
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
                        // Each ffmpeg output line is parsed to a percentage of the dialog's max of
                        // 100. Parse errors are caught here and shown as a toast instead of ending
                        // the run.
                        int progress = (int) getProgress(message);
                        progressDialog.setProgress(progress);
                    }catch(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AudioSpeed.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String error) {
                    // The partial output is deleted so a failed run does not leave a file that
                    // would trigger the clash dialog next time.
                    File file = new File(outputAudioPath);
                    if(file.exists())
                        file.delete();

                    Toast.makeText(AudioSpeed.this, "Speeding failed", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onSuccess(String message) {
                    Toast.makeText(AudioSpeed.this, "Audio successfully done", Toast.LENGTH_LONG).show();

                    // Asks the media scanner to index the new file so media apps can see it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputAudioPath))));
                }

                @Override
                public void onFinish() {
                    // onFinish runs after success or failure, so the dialog is always dismissed
                    // and isInFront reset.
                    isInFront = true;
                    progressDialog.dismiss();
                }
            });
        }

        // This catch will run when if FFmpeg is already running.
        catch(FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(this, "Audio speeding already running", Toast.LENGTH_SHORT).show();
            // Another screen's run leaves this screen without a dialog of its own.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

    }

    /**
     * Converts the "time=" field of an ffmpeg progress line into a percentage of audioLengthInSec.
     * Only lines containing "speed" are parsed; every other line gives 0. The pattern stops at the
     * '.', so "time=00:01:23.45" yields "00:01:23", which is 83 s. With audioLengthInSec = 166,
     * that gives 83 * 100 / 166 = 50 using integer division. That time is in the output, so it is
     * first multiplied by the atempo factor to give input time.
     */
    private long getProgress(String s) {
        // Converts the "time=" value of an ffmpeg progress line into a percentage of the audio length.
        if(s.contains("speed")) {
            Pattern pattern = Pattern.compile("time=([\\d\\w:]+)");
            Matcher matcher = pattern.matcher(s);

            // If a "speed" line has no "time=" field, group(1) throws IllegalStateException, which
            // onProgress catches.
            matcher.find();
            String[] progressStrings = matcher.group(1).split(":");

            // Hours, minutes and seconds added together: "01:02:03" gives 3600 + 120 + 3 = 3723
            // seconds.
            long progress = TimeUnit.HOURS.toSeconds(Long.parseLong(progressStrings[0])) + TimeUnit.MINUTES.toSeconds(Long.parseLong(progressStrings[1])) + Long.parseLong(progressStrings[2]);
            // The factor after '=' scales the output time to input time: with "atempo=2.0", 41 s
            // gives 41 * 100 * 2.0 = 8200, and dividing by 166 then gives 49 percent.
            progress = (long) (progress * 100 * Double.parseDouble(audioSpeed.substring(audioSpeed.indexOf("=") + 1)));
            // audioLengthInSec comes from getAudioLength, which runs in every onResume before a
            // conversion can start. An audio shorter than a second counts as one second.
            progress /= Math.max(audioLengthInSec, 1);
            return progress;
        }
        else
            return 0;
    }

    /**
     * Toggles between playing and paused based on isAudioPlaying, and keeps the icon, its fade
     * animation and both flags in step. Pausing also stores the position that onResume uses.
     */
    public void playPauseAudio() {
        if(isAudioPlaying) {
            audioStopPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(400);
            fadeIn.setFillAfter(true);
            playPauseImage.startAnimation(fadeIn);
            isAudioPlaying = false;
            isAudioPaused = true;
        }

        else {
            // start() continues from where pause() left off. A new ticker is posted because the
            // last one stopped rescheduling when playback paused.
            mediaPlayer.start();
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(2000);
            fadeOut.setFillAfter(true);
            playPauseImage.startAnimation(fadeOut);
            isAudioPlaying = true;
            isAudioPaused = false;
            updateCurrentDuration();
        }

    }

    /**
     * One-way version of playPauseAudio used before converting: it only pauses, and does nothing
     * if the audio is not playing.
     */
    public void pauseAudio() {
        if(isAudioPlaying) {
            audioStopPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(400);
            fadeIn.setFillAfter(true);
            playPauseImage.startAnimation(fadeIn);
            isAudioPlaying = false;
            isAudioPaused = true;
        }
    }

    /**
     * Posts a runnable on the main-thread handler that updates the time label and seek bar once a
     * second. It keeps going only while the player is playing and stops rescheduling once it is
     * not. onDestroy removes it.
     */
    public void updateCurrentDuration() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(mediaPlayer.isPlaying()) {
                    startTime.setText(getCurrentDuration(mediaPlayer.getCurrentPosition()));
                    handler.postDelayed(this, 1000);
                    // Progress is set in whole seconds to match the seek bar max set in onResume.
                    playSeekBar.setProgress(mediaPlayer.getCurrentPosition()/1000);
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }

    /**
     * Formats milliseconds as [hh:]mm:ss with two-digit fields; the hours part is left out below
     * one hour. Example: 3725000 ms gives sec 5, minutes 62 % 60 = 2, hours 1, so "01:02:05".
     * 65000 ms gives "01:05".
     */
    public String getCurrentDuration(long milliseconds){
        long sec = (milliseconds / 1000) % 60;
        long minutes = (milliseconds / (60 * 1000)) % 60;
        long hours = (milliseconds / (60 * 60 * 1000));

        // Each field is zero-padded by hand: below 1 gives "00", 1..9 gets a leading "0", and 10
        // or more is printed as it is.
        String secString = (sec < 1  ? "00" : (sec > 9 ? Long.toString(sec) : "0"+Long.toString(sec)));
        String minutesString = (minutes < 1  ? "00:" : (minutes > 9 ? Long.toString(minutes)+":" : "0"+Long.toString(minutes)+":"));
        String hoursString = (hours < 1  ? "" : (hours > 9 ? Long.toString(hours)+":" : "0"+Long.toString(hours)+":"));

        return hoursString + minutesString + secString;
    }

    /**
     * Reads the duration metadata of audioPath, which the retriever returns in milliseconds as
     * text, and stores it as whole seconds in audioLengthInSec for getProgress.
     */
    private void getAudioLength() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(audioPath);
        String out = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { }
        // The duration metadata is a string, so it is parsed to a long before it is converted to
        // seconds.
        long duration = Long.parseLong(out);
        audioLengthInSec = (int) TimeUnit.MILLISECONDS.toSeconds(duration);

    }
}
