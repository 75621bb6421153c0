// Replacement for the ffmpeg wrapper library: it hands the work on to Debian's ffmpeg program,
// found on PATH, and runs one command at a time for the whole app.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;

    // The command now running, or null. Only its process is ever killed.
    private Run current;

    // One execute call. Once dropped (killed), none of its callbacks still queued are delivered.
    private static class Run {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        volatile boolean dropped;
        Process process;
    }

    private FFmpeg() {}

    // The context is not kept, so no Activity outlives its screen here.
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    // Nothing to load: only checks that an ffmpeg program is on PATH.
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (!onPath()) {
            throw new FFmpegNotSupportedException();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                handler.onSuccess();
                handler.onFinish();
            }
        });
    }

    private static boolean onPath() {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (!dir.isEmpty() && new File(dir, "ffmpeg").canExecute()) {
                return true;
            }
        }
        return false;
    }

    // Runs "ffmpeg" followed by cmd's elements as they are, without a shell, on a worker thread.
    // onStart runs here; every later callback is posted, in order, on the main looper.
    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        final Run run = new Run();
        synchronized (this) {
            if (current != null) {
                throw new FFmpegCommandAlreadyRunningException();
            }
            current = run;
        }
        handler.onStart();
        try {
            List<String> args = new ArrayList<>();
            args.add("ffmpeg");
            args.addAll(Arrays.asList(cmd));
            // Empty standard input: when the output exists, ffmpeg's overwrite question meets end
            // of input at once, so it exits 1 (onFailure) instead of waiting for an answer.
            run.process = new ProcessBuilder(args)
                    .redirectInput(new File("/dev/null"))
                    .redirectErrorStream(true)
                    .start();
        } catch (IOException | RuntimeException e) {
            // Cannot start (no program, a null element): report it like a failed run.
            finish(run, handler, false, String.valueOf(e));
            return;
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                readOutput(run, handler);
            }
        }, "ffmpeg");
        worker.setDaemon(true);
        worker.start();
    }

    // Forwards each line of the merged output to onProgress. Status lines end in '\r' only,
    // other lines in '\n', so both end a line; empty lines are skipped.
    private void readOutput(final Run run, final ExecuteBinaryResponseHandler handler) {
        String last = "";
        boolean success = false;
        try (Reader in = new InputStreamReader(run.process.getInputStream())) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                } else if (line.length() > 0) {
                    last = line.toString();
                    line.setLength(0);
                    progress(run, handler, last);
                }
            }
            if (line.length() > 0) {
                last = line.toString();
                progress(run, handler, last);
            }
            success = run.process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            last = String.valueOf(e);
        }
        finish(run, handler, success, last);
    }

    // Queues the result and onFinish, then frees the instance for the next command.
    private void finish(final Run run, final ExecuteBinaryResponseHandler handler, final boolean success, final String message) {
        run.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (run.dropped) {
                    return;
                }
                if (success) {
                    handler.onSuccess(message);
                } else {
                    handler.onFailure(message);
                }
                handler.onFinish();
            }
        });
        synchronized (this) {
            if (current == run) {
                current = null;
            }
        }
    }

    private void progress(final Run run, final ExecuteBinaryResponseHandler handler, final String line) {
        run.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!run.dropped) {
                    handler.onProgress(line);
                }
            }
        });
    }

    // Stops the running command before returning, so a partly written output can be deleted
    // safely. None of its callbacks are delivered afterwards.
    public void killRunningProcesses() {
        Run run;
        synchronized (this) {
            run = current;
            current = null;
        }
        if (run == null) {
            return;
        }
        run.dropped = true;
        if (run.process != null) {
            run.process.destroyForcibly();
            try {
                run.process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
