// Stand-in for the native panorama library's SSMediaHandler: trims MP4 files in Java with the mp4parser muxer.
package mt.libpanoview.common;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts [start, start + duration) seconds out of an MP4 into a new MP4 on a background thread. The
 * start moves back to the sync sample (key frame) at or before it in the first track that has sync
 * samples, so the clip decodes from its first frame; the end stays. Every track is cut to that
 * range. The listener hears onBegin, then onEnd(0, output path) or onEnd(-1, error message), on
 * that thread.
 */
public class SSMediaHandler {
    public interface OnMediaHandlerListener {
        void onBegin();

        void onProgress(int current, int total);

        void onInfo(String info);

        void onEnd(int status, String info);
    }

    private OnMediaHandlerListener listener;

    public void setMediaHandleListenser(OnMediaHandlerListener listener) {
        this.listener = listener;
    }

    /**
     * @param inputPath   MP4 to read
     * @param startSec    start of the cut in seconds
     * @param durationSec length of the cut in seconds
     * @param outputPath  MP4 to write (removed again when the cut fails)
     */
    public void cutVideo(final String inputPath, final float startSec, final float durationSec, final String outputPath) {
        final OnMediaHandlerListener l = listener;
        new Thread("SSMediaHandler-cut") {
            @Override
            public void run() {
                if (l != null) {
                    l.onBegin();
                }
                int status = 0;
                String info = outputPath;
                try {
                    cut(inputPath, startSec, startSec + durationSec, outputPath);
                } catch (Exception e) {
                    new File(outputPath).delete();
                    status = -1;
                    info = String.valueOf(e.getMessage());
                }
                if (l != null) {
                    l.onEnd(status, info);
                }
            }
        }.start();
    }

    private static void cut(String inputPath, float start, float end, String outputPath) throws IOException {
        Movie movie = MovieCreator.build(inputPath);
        List<Track> tracks = movie.getTracks();
        try {
            for (Track track : tracks) {
                long[] sync = track.getSyncSamples();
                if (sync != null && sync.length > 0) {
                    float[] times = startTimes(track);
                    float syncStart = 0;
                    for (long number : sync) {
                        // sync sample numbers count from 1
                        if (times[(int) number - 1] <= start) {
                            syncStart = times[(int) number - 1];
                        }
                    }
                    start = syncStart;
                    break;
                }
            }
            movie.setTracks(new ArrayList<Track>());
            for (Track track : tracks) {
                float[] times = startTimes(track);
                int from = 0;
                while (from < times.length && times[from] < start) {
                    from++;
                }
                int to = from;
                while (to < times.length && times[to] < end) {
                    to++;
                }
                if (from < to) {
                    movie.addTrack(new ClippedTrack(track, from, to));
                }
            }
            if (movie.getTracks().isEmpty()) {
                throw new IOException("no samples in [" + start + ", " + end + ") s");
            }
            Container out = new DefaultMp4Builder().build(movie);
            try (FileOutputStream fos = new FileOutputStream(outputPath)) {
                out.writeContainer(fos.getChannel());
            }
        } finally {
            for (Track track : tracks) {
                track.close();
            }
        }
    }

    /** The start time in seconds of each sample of the track, in the float precision of the arguments. */
    private static float[] startTimes(Track track) {
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        float[] times = new float[durations.length];
        long ticks = 0;
        for (int i = 0; i < durations.length; i++) {
            times[i] = (float) (ticks / timescale);
            ticks += durations[i];
        }
        return times;
    }
}
