/*
 * Plays an audio file named by the launching intent, lets the user pick a start and end second on
 * a range bar, and cuts that span into a new file with ffmpeg. onCreate finds the views, loads the
 * ffmpeg binary and wires the range bar and cut button. onResume loads or resumes the MediaPlayer
 * and sizes the seek bar and range bar to the length in whole seconds, so a pin index is a second.
 * The range listener stores the pins in leftRangeBar and rightRangeBar. gettingReady turns them
 * into the -ss and -t arguments and settles name clashes, then ConvertNow runs ffmpeg behind a
 * progress dialog, while a handler-posted runnable refreshes the elapsed-time label during
 * playback.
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

public class AudioCutter extends AppCompatActivity {

    ImageView imageView,playPauseImage;
    RelativeLayout descriptionLayout;
    TextView description, startTime, endTime,cutStartTime,cutEndTime;
    SeekBar playSeekBar;
    RangeBar rangeBar;
    Button cutButton;
    /**
     * Built in onCreate, replaced by a new instance when onResume finds a different path loaded,
     * and released in onDestroy.
     */
    MediaPlayer mediaPlayer;

    /**
     * audioPath, audioName and audioDuration come from intent extras; audioCutStartTime and
     * audioCutLength are whole-second counts kept as strings for the ffmpeg command;
     * loadedAudioPath records which path the player holds and is null until the first onResume.
     */
    String audioPath, audioName, audioCutStartTime, audioCutLength, audioDuration,
            outputAudioPath, outputAudioName, loadedAudioPath=null;

    /**
     * isAudioSelected gates the range listener and pin formatter and is set in onResume; isInFront
     * goes false after MINIMIZE so the next onResume re-shows the progress dialog; isDialogOpen
     * decides whether a name clash prompts or renames silently.
     */
    Boolean isAudioSelected = false,isInFront=true, isDialogOpen;
    boolean isAudioPlaying = false, isAudioPaused = false;
    /**
     * audioStopPosition is in milliseconds; leftRangeBar and rightRangeBar hold the last pin
     * indices seen, in seconds, so the listener can tell which pin moved; audioLengthInSec comes
     * from file metadata.
     */
    int audioStopPosition=0,renameIncrement=2,leftRangeBar=1,rightRangeBar=1,audioLengthInSec;

    /**
     * Created on the UI thread in onCreate, so runnables posted to it run on that thread and may
     * touch views.
     */
    Handler handler;
    /**
     * Stays null until ffmpeg reports onStart for the first cut, and is replaced on each later
     * cut.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cutter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        audioPath = i.getStringExtra("audioPath");
        audioName = i.getStringExtra("audioName");
        audioDuration = i.getStringExtra("audioDuration");

        imageView=findViewById(R.id.imageView);
        playPauseImage=findViewById(R.id.playPauseImage);
        descriptionLayout = findViewById(R.id.descriptionLayout);
        description = findViewById(R.id.description);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        playSeekBar = findViewById(R.id.playSeekBar);
        rangeBar = findViewById(R.id.rangeBar);
        cutStartTime=findViewById(R.id.cutStartTime);
        cutEndTime=findViewById(R.id.cutEndTime);
        cutButton = findViewById(R.id.cutButton);

        description.setSelected(true);
        description.setSingleLine(true);

        mediaPlayer = new MediaPlayer();
        handler = new Handler();

        // The load callbacks are empty, so a failed load is silent here; only an unsupported
        // device shows a toast.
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

        // Ticks run from 0 to the duration in whole seconds, so a pin index times 1000 is a player
        // position in milliseconds; moving the right pin to 45 seeks to 45000 and shows 00:45 in
        // both the elapsed and cut-end labels.
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                if (isAudioSelected){
                    // Comparing with the stored index acts only on the pin that actually moved, so
                    // dragging one pin does not jump playback to the other.
                    if (rightRangeBar!=rightPinIndex){
                        playSeekBar.setProgress(rightPinIndex);
                        mediaPlayer.seekTo(rightPinIndex*1000);
                        startTime.setText(getCurrentDuration(rightPinIndex*1000));
                        cutEndTime.setText(getCurrentDuration(rightPinIndex*1000));
                        rightRangeBar=rightPinIndex;
                    }
                    if (leftRangeBar!=leftPinIndex){
                        playSeekBar.setProgress(leftPinIndex);
                        mediaPlayer.seekTo(leftPinIndex*1000);
                        startTime.setText(getCurrentDuration(leftPinIndex*1000));
                        cutStartTime.setText(getCurrentDuration(leftPinIndex*1000));
                        leftRangeBar=leftPinIndex;
                    }
                }
            }
        });

        // Pin labels show the player's current position rather than the pin's own value, and
        // "00:00" before audio is selected.
        rangeBar.setFormatter(new IRangeBarFormatter() {
            @Override
            public String format(String value) {
                if (isAudioSelected){
                    return getCurrentDuration(mediaPlayer.getCurrentPosition());
                }
                return "00:00";
            }
        });

        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Only the exact full span is refused: for a 130500 ms file the end tick is
                    // 130, so pins 0 and 130 are rejected while 0 and 129 pass.
                    if (leftRangeBar==0 && rightRangeBar==(mediaPlayer.getDuration()/1000)){
                        Toast.makeText(AudioCutter.this, "The selected range cannot be the entire audio", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // Playback is paused first so the player does not keep running behind the
                        // dialogs and the progress display.
                        pauseAudio();
                        // A new cut asks again on a name clash and renames from "-2".
                        isDialogOpen=true;
                        renameIncrement=2;
                        gettingReady("");
                    }
                }
                catch (Exception e){
                    Toast.makeText(AudioCutter.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // MenuBuilder is a restricted support-library class, hence the lint suppression; the cast
        // makes icons show in the overflow menu.
        if (menu instanceof MenuBuilder){
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.audio_output, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id==android.R.id.home){
            onBackPressed();
            return true;
        }

        if (id == R.id.action_output) {
            // The extra tells the output screen which tool opened it.
            Intent intent=new Intent(this,AudioOutputActivity.class);
            intent.putExtra("activityAddress","AudioCutter");
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_ratting) {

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
                    })
                    .show();

            return true;
        }

        if (id == R.id.action_share) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            String shareBody="Hey, download Video Studio for android: http://play.google.com/store/apps/details?id="+ getPackageName();
            intent.putExtra(Intent.EXTRA_SUBJECT,"Video Studio");
            intent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);

            startActivity(Intent.createChooser(intent, "Share via"));

            return true;
        }

        if (id == R.id.action_more) {

            // The market scheme needs a store app; without one, ActivityNotFoundException falls
            // back to the web page.
            try{
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"+"ExampleDev")));
            }
            catch (ActivityNotFoundException e){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id="+"ExampleDev")));
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens this app's store listing, falling back to the web listing when no activity handles the
     * market URI.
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
        if (mediaPlayer!=null){
            // The saved position lets onResume seek back here; isAudioPlaying is left unchanged so
            // onResume knows whether to restart playback.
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

        // Every resume resets isDialogOpen, so a name clash after returning prompts again.
        isAudioSelected=true;
        isDialogOpen=true;
        description.setText(audioName);
        endTime.setText(audioDuration);
        // Reads the length from metadata on each resume into audioLengthInSec.
        getAudioLength();

        // The icon follows isAudioPlaying: the pause icon fades out over 2 s, the play icon fades
        // in over 0.4 s; the first resume shows the pause icon because playback is about to begin.
        if (loadedAudioPath!=null){
            if (isAudioPlaying){
                playPauseImage.setImageResource(R.drawable.pause_image);
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(2000);
                anim.setFillAfter(true);
                playPauseImage.startAnimation(anim);
            }
            else {
                playPauseImage.setImageResource(R.drawable.play_image);
                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(400);
                anim.setFillAfter(true);
                playPauseImage.startAnimation(anim);
            }
        }
        else {
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(2000);
            anim.setFillAfter(true);
            playPauseImage.startAnimation(anim);
        }

        // A null loadedAudioPath marks the first resume. This branch loads audioPath and starts
        // playback from the beginning.
        if (loadedAudioPath==null){
            loadedAudioPath=audioPath;
            try {
                if (!mediaPlayer.isPlaying()){
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                    // Integer division drops the fraction, e.g. 130500 ms gives 130, so the pins
                    // range over 0 to 130.
                    playSeekBar.setMax(mediaPlayer.getDuration()/1000);
                    rangeBar.setTickEnd(mediaPlayer.getDuration()/1000);
                    rangeBar.setTickStart(0);
                    mediaPlayer.start();
                    // The ticker only reposts while the player is playing, so it is started after
                    // start().
                    updateCurrentDuration();
                    mediaPlayer.seekTo(0);
                    isAudioPlaying=true;
                }
            }
            catch(Exception e){
                Toast.makeText(AudioCutter.this, "Error in play audio", Toast.LENGTH_SHORT).show();
            }
        }
        else if (loadedAudioPath.equals(audioPath)){
            try {
                if (!mediaPlayer.isPlaying() && isAudioPlaying){
                    mediaPlayer.seekTo(audioStopPosition);
                    mediaPlayer.start();
                    isAudioPlaying=true;
                    updateCurrentDuration();
                }
            }
            catch(Exception e){
                Toast.makeText(AudioCutter.this, "Error in play audio", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            // When the held path differs from audioPath, the old player is stopped and released, a
            // fresh one is prepared and started, and the seek bar and range end are finally set
            // from audioLengthInSec, overriding the player-based values set a few lines earlier.
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer=new MediaPlayer();

                loadedAudioPath=audioPath;
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepare();
                rangeBar.setEnabled(false);
                rangeBar.setEnabled(true);
                playSeekBar.setMax(mediaPlayer.getDuration()/1000);
                rangeBar.setTickEnd(mediaPlayer.getDuration()/1000);
                rangeBar.setTickStart(0);
                mediaPlayer.start();
                mediaPlayer.seekTo(0);
                updateCurrentDuration();
                isAudioPlaying=true;
                playSeekBar.setMax(audioLengthInSec);
                rangeBar.setTickEnd(audioLengthInSec);
                rangeBar.setTickStart(0);
            }
            catch (Exception e){
                Toast.makeText(AudioCutter.this, "Error in play audio", Toast.LENGTH_SHORT).show();
            }

        }

        // Only user drags seek, because the ticker's own setProgress calls arrive with fromUser
        // false; progress is in seconds.
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer!=null){
                    if (fromUser){
                        mediaPlayer.seekTo(progress*1000);
                        startTime.setText(getCurrentDuration(progress*1000));
                    }
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        playPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseAudio();
            }
        });

        // After MINIMIZE the dialog was closed by its button press, so returning shows the dialog
        // of the cut that is still running.
        if (!isInFront){
            progressDialog.show();
            isInFront=true;
        }
    }

    /**
     * renameNumber is the suffix added to the output base name. It is "" on the first try and "-N" when
     * renaming.
     */
    public void gettingReady(String renameNumber){

        // The length includes the right pin's second: pins 10 and 139 give -ss 10 and -t 130.
        audioCutStartTime=String.valueOf(leftRangeBar);
        audioCutLength=String.valueOf(rightRangeBar+1-leftRangeBar);

        // The extension is cut at the last dot, and only when a dot exists past the first
        // character, so "song.live.mp3" becomes "song.live" and ".hidden" stays whole.
        outputAudioName=audioName;
        if (audioName.indexOf(".")>0)
            outputAudioName=audioName.substring(0,audioName.lastIndexOf("."));

        outputAudioName=outputAudioName+renameNumber;

        // The extension, dot included, comes from audioPath; a path without a dot makes
        // substring(-1) throw, which the cut button's catch turns into a toast.
        String ex=audioPath.substring(audioPath.lastIndexOf("."));
        // Output goes to the "Video Studio/Cut Audios" folder under external storage, with the
        // input's extension.
        outputAudioPath= Environment.getExternalStorageDirectory()+"/Video Studio/Cut Audios/"+outputAudioName+ex;

        // "-acodec copy" copies the audio stream as it is instead of re-encoding it, so the output
        // keeps the input's format.
        final String[] cmd={"-i",audioPath,"-ss",audioCutStartTime,"-t",audioCutLength,"-acodec","copy",
                outputAudioPath};

        // Each retry rebuilds the name from audioName plus the new suffix, so suffixes never
        // stack, e.g. "song-3" not "song-2-3".
        if (new File(outputAudioPath).exists()){

            // The existence prompt is shown only on the first collision. After RENAME,
            // isDialogOpen stays false until the next cut or onResume, so later collisions of
            // this cut are renamed silently.
            if (isDialogOpen){

                new AlertDialog.Builder(this)
                        .setTitle("Already cut")
                        .setMessage("Choose action to perform?")
                        .setPositiveButton("RENAME", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                isDialogOpen=false;
                                gettingReady("-2");
                            }
                        })
                        .setNeutralButton("OVERWRITE", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                new File(outputAudioPath).delete();
                                final String[] cmd={"-i",audioPath,"-ss",audioCutStartTime,"-t",audioCutLength,"-acodec","copy",
                                        outputAudioPath};
                                ConvertNow(cmd);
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
                // renameIncrement starts at 2 and the cut button resets it. If "-2" exists, the
                // next tries are "-3", "-4" and so on.
                renameIncrement++;
                gettingReady("-"+renameIncrement);
            }
        }
        else
            ConvertNow(cmd);
    }

    public void ConvertNow(final String[] cmd){

        // FFmpeg is a shared instance; execute runs one command at a time and throws
        // FFmpegCommandAlreadyRunningException while another is running.
        final FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    // The progress dialog only exists once ffmpeg reports onStart. Only the busy
                    // catch below may meet it still null.
                    progressDialog=new ProgressDialog(AudioCutter.this);
                    progressDialog.setMax(100);
                    progressDialog.setTitle("Cutting Audio");
                    progressDialog.setMessage(audioName);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    // Cancel stops the process, deletes any partial output and closes the dialog.
                    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,"CANCEL",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ffmpeg.killRunningProcesses();
                            File f=new File(outputAudioPath);
                            if (f.exists())
                                f.delete();
                            progressDialog.dismiss();
                        }
                    });
                    // MINIMIZE sends the user to the home screen while the cut keeps running;
                    // isInFront=false lets onResume show the dialog again.
                    progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE,"MINIMIZE",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isInFront=false;
                            Intent home=new Intent();
                            home.setAction(Intent.ACTION_MAIN);
                            home.addCategory(Intent.CATEGORY_HOME);
                            startActivity(home);
                        }
                    });
                    progressDialog.show();
                }

                @Override
                public void onProgress(String message) {
                    try {
                        int progress=(int) getProgress(message);
                        progressDialog.setProgress(progress);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(AudioCutter.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String s) {
                    // A partial output file is removed so a failed cut leaves nothing behind to
                    // clash with the next name check.
                    File f=new File(outputAudioPath);
                    if (f.exists())
                        f.delete();
                    Toast.makeText(AudioCutter.this, "Cutting failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String s) {
                    Toast.makeText(AudioCutter.this, "Audio successfully cut", Toast.LENGTH_LONG).show();
                }

                // Runs after success or failure; the media-scan broadcast asks the system to index
                // the output path so media apps can find the new file.
                @Override
                public void onFinish() {
                    isInFront=true;
                    progressDialog.dismiss();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(outputAudioPath))));
                }

            });
        }
        catch (FFmpegCommandAlreadyRunningException e){
            Toast.makeText(AudioCutter.this, "Audio cutting already running", Toast.LENGTH_SHORT).show();
            // This re-shows the dialog belonging to this screen's job that is already running.
            // Another screen's job leaves this screen without a dialog.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    private long getProgress(String s){

        // Reads the "time=hh:mm:ss" field of an ffmpeg progress line and turns it into a percentage
        if (s.contains("speed")){
            // The character class excludes '.', so "time=00:01:05.30" captures "00:01:05" and
            // fractional seconds are dropped before parsing.
            String regexVideoDuration="time=([\\d\\w:]+)";
            Pattern p=Pattern.compile(regexVideoDuration);
            Matcher m=p.matcher(s);
            // The result of find is not checked; a "speed" line without a time field makes group
            // throw, which onProgress catches.
            m.find();
            String[] timeParts=m.group(1).split(":");

            // The elapsed encode time is turned into a percentage of the cut's length, the same
            // (rightRangeBar+1)-leftRangeBar seconds that the command passes to -t. For example,
            // time=00:01:05.30 with pins 10 and 139 gives 65 * 100 / 130 = 50.
            long percentage=(TimeUnit.HOURS.toSeconds(Long.parseLong(timeParts[0]))+TimeUnit.MINUTES.toSeconds(Long.parseLong(timeParts[1]))+Long.parseLong(timeParts[2]))*100/((rightRangeBar+1)-leftRangeBar);

            return percentage;
        }
        return 0;
    }

    /**
     * Toggles on isAudioPlaying; resuming continues from where the player paused and must restart
     * the ticker, which stopped when playback paused.
     */
    public void playPauseAudio(){
        if (isAudioPlaying){
            audioStopPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(400);
            anim.setFillAfter(true);
            playPauseImage.startAnimation(anim);
            isAudioPlaying = false;
            isAudioPaused = true;
        }
        else{
            mediaPlayer.start();
            playPauseImage.setImageResource(R.drawable.pause_image);
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(2000);
            anim.setFillAfter(true);
            playPauseImage.startAnimation(anim);
            isAudioPlaying = true;
            isAudioPaused = false;
            updateCurrentDuration();
        }
    }

    /**
     * The pause half of playPauseAudio alone; it does nothing when audio is already paused, so the
     * cut button can call it safely either way.
     */
    public void pauseAudio(){
        if (isAudioPlaying){
            audioStopPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(400);
            anim.setFillAfter(true);
            playPauseImage.startAnimation(anim);
            isAudioPlaying = false;
            isAudioPaused = true;
        }
    }

    /**
     * The runnable reposts itself every 1000 ms only while the player is playing and ends on the
     * first tick after a pause, so each start of playback calls this again.
     */
    public void updateCurrentDuration(){
        Runnable updater = new Runnable() {
            public void run() {
                if(mediaPlayer.isPlaying()){
                    startTime.setText(getCurrentDuration(mediaPlayer.getCurrentPosition()));
                    handler.postDelayed(this, 1000);
                    playSeekBar.setProgress(mediaPlayer.getCurrentPosition()/1000);
                }
            }
        };
        handler.postDelayed(updater, 0);
    }

    /**
     * Turns milliseconds into "mm:ss", adding hours only from one hour up: 65000 gives "01:05" and
     * 3725000 gives 3725 s, that is h=1, m=2, s=5, giving "01:02:05".
     */
    public String getCurrentDuration(long i) {
        i = i / 1000;
        long h = i / 3600;
        long m = (i - h * 3600) / 60;
        long s = i - (h * 3600 + m * 60);
        String hh = h < 1 ? "" : h > 9 ? h + ":" : "0" + h + ":";
        String mm = m < 1 ? "00:" : m > 9 ? m + ":" : "0" + m + ":";
        String ss = s < 1 ? "00" : s > 9 ? "" + s : "0" + s;
        return hh + mm + ss;
    }

    /**
     * The duration metadata is in milliseconds and is truncated to whole seconds, e.g. 130500
     * gives 130; a file without that field makes parseLong throw.
     */
    private void getAudioLength(){
        MediaMetadataRetriever retriever=new MediaMetadataRetriever();
        retriever.setDataSource(audioPath);
        long timeInMilliSec=Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // Release can declare IOException on newer platform versions; failing to release does not
        // affect the length already read.
        try { retriever.release(); } catch (java.io.IOException e) { }
        audioLengthInSec=(int) TimeUnit.MILLISECONDS.toSeconds(timeInMilliSec);
    }
}
