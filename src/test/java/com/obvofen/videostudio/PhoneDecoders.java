package com.obvofen.videostudio;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the phone's media decoders: a file handed to a MediaMetadataRetriever, a
 * MediaPlayer or a VideoView is read with Debian's ffprobe, and its duration, width and height are
 * what they answer; a MediaExtractor answers with its streams, in order, as tracks of that mime and
 * bit rate. Registered for every run in robolectric.properties.
 */
public final class PhoneDecoders {

    /** ffprobe's answers by path, size and time of change, so that each file is read once. */
    private static final Map<String, String[]> probed = new HashMap<>();

    /** The mime types of the codecs that ffprobe names; others get "type/codec". */
    private static final Map<String, String> mimes = Map.of("mp3", MediaFormat.MIMETYPE_AUDIO_MPEG,
            "aac", MediaFormat.MIMETYPE_AUDIO_AAC, "pcm_s16le", MediaFormat.MIMETYPE_AUDIO_RAW,
            "vorbis", MediaFormat.MIMETYPE_AUDIO_VORBIS, "opus", MediaFormat.MIMETYPE_AUDIO_OPUS,
            "flac", MediaFormat.MIMETYPE_AUDIO_FLAC, "h264", MediaFormat.MIMETYPE_VIDEO_AVC);

    private PhoneDecoders() {
    }

    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            read(path);
            super.setDataSource(path);
        }
    }

    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void setDataSource(String path) throws IOException {
            read(path);
            super.setDataSource(path);
        }
    }

    @Implements(VideoView.class)
    public static class Video extends ShadowVideoView {
        @Implementation
        @Override
        protected void setVideoPath(String path) {
            super.setVideoPath(path);
            setDuration(read(path));
        }
    }

    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        /** Gives the file its tracks the first time it is handed to an extractor in a run. */
        @Implementation
        @Override
        protected void setDataSource(String path) {
            super.setDataSource(path);
            if (getTrackCount() > 0) {
                return;
            }
            String name = "";
            MediaFormat track = null;
            for (String line : probe(path)) {
                String[] pair = line.trim().split("=");
                if (pair[0].equals("codec_name")) {
                    name = pair[1];
                    track = new MediaFormat();
                    addTrack(DataSource.toDataSource(path), track, new byte[0]);
                } else if (pair[0].equals("codec_type")) {
                    track.setString(MediaFormat.KEY_MIME, mimes.getOrDefault(name, pair[1] + "/" + name));
                } else if (pair[0].equals("bit_rate") && !pair[1].equals("N/A")) {
                    track.setInteger(MediaFormat.KEY_BIT_RATE, Integer.parseInt(pair[1]));
                }
            }
            super.setDataSource(path);
        }
    }

    /**
     * Hands a file's duration, width and height, read by ffprobe, to the shadowed decoders, and
     * returns the duration in milliseconds (0 when there is none).
     */
    private static int read(String path) {
        int duration = 0;
        for (String line : probe(path)) {
            String[] pair = line.trim().split("=");
            if (pair[0].equals("duration") && !pair[1].equals("N/A")) {
                duration = (int) (Double.parseDouble(pair[1]) * 1000);
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
            } else if (pair[0].equals("width")) {
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, pair[1]);
            } else if (pair[0].equals("height")) {
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, pair[1]);
            }
        }
        return duration;
    }

    /** ffprobe's lines on the file, each stream's from its codec_name on, read once a version. */
    private static String[] probe(String path) {
        File file = new File(path);
        String key = path + " " + file.length() + " " + file.lastModified();
        String[] probe = probed.get(key);
        if (probe == null) {
            probe = ffprobe(path);
            probed.put(key, probe);
        }
        return probe;
    }

    private static String[] ffprobe(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:stream=codec_name,codec_type,width,height,bit_rate",
                    "-of", "default=nw=1", path).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
            }
            process.waitFor();
            return out.toString().split("\n");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
