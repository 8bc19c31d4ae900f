// Stand-in for the native panorama library's SSMediaHandler: trims MP4 files in Java with isoparser.
package mt.libpanoview.common;

import org.mp4parser.Box;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.ChunkOffset64BitBox;
import org.mp4parser.boxes.iso14496.part12.ChunkOffsetBox;
import org.mp4parser.boxes.iso14496.part12.CompositionTimeToSample;
import org.mp4parser.boxes.iso14496.part12.MediaBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MediaInformationBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SampleSizeBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.SampleToChunkBox;
import org.mp4parser.boxes.iso14496.part12.StaticChunkOffsetBox;
import org.mp4parser.boxes.iso14496.part12.SyncSampleBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Cuts [start, start + duration) seconds out of an MP4 into a new MP4 on a background thread.
 * The start moves back to the nearest sync sample (key frame) of the first track that has a sync
 * table, so the clip decodes from its first frame. Only the 'moov' box is parsed (with isoparser's
 * box classes); the new file gets the same sample descriptions, fresh sample tables (one chunk per
 * sample, tracks interleaved by time, no edit lists) and the selected sample bytes copied as they
 * are. The listener hears onBegin, onInfo with the range actually cut, onProgress(samples written,
 * samples total), and onEnd(0, output path) or onEnd(-1, error message) — all on that thread.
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
     * @param inputPath  MP4 to read
     * @param startSec   start of the cut in seconds
     * @param durationSec length of the cut in seconds
     * @param outputPath MP4 to write (replaced; removed again when the cut fails)
     */
    public void cutVideo(final String inputPath, final float startSec, final float durationSec, final String outputPath) {
        final OnMediaHandlerListener l = listener;
        new Thread("SSMediaHandler-cut") {
            @Override
            public void run() {
                if (l != null) {
                    l.onBegin();
                }
                try {
                    trim(inputPath, startSec, startSec + durationSec, outputPath, l);
                    if (l != null) {
                        l.onEnd(0, outputPath);
                    }
                } catch (Exception e) {
                    if (outputPath != null) {
                        new File(outputPath).delete();
                    }
                    if (l != null) {
                        l.onEnd(-1, String.valueOf(e.getMessage()));
                    }
                }
            }
        }.start();
    }

    /** One source track's sample tables, blown up to one entry per sample, and the selected range. */
    private static class TrackCut {
        TrackBox trak;
        long timescale;
        long[] sizes;
        long[] offsets;
        long[] sdIndexes;
        long[] deltas;
        long[] times;
        int[] compositionOffsets;
        boolean[] sync;
        int first;
        int end;
        long[] newOffsets;
        ChunkOffsetBox newChunkOffsets;

        double seconds(int sample) {
            return times[sample] / (double) timescale;
        }
    }

    private static void trim(String inputPath, float startSec, float endSec, String outputPath,
                             OnMediaHandlerListener l) throws IOException {
        if (inputPath == null || outputPath == null || !(endSec > startSec) || startSec < 0) {
            throw new IOException("bad cut arguments");
        }
        try (FileChannel in = new FileInputStream(inputPath).getChannel()) {
            byte[] ftyp = null;
            byte[] moovBytes = null;
            long pos = 0;
            long fileSize = in.size();
            while (pos + 8 <= fileSize) {
                ByteBuffer header = readFully(in, pos, 8);
                long size = header.getInt(0) & 0xffffffffL;
                String type = new String(header.array(), 4, 4, StandardCharsets.ISO_8859_1);
                int headerLength = 8;
                if (size == 1) {
                    size = readFully(in, pos + 8, 8).getLong(0);
                    headerLength = 16;
                } else if (size == 0) {
                    size = fileSize - pos;
                }
                if (size < headerLength || pos + size > fileSize) {
                    throw new IOException("broken box '" + type + "' at " + pos);
                }
                if ((type.equals("moov") || type.equals("ftyp")) && size < Integer.MAX_VALUE) {
                    byte[] bytes = readFully(in, pos, (int) size).array();
                    if (type.equals("moov")) {
                        moovBytes = bytes;
                    } else {
                        ftyp = bytes;
                    }
                }
                pos += size;
            }
            if (moovBytes == null) {
                throw new IOException("no movie box in " + inputPath);
            }
            if (ftyp == null) {
                ftyp = new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
            }
            MovieBox moov = new IsoFile(Channels.newChannel(new ByteArrayInputStream(moovBytes))).getMovieBox();
            if (moov == null) {
                throw new IOException("unreadable movie box");
            }

            List<TrackCut> tracks = new ArrayList<>();
            for (TrackBox trak : moov.getBoxes(TrackBox.class)) {
                tracks.add(readTrack(trak));
            }
            double movieEnd = 0;
            for (TrackCut t : tracks) {
                int n = t.sizes.length;
                if (n > 0) {
                    movieEnd = Math.max(movieEnd, (t.times[n - 1] + t.deltas[n - 1]) / (double) t.timescale);
                }
            }
            if (startSec >= movieEnd) {
                throw new IOException("start " + startSec + " s is not before the end (" + movieEnd + " s)");
            }
            double start = startSec;
            for (TrackCut t : tracks) {
                if (t.sync != null) {
                    start = syncTimeAtOrBefore(t, startSec);
                    break;
                }
            }
            int total = 0;
            for (TrackCut t : tracks) {
                int n = t.sizes.length;
                t.first = 0;
                while (t.first < n && t.seconds(t.first) < start) {
                    t.first++;
                }
                t.end = t.first;
                while (t.end < n && t.seconds(t.end) < endSec) {
                    t.end++;
                }
                total += t.end - t.first;
            }
            if (total == 0) {
                throw new IOException("no samples between " + startSec + " s and " + endSec + " s");
            }
            if (l != null) {
                l.onInfo(String.format(Locale.US, "cutting %.3f s to %.3f s", start, (double) endSec));
            }

            // Sample write order: all selected samples by decode time.
            int[] orderTrack = new int[total];
            int[] orderSample = new int[total];
            int[] next = new int[tracks.size()];
            for (int t = 0; t < tracks.size(); t++) {
                next[t] = tracks.get(t).first;
                tracks.get(t).newOffsets = new long[tracks.get(t).end - tracks.get(t).first];
            }
            long payload = 0;
            for (int k = 0; k < total; k++) {
                int best = -1;
                for (int t = 0; t < tracks.size(); t++) {
                    TrackCut tc = tracks.get(t);
                    if (next[t] < tc.end && (best < 0 || tc.seconds(next[t]) < tracks.get(best).seconds(next[best]))) {
                        best = t;
                    }
                }
                orderTrack[k] = best;
                orderSample[k] = next[best]++;
                payload += tracks.get(best).sizes[orderSample[k]];
            }

            boolean largeMdat = payload + 8 > 0xffffffffL;
            int mdatHeader = largeMdat ? 16 : 8;
            MovieBox newMoov = buildMovie(moov, tracks, false);
            if (ftyp.length + newMoov.getSize() + mdatHeader + payload > 0xffffffffL) {
                newMoov = buildMovie(moov, tracks, true);
            }
            long dataPos = ftyp.length + newMoov.getSize() + mdatHeader;
            for (int k = 0; k < total; k++) {
                TrackCut tc = tracks.get(orderTrack[k]);
                tc.newOffsets[orderSample[k] - tc.first] = dataPos;
                dataPos += tc.sizes[orderSample[k]];
            }
            for (TrackCut tc : tracks) {
                if (tc.newChunkOffsets != null) {
                    tc.newChunkOffsets.setChunkOffsets(tc.newOffsets);
                }
            }

            try (FileChannel out = new FileOutputStream(outputPath).getChannel()) {
                out.write(ByteBuffer.wrap(ftyp));
                newMoov.getBox(out);
                ByteBuffer mdat = ByteBuffer.allocate(mdatHeader);
                if (largeMdat) {
                    mdat.putInt(1).put("mdat".getBytes(StandardCharsets.ISO_8859_1)).putLong(payload + 16);
                } else {
                    mdat.putInt((int) (payload + 8)).put("mdat".getBytes(StandardCharsets.ISO_8859_1));
                }
                mdat.flip();
                out.write(mdat);
                int lastPercent = -1;
                for (int k = 0; k < total; k++) {
                    TrackCut tc = tracks.get(orderTrack[k]);
                    long offset = tc.offsets[orderSample[k]];
                    long remaining = tc.sizes[orderSample[k]];
                    while (remaining > 0) {
                        long copied = in.transferTo(offset, remaining, out);
                        if (copied <= 0) {
                            throw new IOException("input ended inside a sample");
                        }
                        offset += copied;
                        remaining -= copied;
                    }
                    int percent = (int) ((k + 1) * 100L / total);
                    if (l != null && percent != lastPercent) {
                        lastPercent = percent;
                        l.onProgress(k + 1, total);
                    }
                }
            }
        }
    }

    private static ByteBuffer readFully(FileChannel in, long pos, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        while (buffer.hasRemaining()) {
            if (in.read(buffer, pos + buffer.position()) < 0) {
                throw new IOException("unexpected end of file");
            }
        }
        return buffer;
    }

    private static TrackCut readTrack(TrackBox trak) throws IOException {
        TrackCut t = new TrackCut();
        t.trak = trak;
        SampleTableBox stbl = trak.getSampleTableBox();
        MediaHeaderBox mdhd = trak.getMediaBox() == null ? null : trak.getMediaBox().getMediaHeaderBox();
        if (stbl == null || mdhd == null || stbl.getSampleSizeBox() == null || stbl.getChunkOffsetBox() == null
                || stbl.getSampleToChunkBox() == null || stbl.getTimeToSampleBox() == null) {
            throw new IOException("track " + trak.getTrackHeaderBox().getTrackId() + " has incomplete sample tables");
        }
        t.timescale = mdhd.getTimescale();
        SampleSizeBox stsz = stbl.getSampleSizeBox();
        int n = (int) stsz.getSampleCount();
        t.sizes = new long[n];
        for (int i = 0; i < n; i++) {
            t.sizes[i] = stsz.getSampleSizeAtIndex(i);
        }

        t.offsets = new long[n];
        t.sdIndexes = new long[n];
        long[] chunkOffsets = stbl.getChunkOffsetBox().getChunkOffsets();
        List<SampleToChunkBox.Entry> stsc = stbl.getSampleToChunkBox().getEntries();
        int s = 0;
        int e = 0;
        for (int c = 0; c < chunkOffsets.length && s < n && !stsc.isEmpty(); c++) {
            while (e + 1 < stsc.size() && stsc.get(e + 1).getFirstChunk() <= c + 1) {
                e++;
            }
            long offset = chunkOffsets[c];
            for (long k = 0; k < stsc.get(e).getSamplesPerChunk() && s < n; k++) {
                t.offsets[s] = offset;
                t.sdIndexes[s] = stsc.get(e).getSampleDescriptionIndex();
                offset += t.sizes[s];
                s++;
            }
        }
        if (s < n) {
            throw new IOException("chunk tables cover " + s + " of " + n + " samples");
        }

        t.deltas = new long[n];
        t.times = new long[n];
        s = 0;
        for (TimeToSampleBox.Entry entry : stbl.getTimeToSampleBox().getEntries()) {
            for (long k = 0; k < entry.getCount() && s < n; k++) {
                t.deltas[s++] = entry.getDelta();
            }
        }
        long time = 0;
        for (int i = 0; i < n; i++) {
            t.times[i] = time;
            time += t.deltas[i];
        }

        CompositionTimeToSample ctts = stbl.getCompositionTimeToSample();
        if (ctts != null) {
            t.compositionOffsets = new int[n];
            s = 0;
            for (CompositionTimeToSample.Entry entry : ctts.getEntries()) {
                for (int k = 0; k < entry.getCount() && s < n; k++) {
                    t.compositionOffsets[s++] = entry.getOffset();
                }
            }
        }

        SyncSampleBox stss = stbl.getSyncSampleBox();
        if (stss != null) {
            t.sync = new boolean[n];
            for (long number : stss.getSampleNumber()) {
                if (number >= 1 && number <= n) {
                    t.sync[(int) (number - 1)] = true;
                }
            }
        }
        return t;
    }

    /** Time of the last sync sample at or before the given second (the first sync sample if none). */
    private static double syncTimeAtOrBefore(TrackCut t, double second) {
        double found = -1;
        for (int i = 0; i < t.sync.length; i++) {
            if (t.sync[i]) {
                if (t.seconds(i) <= second || found < 0) {
                    found = t.seconds(i);
                }
                if (t.seconds(i) > second) {
                    break;
                }
            }
        }
        return found < 0 ? second : found;
    }

    /**
     * A new movie box: the source movie and track headers with new durations, the source handler
     * and media headers, and new sample tables for the selected samples (chunk offsets left at 0).
     */
    private static MovieBox buildMovie(MovieBox source, List<TrackCut> tracks, boolean offsets64) {
        MovieBox moov = new MovieBox();
        MovieHeaderBox mvhd = source.getMovieHeaderBox();
        moov.addBox(mvhd);
        long movieDuration = 0;
        for (TrackCut tc : tracks) {
            int count = tc.end - tc.first;
            if (count == 0) {
                continue;
            }
            long mediaDuration = 0;
            for (int i = tc.first; i < tc.end; i++) {
                mediaDuration += tc.deltas[i];
            }
            long trackDuration = mediaDuration * mvhd.getTimescale() / Math.max(1, tc.timescale);
            movieDuration = Math.max(movieDuration, trackDuration);

            TrackBox trak = new TrackBox();
            TrackHeaderBox tkhd = tc.trak.getTrackHeaderBox();
            tkhd.setDuration(trackDuration);
            trak.addBox(tkhd);
            MediaBox oldMdia = tc.trak.getMediaBox();
            MediaBox mdia = new MediaBox();
            MediaHeaderBox mdhd = oldMdia.getMediaHeaderBox();
            mdhd.setDuration(mediaDuration);
            mdia.addBox(mdhd);
            mdia.addBox(oldMdia.getHandlerBox());
            MediaInformationBox minf = new MediaInformationBox();
            for (Box box : oldMdia.getMediaInformationBox().getBoxes()) {
                if (!(box instanceof SampleTableBox)) {
                    minf.addBox(box);
                }
            }
            SampleTableBox stbl = new SampleTableBox();
            stbl.addBox(tc.trak.getSampleTableBox().getSampleDescriptionBox());

            List<TimeToSampleBox.Entry> stts = new ArrayList<>();
            List<CompositionTimeToSample.Entry> ctts = new ArrayList<>();
            List<SampleToChunkBox.Entry> stsc = new ArrayList<>();
            List<Long> syncNumbers = new ArrayList<>();
            long[] sizes = new long[count];
            for (int i = tc.first; i < tc.end; i++) {
                int k = i - tc.first;
                sizes[k] = tc.sizes[i];
                TimeToSampleBox.Entry last = stts.isEmpty() ? null : stts.get(stts.size() - 1);
                if (last != null && last.getDelta() == tc.deltas[i]) {
                    last.setCount(last.getCount() + 1);
                } else {
                    stts.add(new TimeToSampleBox.Entry(1, tc.deltas[i]));
                }
                if (tc.compositionOffsets != null) {
                    CompositionTimeToSample.Entry lastC = ctts.isEmpty() ? null : ctts.get(ctts.size() - 1);
                    if (lastC != null && lastC.getOffset() == tc.compositionOffsets[i]) {
                        lastC.setCount(lastC.getCount() + 1);
                    } else {
                        ctts.add(new CompositionTimeToSample.Entry(1, tc.compositionOffsets[i]));
                    }
                }
                if (stsc.isEmpty() || stsc.get(stsc.size() - 1).getSampleDescriptionIndex() != tc.sdIndexes[i]) {
                    stsc.add(new SampleToChunkBox.Entry(k + 1, 1, tc.sdIndexes[i]));
                }
                if (tc.sync != null && tc.sync[i]) {
                    syncNumbers.add((long) (k + 1));
                }
            }
            TimeToSampleBox sttsBox = new TimeToSampleBox();
            sttsBox.setEntries(stts);
            stbl.addBox(sttsBox);
            if (tc.compositionOffsets != null) {
                CompositionTimeToSample cttsBox = new CompositionTimeToSample();
                cttsBox.setEntries(ctts);
                stbl.addBox(cttsBox);
            }
            if (tc.sync != null) {
                SyncSampleBox stssBox = new SyncSampleBox();
                long[] numbers = new long[syncNumbers.size()];
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = syncNumbers.get(i);
                }
                stssBox.setSampleNumber(numbers);
                stbl.addBox(stssBox);
            }
            SampleToChunkBox stscBox = new SampleToChunkBox();
            stscBox.setEntries(stsc);
            stbl.addBox(stscBox);
            SampleSizeBox stszBox = new SampleSizeBox();
            stszBox.setSampleSizes(sizes);
            stbl.addBox(stszBox);
            ChunkOffsetBox stco = offsets64 ? new ChunkOffset64BitBox() : new StaticChunkOffsetBox();
            stco.setChunkOffsets(new long[count]);
            stbl.addBox(stco);
            tc.newChunkOffsets = stco;
            minf.addBox(stbl);
            mdia.addBox(minf);
            trak.addBox(mdia);
            moov.addBox(trak);
        }
        mvhd.setDuration(movieDuration);
        return moov;
    }
}
