/*
 * Plays an audio file passed in by intent extras and writes a copy with its loudness scaled by
 * FFmpeg. onCreate finds the views, loads the FFmpeg binary and sets the range bar and button
 * listeners, and onResume loads or resumes the MediaPlayer and starts a Handler ticker that moves
 * the seek bar and time label once a second. The range bar's right pin index (0 to 10) is kept in
 * selectedVolume, shown as 50% to 150% and turned by gettingReady into an FFmpeg volume filter of
 * 0.5 to 1.5. gettingReady settles output name clashes by dialog or numeric suffix, then
 * ConvertNow runs FFmpeg with a progress dialog fed by getProgress. isInFront and progressDialog
 * carry a running conversion across MINIMIZE and back through onResume.
 */
package com.obvofen.videostudio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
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

public class AudioVolume extends AppCompatActivity {
    /**
     * loadedAudioPath holds the path currently loaded into mediaPlayer. It stays null until the
     * first onResume, which is how onResume tells a first load from a return.
     */
    String audioPath, audioName, audioDuration, loadedAudioPath = null;
    ImageView imageView, playPauseImage;
    RelativeLayout descriptionLayout;
    TextView description, startTime, endTime, cutStartTime, cutEndTime;
    MediaPlayer mediaPlayer;
    /**
     * isAudioSelected gates the range bar listener and formatter and is set in onResume. isInFront
     * is false only after MINIMIZE, which makes onResume show the progress dialog again.
     * isDialogOpen decides whether an output name clash asks the user or silently takes the next
     * suffix.
     */
    Boolean isAudioSelected = false, isInFront = true, isDialogOpen;
    /**
     * isAudioPlaying is what playPauseAudio and onResume test to choose between pausing, starting
     * and resuming.
     */
    boolean isAudioPlaying = false;
    boolean isAudioPaused = false;
    /**
     * audioStopPosition is in milliseconds and is where onResume seeks back to. audioLengthInSec
     * is the divisor for the conversion percentage in getProgress.
     */
    int audioStopPosition = 0, audioLengthInSec;
    SeekBar playSeekBar;
    ProgressDialog progressDialog;
    RangeBar rangeBar;
    String outputAudioPath, outputAudioName;
    Button splitButton;
    /**
     * renameIncrement is the last suffix number tried for the output name. selectedVolume is the
     * range bar's right pin index, where 5 means a factor of 1.0.
     */
    int renameIncrement = 2, selectedVolume = 1;
    /**
     * Holds the FFmpeg audio filter built by gettingReady, reused unchanged by the OVERWRITE
     * choice.
     */
    String audioVolume;
    /**
     * Created on the main thread, so the ticker posted to it may update views directly.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_volume);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // All three extras are used as given; audioPath is read by both MediaPlayer and
        // MediaMetadataRetriever in onResume.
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

        description.setSelected(true);
        description.setSingleLine(true);
        // Only created here; the data source is set on the first onResume.
        mediaPlayer = new MediaPlayer();
        handler = new Handler();

        // The load callbacks do nothing, so the only feedback from loading is the toast for a
        // device FFmpeg does not support.
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Handle if FFmpeg is not supported by device
            Toast.makeText(AudioVolume.this, "Your device is not supported", Toast.LENGTH_LONG).show();
        }

        // Only the right pin index is stored, and only when it changes; the labels under the bar
        // then read Low and High.
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                if (isAudioSelected) {
                    if (selectedVolume != rightPinIndex) {
                        selectedVolume = rightPinIndex;
                        cutStartTime.setText("Low");
                        cutEndTime.setText("High");
                    }
                }
            }
        });
        // Formats from selectedVolume, not from the value passed in, mapping index i to 50 + 10·i
        // percent, for example 7 to 120%. An index outside 0 to 10 shows the bare number, and
        // before onResume the label is "5".
        rangeBar.setFormatter(new IRangeBarFormatter() {
            @Override
            public String format(String value) {
                if (isAudioSelected) {
                    if (selectedVolume == 0) {
                        return "50%";
                    } else if (selectedVolume == 1) {
                        return "60%";
                    } else if (selectedVolume == 2) {
                        return "70%";
                    } else if (selectedVolume == 3) {
                        return "80%";
                    } else if (selectedVolume == 4) {
                        return "90%";
                    } else if (selectedVolume == 5) {
                        return "100%";
                    } else if (selectedVolume == 6) {
                        return "110%";
                    } else if (selectedVolume == 7) {
                        return "120%";
                    } else if (selectedVolume == 8) {
                        return "130%";
                    } else if (selectedVolume == 9) {
                        return "140%";
                    } else if (selectedVolume == 10) {
                        return "150%";
                    }

                    return String.valueOf(selectedVolume);
                } else {
                    return "5";
                }
            }
        });
        // Index 5 is a factor of 1.0, which would only copy the file, so that case just shows a
        // toast.
        splitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (selectedVolume != 5) {
                        // Playback stops before the clash dialog or the progress dialog appears.
                        pauseAudio();
                        // A new conversion asks again on a name clash and renames from "-2". An
                        // empty addition means the first attempt keeps the source's base name.
                        isDialogOpen = true;
                        renameIncrement = 2;
                        gettingReady("");
                    } else {
                        Toast.makeText(AudioVolume.this, "Audio already in normal volume", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(AudioVolume.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // setOptionalIconsVisible is a restricted support library call, hence the lint
        // suppression; it shows icons beside the overflow menu items.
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
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // The extra tells the output screen which screen opened it.
        if (id == R.id.action_output) {
            Intent nextAudioIntent = new Intent(AudioVolume.this, AudioOutputActivity.class);
            nextAudioIntent.putExtra("activityAddress", "AudioVolume");
            startActivity(nextAudioIntent);
            return true;
        }
        // Asks first; only RATE NOW goes on to ratting.
        if (id == R.id.action_ratting) {
            new AlertDialog.Builder(AudioVolume.this
            ).setTitle("Video Studio").setMessage("If you enjoy using Video Studio? Please take a moment to rate it.\nThanks for your support!"
            ).setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ratting();
                    dialog.cancel();
                }
            }).setNegativeButton("NO, THANKS", new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
            return true;
        }
        // Shares plain text with a store link built from this app's package name.
        if (id == R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareBody = "Hey, download Video Studio for android: http://play.google.com/store/apps/details?id=" + getPackageName();
            intent.putExtra(Intent.EXTRA_SUBJECT, "Video Studio");
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(intent, "Share via"));
            return true;
        }
        // The market scheme needs a store app; when none handles it, startActivity throws
        // ActivityNotFoundException and the web page is opened instead.
        if (id == R.id.action_more) {
            try {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + "pub:SamplePublisher"));
                startActivity(webIntent);
            } catch (ActivityNotFoundException anfe) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SamplePublisher"));
                startActivity(webIntent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens this app's store page, with the same fallback from the market scheme to the web
     * address.
     */
    public void ratting() {
        try {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(webIntent);
        } catch (ActivityNotFoundException anfe) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(webIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position saved here is where onResume seeks back to; isAudioPlaying is left as it
        // was, so onResume restarts only audio that was playing when the screen left.
        if (mediaPlayer != null) {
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
        // Enables the range bar listener and formatter, and lets a later clash ask the user again.
        isAudioSelected = true;
        isDialogOpen = true;
        description.setText(audioName);
        endTime.setText(audioDuration);
        // Reread on each resume so getProgress divides by the current file's length.
        getAudioLength();
        // On first load the pause icon fades out because playback is about to start; on a return
        // the icon follows whether audio was playing.
        if (loadedAudioPath != null) {
            if (isAudioPlaying) {
                playPauseImage.setImageResource(R.drawable.pause_image);
                AlphaAnimation objAlpha = new AlphaAnimation(1.0f, 0.0f);
                objAlpha.setDuration(2000);
                objAlpha.setFillAfter(true);
                playPauseImage.startAnimation(objAlpha);
            } else {
                playPauseImage.setImageResource(R.drawable.play_image);
                AlphaAnimation objAlpha = new AlphaAnimation(0.0f, 1.0f);
                objAlpha.setDuration(400);
                objAlpha.setFillAfter(true);
                playPauseImage.startAnimation(objAlpha);
            }
        } else {
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation objAlpha = new AlphaAnimation(1.0f, 0.0f);
            objAlpha.setDuration(2000);
            objAlpha.setFillAfter(true);
            playPauseImage.startAnimation(objAlpha);
        }

        // First load: prepare() is synchronous, and the seek bar counts whole seconds, so 185,400
        // ms gives a maximum of 185. Pins at 0 and 5 put the right pin at 100%.
        if (loadedAudioPath == null) {
            loadedAudioPath = audioPath;
            try {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                    playSeekBar.setMax(mediaPlayer.getDuration() / 1000);
                    mediaPlayer.start();
                    updateCurrentDuration();
                    mediaPlayer.seekTo(0);
                    isAudioPlaying = true;
                    rangeBar.setTickEnd(10);
                    rangeBar.setTickStart(0);
                    rangeBar.setRangePinsByValue(0, 5);
                }
            } catch (Exception e) {
                Toast.makeText(this, "Error in play audio", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Same file: only audio that was playing before onPause is started again at the saved
            // position, and the ticker is restarted because it stops posting once playback stops.
            if (loadedAudioPath.equals(audioPath)) {
                try {
                    if (!mediaPlayer.isPlaying() && isAudioPlaying) {
                        mediaPlayer.seekTo(audioStopPosition);
                        mediaPlayer.start();
                        isAudioPlaying = true;
                        updateCurrentDuration();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "Error in play audio", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A different file: the old player is stopped and released, a new one is prepared
                // from the start, and the range bar returns to 100%.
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
                    rangeBar.setEnabled(false);
                    rangeBar.setEnabled(true);
                    rangeBar.setTickEnd(10);
                    rangeBar.setTickStart(0);
                    rangeBar.setRangePinsByValue(0, 5);
                } catch (Exception e) {
                    Toast.makeText(this, "Error in play audio", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Progress is in seconds, so a drag to 42 seeks to 42,000 ms; changes made by the ticker
        // have fromUser false and do not seek.
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo(progress * 1000);
                    startTime.setText(getCurrentDuration(progress * 1000));
                }
            }
        });
        playPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseAudio();
            }
        });
        // Returning after MINIMIZE shows the still running conversion's dialog again.
        if (!isInFront) {
            progressDialog.show();
            isInFront = true;
        }
    }

    /**
     * Builds the output as the base name plus the addition plus the source extension, for example
     * "song.mp3" with "-2" becomes "song-2.mp3" in the Video Studio/Volume Audios folder of
     * external storage.
     */
    public void gettingReady(String addition) {
        outputAudioName = audioName;
        // A name with no dot, or with its only dot first, keeps the whole name as the base.
        if (audioName.indexOf(".") > 0) {
            outputAudioName = audioName.substring(0, audioName.lastIndexOf("."));
        }
        outputAudioName = outputAudioName + addition;
        // The extension keeps its dot; a path with no dot makes substring throw, which the split
        // button's catch shows as a toast.
        String extension = audioPath.substring(audioPath.lastIndexOf("."));

        outputAudioPath = Environment.getExternalStorageDirectory() + "/Video Studio/Volume Audios/" + outputAudioName + extension;

        // Index i gives factor 0.5 + 0.1·i, for example 8 gives volume=1.3; an index outside 0 to
        // 10 leaves the previous filter in place.
        if (selectedVolume == 0) {
            audioVolume = "volume=0.5";
        } else if (selectedVolume == 1) {
            audioVolume = "volume=0.6";
        } else if (selectedVolume == 2) {
            audioVolume = "volume=0.7";
        } else if (selectedVolume == 3) {
            audioVolume = "volume=0.8";
        } else if (selectedVolume == 4) {
            audioVolume = "volume=0.9";
        } else if (selectedVolume == 5) {
            audioVolume = "volume=1.0";
        } else if (selectedVolume == 6) {
            audioVolume = "volume=1.1";
        } else if (selectedVolume == 7) {
            audioVolume = "volume=1.2";
        } else if (selectedVolume == 8) {
            audioVolume = "volume=1.3";
        } else if (selectedVolume == 9) {
            audioVolume = "volume=1.4";
        } else if (selectedVolume == 10) {
            audioVolume = "volume=1.5";
        }
        // FFmpeg reads audioPath, applies the volume filter to the audio stream and writes
        // outputAudioPath, choosing the format from its extension.
        String[] cmd = new String[]{"-i", audioPath, "-filter:a", audioVolume, outputAudioPath};

        File file = new File(outputAudioPath);
        // A free name converts straight away; otherwise the user is asked or a new suffix is
        // tried.
        if (!file.exists()) {
            ConvertNow(cmd);
        } else {
            // The user is asked only once per conversion. After RENAME, later clashes pick the
            // next free suffix without asking.
            if (isDialogOpen) {
                new AlertDialog.Builder(AudioVolume.this
                ).setTitle("Already done").setMessage("Choose action to perform?"
                ).setPositiveButton("RENAME", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        isDialogOpen = false;
                        // If "-2" is also taken, the else branch below moves on to "-3", "-4", and
                        // so on. The split button resets the counter for each new conversion.
                        gettingReady("-2");
                    }
                }).setNeutralButton("OVERWRITE", new DialogInterface.OnClickListener() {
                    // Deletes the existing file and runs the same command against the same path.
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        File file = new File(outputAudioPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        String[] cmd = new String[]{"-i", audioPath, "-filter:a", audioVolume, outputAudioPath};
                        ConvertNow(cmd);
                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    // Cancelling leaves the existing file and starts no conversion.
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
            } else {
                renameIncrement++;
                gettingReady("-" + renameIncrement);
            }
        }
    }

    /**
     * execute returns at once and FFmpeg reports through the handler's callbacks, which this
     * screen uses to drive a progress dialog.
     */
    public void ConvertNow(String[] cmd) {
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    // A new dialog is built for each run, with a 0 to 100 scale matching
                    // getProgress.
                    progressDialog = new ProgressDialog(AudioVolume.this);
                    progressDialog.setMax(100);
                    progressDialog.setTitle("Volume Audio");
                    progressDialog.setMessage(audioName);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    // Stops FFmpeg and deletes the partly written output before closing the
                    // dialog.
                    progressDialog.setButton(Dialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ffmpeg.killRunningProcesses();
                            File file = new File(outputAudioPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            progressDialog.dismiss();
                        }
                    });
                    // Sends the user to the home screen with isInFront false, so onResume shows
                    // this dialog again on return.
                    progressDialog.setButton(Dialog.BUTTON_POSITIVE, "MINIMIZE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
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
                        int progress = (int) getProgress(message);
                        progressDialog.setProgress(progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AudioVolume.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String message) {
                    // A failed run deletes whatever output it wrote.
                    File file = new File(outputAudioPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    Toast.makeText(AudioVolume.this, "Volume failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String message) {
                    Toast.makeText(AudioVolume.this, "Audio successfully done", Toast.LENGTH_LONG).show();
                    // Asks the media scanner to index the new file so media apps list it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputAudioPath))));
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure, so the dialog closes and isInFront is reset
                    // either way.
                    isInFront = true;
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(AudioVolume.this, "Audio volume already running", Toast.LENGTH_SHORT).show();
            // Another screen's run leaves this screen without a dialog of its own.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    private long getProgress(String message) {
        // Only FFmpeg's statistics lines contain speed, and those also carry time=; other lines
        // give 0.
        if (message.contains("speed")) {
            // The class holds digits, letters and colons but not the dot, so "time=00:01:30.45"
            // captures "00:01:30", which gives 90 seconds.
            Pattern pattern = Pattern.compile("time=([\\d\\w:]+)");
            Matcher matcher = pattern.matcher(message);
            matcher.find();
            String hms = matcher.group(1);
            // Fewer than three parts makes the indexing throw, and onProgress catches that and
            // shows its message.
            String[] hourMinSec = hms.split(":");
            long seconds = TimeUnit.HOURS.toSeconds(Long.parseLong(hourMinSec[0]))
                    + TimeUnit.MINUTES.toSeconds(Long.parseLong(hourMinSec[1]))
                    + Long.parseLong(hourMinSec[2]);
            // Integer division: 90 s into a 180 s file gives 9000 / 180 = 50. A length under one
            // second counts as one second.
            return seconds * 100 / Math.max(audioLengthInSec, 1);
        }
        return 0;
    }

    public void playPauseAudio() {
        // Pausing saves the position, shows the play icon fading in over 400 ms and marks the
        // audio paused.
        if (isAudioPlaying) {
            audioStopPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation objAlpha = new AlphaAnimation(0.0f, 1.0f);
            objAlpha.setDuration(400);
            objAlpha.setFillAfter(true);
            playPauseImage.startAnimation(objAlpha);
            isAudioPlaying = false;
            isAudioPaused = true;
        } else {
            // Starting shows the pause icon fading out over 2 s and restarts the ticker, which
            // stops posting whenever playback stops.
            mediaPlayer.start();
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation objAlpha = new AlphaAnimation(1.0f, 0.0f);
            objAlpha.setDuration(2000);
            objAlpha.setFillAfter(true);
            playPauseImage.startAnimation(objAlpha);
            isAudioPlaying = true;
            isAudioPaused = false;
            updateCurrentDuration();
        }
    }

    public void pauseAudio() {
        // Does nothing if audio is not playing; otherwise it is the pausing half of
        // playPauseAudio.
        if (isAudioPlaying) {
            audioStopPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation objAlpha = new AlphaAnimation(0.0f, 1.0f);
            objAlpha.setDuration(400);
            objAlpha.setFillAfter(true);
            playPauseImage.startAnimation(objAlpha);
            isAudioPlaying = false;
            isAudioPaused = true;
        }
    }

    public void updateCurrentDuration() {
        // Each run updates the time label and seek bar and posts itself again after 1000 ms, but
        // only while the player is playing, so every start must call this method again.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer.isPlaying()) {
                    startTime.setText(getCurrentDuration(mediaPlayer.getCurrentPosition()));
                    handler.postDelayed(this, 1000);
                    playSeekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000);
                }
            }
        };
        // Starts the time runnable
        handler.postDelayed(r, 0);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, leaving out hours under one hour:
     * 3,725,000 ms gives "01:02:05" and 65,000 ms gives "01:05".
     */
    public String getCurrentDuration(long milliseconds) {
        long seconds = milliseconds / 1000;
        long hour = seconds / 3600;
        long minutes = (seconds - (hour * 3600)) / 60;
        seconds = seconds - ((hour * 3600) + (minutes * 60));

        String hours = "";
        if (hour < 1) {
            hours = "";
        } else {
            if (hour > 9) {
                hours = Long.toString(hour) + ":";
            } else {
                hours = "0" + Long.toString(hour) + ":";
            }
        }

        String minute = "";
        if (minutes < 1) {
            minute = "00:";
        } else {
            if (minutes > 9) {
                minute = Long.toString(minutes) + ":";
            } else {
                minute = "0" + Long.toString(minutes) + ":";
            }
        }

        String second = "";
        if (seconds < 1) {
            second = "00";
        } else {
            if (seconds > 9) {
                second = Long.toString(seconds);
            } else {
                second = "0" + Long.toString(seconds);
            }
        }

        return hours + minute + second;
    }

    private void getAudioLength() {
        // The duration metadata is in milliseconds and is truncated to whole seconds, so 185,900
        // ms gives 185.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(audioPath);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try { retriever.release(); } catch (java.io.IOException e) { }
        // A file with no duration metadata gives null here, and parseLong then throws.
        long dur = Long.parseLong(duration);
        audioLengthInSec = (int) TimeUnit.MILLISECONDS.toSeconds(dur);
    }
}
