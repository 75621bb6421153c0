/*
 * Plays a first audio, passed in through intent extras, in a preview player with a seek bar, lets
 * the user pick a second audio through a system chooser, and runs FFmpeg to combine both into one
 * file under "Video Studio/Merge Audios" in the format picked in the spinner. onResume loads or
 * resumes the player and starts a once-a-second ticker that moves the seek bar and time text. The
 * merge button calls gettingReady, which builds the output path and command and settles name
 * clashes. ConvertNow then runs FFmpeg behind a progress dialog, and getProgress turns FFmpeg's
 * time output into a percentage of audioLengthInSec. Fields carry state between these callbacks,
 * so their values depend on the order in which the lifecycle and dialog callbacks fire.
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

public class MergeAudios extends AppCompatActivity {

    /**
     * Preview player for audioPath. onResume replaces it with a new instance when audioPath
     * differs from loadedAudioPath, and onDestroy releases it.
     */
    MediaPlayer mediaPlayer;
    /**
     * Created in onCreate on the main thread; it runs the ticker posted by updateCurrentDuration,
     * and onDestroy clears everything it holds.
     */
    Handler handler;
    /**
     * Filled from the intent extras in onCreate. audioDuration is shown as given in endTime and is
     * never parsed.
     */
    String audioPath, audioName, audioDuration;
    String loadedAudioPath = null;
    /**
     * audioLengthInSec is the divisor in getProgress. renameIncrement is the number in the latest
     * "-N" suffix tried by gettingReady.
     */
    int audioLengthInSec, renameIncrement = 2;
    TextView startTime, endTime, chooseText, description;
    SeekBar playSeekBar;
    boolean isAudioPlaying = false, isAudioPaused = false;
    ImageView imageView, playPauseImage;
    /**
     * Playback position in milliseconds, saved on pause and used by onResume to continue from the
     * same spot.
     */
    int audioStopPosition = 0;
    Spinner typeSpinner;
    /**
     * audio2Name and audio2Path come from the chooser result. outputAudioPath is read later by the
     * FFmpeg callbacks to delete or scan the output.
     */
    String selectedAudioType, outputAudioPath, outputAudioName, audio2Name, audio2Path;
    ProgressDialog progressDialog;
    RelativeLayout descriptionLayout;
    Button mergeButton, chooseButton;
    /**
     * isDialogOpen decides whether a name clash asks the user or silently tries the next number.
     * isInFront turns false after MINIMIZE so that the next onResume shows the progress dialog
     * again.
     */
    Boolean isAudio2Selected = false, isAudioSelected = false,isDialogOpen, isInFront = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_audios);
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
        chooseText = findViewById(R.id.chooseText);
        playSeekBar = findViewById(R.id.playSeekBar);
        typeSpinner = findViewById(R.id.typeSpinner);
        mergeButton = findViewById(R.id.mergeButton);
        chooseButton = findViewById(R.id.chooseButton);

        description.setSelected(true);
        description.setSingleLine(true);

        mediaPlayer = new MediaPlayer();
        handler = new Handler();

        // The binary must be loaded before execute is used in ConvertNow. Its result callbacks are
        // empty, so only the not-supported exception gives the user any feedback.
        final FFmpeg ffmpeg = FFmpeg.getInstance(MergeAudios.this);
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
            Toast.makeText(MergeAudios.this, "Your device is not supported", Toast.LENGTH_LONG).show();
        }

        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception raised along the merge path started here, such as from
                // gettingReady's string handling, ends as a toast with its message instead of
                // escaping the click handler.
                try {
                    if (isAudio2Selected) {
                        // Preview playback is paused before the merge. A new merge asks again on a
                        // name clash and renames from "-2". An empty suffix means the first attempt
                        // uses the plain file name.
                        pauseAudio();
                        isDialogOpen = true;
                        renameIncrement = 2;
                        gettingReady("");
                    } else {
                        Toast.makeText(MergeAudios.this, "Please choose 2nd audio to merge", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ae) {
                    Toast.makeText(MergeAudios.this, ae.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });


        chooseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens a chooser limited to audio types. The pick comes back to onActivityResult
                // under SELECT_AUDIO.
                Intent intent = new Intent();
                intent.setType("audio/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Choose Audio"), SELECT_AUDIO);
            }
        });
    }

    /**
     * Request code that ties the chooser launched by chooseButton to its result in
     * onActivityResult.
     */
    private static final int SELECT_AUDIO = 1;

    /**
     * Accepts only OK results for SELECT_AUDIO. When getPath yields null, isAudio2Selected is left
     * unchanged, so the merge button keeps refusing until a file with a resolvable path is picked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_AUDIO) {
                Uri audio2Uri = data.getData();
                audio2Path = getPath(audio2Uri);

                if (audio2Path != null) {
                    // For example, "/storage/Music/song.mp3" gives "song". A name like ".hidden"
                    // keeps its full text because its only dot is at index 0, which fails the ">
                    // 0" test.
                    audio2Name = new File(audio2Path).getName();
                    // audio2Name keeps the file name without its last extension, if it has one.
                    if (audio2Name.indexOf(".") > 0)
                        audio2Name = audio2Name.substring(0, audio2Name.lastIndexOf("."));

                    isAudio2Selected = true;
                    chooseText.setText("Audio Selected");
                }
            }
        }
    }

    /**
     * Resolves a content URI to a file path by querying the media DATA column and reading it from
     * the first row. It returns null when the resolver returns no cursor, and the finally block
     * closes the cursor even on the return path.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        } else
            return null;
    }

    /**
     * setOptionalIconsVisible is a restricted support-library call, hence the lint suppression; it
     * makes the menu icons show in the overflow list as well.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (menu instanceof MenuBuilder)
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        getMenuInflater().inflate(R.menu.audio_output, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each known menu id is handled and returns true; unknown ids fall through to the
        // superclass.
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_output) {
            // The extra tells the output screen which screen opened it.
            Intent intent = new Intent(this, AudioOutputActivity.class);
            intent.putExtra("activityAddress", "MergeAudios");
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_ratting) {
            // Asks before leaving for the store; RATE NOW goes through ratting and NO, THANKS only
            // closes the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(
                    MergeAudios.this).setTitle("Video Studio").setMessage("If you enjoy using Video Studio? Please take a moment to rate it." +
                    "\nThanks for your support!").setPositiveButton("RATE NOW", new android.content.DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onClick(DialogInterface dialog,int which){
                    ratting();
                    dialog.cancel();
                }
            }).setNegativeButton("NO, THANKS", new android.content.DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onClick(DialogInterface dialog,int which){
                    dialog.cancel();
                }
            }).show();
            return true;
        }

        if (id == R.id.action_share) {
            // Shares a plain-text store link built from this app's package name through a system
            // chooser.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Add data to the intent, the receiving app will decide what to do with it.
            String bodyMessage = "Hey, download Video Studio for android: http://play.google.com/store/apps/details?id=" + getPackageName();
            String shareSubject = "Video Studio";
            intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            intent.putExtra(Intent.EXTRA_TEXT, bodyMessage);
            startActivity(Intent.createChooser(intent, "Share via"));
            return true;
        }

        if (id == R.id.action_more) {
            try{
                // Tries the market: scheme first and falls back to the web store page when no app
                // handles it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "ExamplePublisher")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + "ExamplePublisher")));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens this app's store page, first through the market: scheme, then on the web if that has
     * no handler.
     */
    public void ratting(){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + getPackageName())));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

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

        // Resetting isDialogOpen here means the next name clash in gettingReady asks the user
        // again.
        isAudioSelected = true;
        isDialogOpen = true;

        description.setText(audioName);
        endTime.setText(audioDuration);
        // Runs on every resume, so audioLengthInSec is set before any merge can start.
        getAudioLength();

        // The pause icon fades out while playing, and also before the first load, because that
        // load starts playing. The play icon fades in while paused.
        if (loadedAudioPath != null) {
            if (isAudioPlaying) {
                playPauseImage.setImageResource(R.drawable.pause_image);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
                alphaAnimation.setDuration(2000);
                alphaAnimation.setFillAfter(true);
                playPauseImage.startAnimation(alphaAnimation);
            } else {
                playPauseImage.setImageResource(R.drawable.play_image);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
                alphaAnimation.setDuration(400);
                alphaAnimation.setFillAfter(true);
                playPauseImage.startAnimation(alphaAnimation);
            }
        } else {
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
            alphaAnimation.setDuration(2000);
            alphaAnimation.setFillAfter(true);
            playPauseImage.startAnimation(alphaAnimation);
        }

        // loadedAudioPath records which file the player was loaded with; it is null only before the
        // first load. The three branches are: first load, same file again, or a new file.
        if (loadedAudioPath == null) {
            loadedAudioPath = audioPath;

            try {
                // A player that was just created is not playing, so on the first load this guard
                // passes.
                if (!mediaPlayer.isPlaying()) {

                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                    // The seek bar counts whole seconds; for example, 185,400 ms gives a maximum
                    // of 185.
                    playSeekBar.setMax(mediaPlayer.getDuration() / 1000);
                    mediaPlayer.start();
                    // The ticker checks mediaPlayer.isPlaying itself, so starting it before
                    // isAudioPlaying is set does not matter.
                    updateCurrentDuration();
                    mediaPlayer.seekTo(0);
                    isAudioPlaying = true;
                }
            } catch (Exception exception) {
                Toast.makeText(MergeAudios.this, "Error in play audio", Toast.LENGTH_SHORT).show();
            }

        } else if (loadedAudioPath.equals(audioPath)) {
            try {
                // With the same file, playback restarts from the saved position only if it was
                // playing before the pause; a user pause stays paused.
                if (!mediaPlayer.isPlaying()) {
                    if (isAudioPlaying) {
                        mediaPlayer.seekTo(audioStopPosition);
                        mediaPlayer.start();
                        isAudioPlaying = true;
                        updateCurrentDuration();
                    }
                }
            } catch (Exception exception) {
                Toast.makeText(MergeAudios.this, "Error in play audio", Toast.LENGTH_SHORT).show();
            }

        } else {
            try {
                // A different file needs a fresh player, so the old one is stopped, released and
                // replaced before it is loaded again.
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
                // This replaces the maximum set from the player with the metadata length in whole
                // seconds.
                playSeekBar.setMax(audioLengthInSec);
            } catch (Exception exception) {
                Toast.makeText(MergeAudios.this, "Error in play audio", Toast.LENGTH_SHORT).show();
            }
        }

        // Attached again on every resume; a new listener replaces the old one. Only user drags
        // seek, converting seconds to milliseconds, so the ticker's own setProgress calls do not
        // move playback.
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if ((mediaPlayer != null) && fromUser) {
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
            public void onClick(View view) {
                playPauseAudio();
            }
        });

        // isInFront is false only after MINIMIZE, and that button belongs to progressDialog, so
        // the dialog exists when it is shown here.
        if (!isInFront) {
            progressDialog.show();
            isInFront = true;
        }
    }

    /**
     * Builds the output name from audioName without its extension plus the suffix, then picks the
     * path, encoder and command, and either converts, asks about a clash, or tries the next
     * number. For example, with "song.mp3", MP3 and an empty suffix, the path ends in "song.mp3".
     * If that file exists, RENAME tries "song-2.mp3"; if that one exists too, renameIncrement
     * becomes 3 and "song-3.mp3" is tried.
     */
    public void gettingReady(String suffix) {
        // The spinner's text decides both the extension and the encoder.
        selectedAudioType = typeSpinner.getSelectedItem().toString();

        outputAudioName = audioName;
        if (audioName.indexOf(".") > 0) {
            outputAudioName = audioName.substring(0, audioName.lastIndexOf("."));
        }
        outputAudioName = outputAudioName + suffix;

        // Only these three spinner values assign outputAudioPath; any other value keeps whatever
        // path the field held before. Each type has its own encoder: MP3 for MP3, AAC for AAC and
        // 16-bit PCM for WAV.
        if (selectedAudioType.equals("MP3"))
            outputAudioPath = Environment.getExternalStorageDirectory() + "/Video Studio/Merge Audios/" + outputAudioName + ".mp3";
        else if (selectedAudioType.equals("AAC"))
            outputAudioPath = Environment.getExternalStorageDirectory() + "/Video Studio/Merge Audios/" + outputAudioName + ".aac";
        else if (selectedAudioType.equals("WAV"))
            outputAudioPath = Environment.getExternalStorageDirectory() + "/Video Studio/Merge Audios/" + outputAudioName + ".wav";
        // Any spinner value other than AAC or WAV gets the MP3 encoder.
        final String audioCodec = selectedAudioType.equals("AAC") ? "aac"
                : selectedAudioType.equals("WAV") ? "pcm_s16le" : "libmp3lame";

        // A path without a dot has no extension.
        String inputAudioExtension = audioPath.lastIndexOf(".") > 0 ? audioPath.substring(audioPath.lastIndexOf(".")) : "";

        // amerge joins the two inputs' channels into one multichannel stream; it does not play
        // them one after the other. -ac 2 mixes that stream down to stereo, so two stereo inputs
        // give two channels, not four.
        final String[] command = {"-i", audioPath, "-i", audio2Path, "-filter_complex", "amerge", "-ac", "2", "-c:a", audioCodec, "-q:a", "4", outputAudioPath};

        // The only clash check is whether a file already exists at outputAudioPath.
        File outputFile = new File(outputAudioPath);
        if (!outputFile.exists()) {
            ConvertNow(command);
        } else {
            // isDialogOpen is set true on every onResume and every merge button tap, so the first
            // clash asks the user. After RENAME it is false, and later clashes in the same chain
            // just try the next number.
            if (isDialogOpen) {
                AlertDialog alertDialog = new AlertDialog.Builder(
                        MergeAudios.this).setTitle("Already Merged").setMessage("Choose action to perform?").
                        setPositiveButton("RENAME", new android.content.DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                isDialogOpen = false;
                                // Restarts with "-2" and with asking turned off, so any further
                                // clash counts upward without another dialog.
                                gettingReady("-2");
                            }
                        }).setNeutralButton("OVERWRITE", new android.content.DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The existing file is removed first, then the same command is built again
                        // for the same path and run.
                        new File(outputAudioPath).delete();
                        final String[] command = {"-i", audioPath, "-i", audio2Path, "-filter_complex", "amerge", "-ac", "2", "-c:a", audioCodec, "-q:a", "4", outputAudioPath};
                        ConvertNow(command);
                    }
                }).setNegativeButton("CANCEL", new android.content.DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();

            } else {
                // renameIncrement goes back to 2 when the merge button starts a new merge.
                renameIncrement++;
                gettingReady("-" + renameIncrement);
            }
        }
    }

    /**
     * FFmpeg runs the command asynchronously, and its handler receives onStart, then onProgress
     * for each output line, then onSuccess or onFailure, and finally onFinish. The only
     * synchronous outcome is the already-running exception caught below.
     */
    public void ConvertNow(final String[] command) {

        final FFmpeg ffmpeg = FFmpeg.getInstance(MergeAudios.this);
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    // A new dialog is made for each run and kept in a field, so onResume and the
                    // already-running branch can show it again.
                    progressDialog = new ProgressDialog(MergeAudios.this);
                    progressDialog.setMax(100);
                    progressDialog.setTitle("Merging Audios");
                    progressDialog.setMessage(audioName);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Not cancelable, so only its two buttons can close or hide it.
                    progressDialog.setCancelable(false);

                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The process is stopped before the partial output is deleted.
                            ffmpeg.killRunningProcesses();
                            File outputFile = new File(outputAudioPath);
                            if (outputFile.exists())
                                outputFile.delete();
                            progressDialog.dismiss();
                        }
                    });
                    progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "MINIMIZE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // FFmpeg keeps running while the user is sent to the home screen.
                            // isInFront set to false makes the next onResume show this dialog
                            // again.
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
                        // getProgress returns 0 for lines without "speed". Any parsing error is
                        // caught here and shown as a toast, so it does not end the run.
                        int progress = (int) getProgress(message);
                        progressDialog.setProgress(progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MergeAudios.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String message) {
                    // A failed run leaves no partial file behind.
                    File outputFile = new File(outputAudioPath);
                    if (outputFile.exists())
                        outputFile.delete();
                    Toast.makeText(MergeAudios.this, "Merging failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String message) {
                    Toast.makeText(MergeAudios.this, "Audios successfully merged", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {
                    // Runs after both success and failure. It resets isInFront, closes the dialog
                    // and asks the media scanner to index the output path.
                    isInFront = true;
                    progressDialog.dismiss();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(outputAudioPath))));
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            Toast.makeText(MergeAudios.this, "Audios merging already running", Toast.LENGTH_SHORT).show();
            // The dialog from this screen's run already in progress is shown again instead of
            // starting a second one. Another screen's run leaves this screen without a dialog.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Turns one FFmpeg output line into a percentage of the first input's length. For
     * "time=00:01:30.50 ... speed=1x", the pattern stops at the dot because "." is neither \d nor
     * \w, so "00:01:30" splits into 0, 1 and 30, giving 90 seconds. With audioLengthInSec at 180,
     * that is 9000 / 180 = 50.
     */
    private long getProgress(String message) {
        if (message.contains("speed")) {
            Pattern pattern = Pattern.compile("time=([\\d\\w:]+)");
            Matcher matcher = pattern.matcher(message);
            // A line with "speed" but no "time=" makes group throw, and onProgress catches that.
            matcher.find();
            String[] parts = matcher.group(1).split(":");
            long seconds = TimeUnit.HOURS.toSeconds(Long.parseLong(parts[0])) + TimeUnit.MINUTES.toSeconds(Long.parseLong(parts[1])) + Long.parseLong(parts[2]);
            // audioLengthInSec must already hold the first input's length. getAudioLength sets it
            // on every onResume, before any merge can start. A first input shorter than a second
            // counts as one second.
            return seconds * 100 / Math.max(audioLengthInSec, 1);
        } else
            return 0;
    }

    /**
     * Toggles playback. Pausing saves the position and shows the play icon; playing resumes from
     * the player's own position and starts a new ticker, because the old one stops once the player
     * is paused.
     */
    public void playPauseAudio() {
        if (isAudioPlaying) {
            audioStopPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
            alphaAnimation.setDuration(400);
            alphaAnimation.setFillAfter(true);
            playPauseImage.startAnimation(alphaAnimation);

            isAudioPlaying = false;
            isAudioPaused = true;
        } else {
            mediaPlayer.start();
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
            alphaAnimation.setDuration(2000);
            alphaAnimation.setFillAfter(true);
            playPauseImage.startAnimation(alphaAnimation);

            isAudioPlaying = true;
            isAudioPaused = false;

            updateCurrentDuration();
        }
    }

    /**
     * Acts only while playing; it needs no ticker cleanup because the ticker stops on its own once
     * isPlaying turns false.
     */
    public void pauseAudio() {
        if (isAudioPlaying) {
            audioStopPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
            alphaAnimation.setDuration(400);
            alphaAnimation.setFillAfter(true);
            playPauseImage.startAnimation(alphaAnimation);

            isAudioPlaying = false;
            isAudioPaused = true;
        }
    }

    /**
     * The runnable is posted at once, then posts itself again every 1000 ms while the player is
     * playing; the first tick after a pause ends the chain. Each call starts its own chain.
     */
    public void updateCurrentDuration() {
        // Updating progress bar
        Runnable mUpdateTimeTask = (new Runnable() {
            public void run() {
                if (mediaPlayer.isPlaying()) {
                    long currentDuration = mediaPlayer.getCurrentPosition();
                    startTime.setText(getCurrentDuration(currentDuration));
                    handler.postDelayed(this, 1000);
                    playSeekBar.setProgress((int) (currentDuration / 1000));
                }
            }
        });
        handler.postDelayed(mUpdateTimeTask, 0);
    }

    /**
     * Formats milliseconds as [hh:]mm:ss. For example, 3,725,000 ms is 3725 s, which is 62 minutes
     * and 1 hour, leaving 5 s and 2 min, so the result is "01:02:05". 65,000 ms gives "01:05" with
     * no hour part, and hours above 9 are printed without padding.
     */
    public String getCurrentDuration(long milliseconds) {
        String finalDuration = "";
        String hoursString = "";
        String minutesString = "";
        String secondsString = "";

        int seconds = (int) (milliseconds / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;

        seconds = seconds % 60;
        minutes = minutes % 60;

        if (hours < 1) {
            hoursString = "";
        } else if (hours > 9) {
            hoursString = Integer.toString(hours) + ":";
        } else {
            hoursString = "0" + Integer.toString(hours) + ":";
        }

        if (minutes < 1) {
            minutesString = "00:";
        } else if (minutes > 9) {
            minutesString = Integer.toString(minutes) + ":";
        } else {
            minutesString = "0" + Integer.toString(minutes) + ":";
        }

        if (seconds < 1) {
            secondsString = "00";
        } else if (seconds > 9) {
            secondsString = Integer.toString(seconds);
        } else {
            secondsString = "0" + Integer.toString(seconds);
        }

        finalDuration = hoursString + minutesString + secondsString;

        return finalDuration;
    }


    /**
     * Reads the duration metadata in milliseconds and truncates it to whole seconds, so 185,999 ms
     * gives 185. The catch around release is needed because release declares IOException in the
     * SDK this code compiles against.
     */
    private void getAudioLength() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(audioPath);
        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try { retriever.release(); } catch (java.io.IOException e) { }
        // When the duration key is missing, durationStr is null and parseLong throws
        // NumberFormatException.
        long duration = Long.parseLong(durationStr);
        audioLengthInSec = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
    }

}
