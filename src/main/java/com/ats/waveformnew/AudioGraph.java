package com.ats.waveformnew;

/**
 * Peak envelope of an audio clip: the loudest sample of each millisecond, which is all the
 * waveform needs and far smaller than the PCM data.
 */
public class AudioGraph {
    private static final int BLOCKS_PER_SECOND = 1000;
    private static final int FULL_SCALE = 32767;

    /**
     * Clip length in milliseconds.
     */
    public long m_Duration = 0;
    /**
     * True once all samples are in.
     */
    public boolean m_IsReady = false;

    private final int m_SampleRate;
    private short[] m_Peaks = new short[1024];
    private int m_PeakCount = 0;
    private long m_Frames = 0;

    AudioGraph(int sampleRate) {
        m_SampleRate = sampleRate;
    }

    /**
     * Adds length interleaved 16-bit samples of channels channels; a frame's peak is its loudest
     * channel.
     */
    void addSamples(short[] pcm, int length, int channels) {
        for (int i = 0; i + channels <= length; i += channels) {
            int peak = 0;
            for (int c = 0; c < channels; c++) {
                peak = Math.max(peak, Math.abs(pcm[i + c]));
            }
            int block = (int) (m_Frames * BLOCKS_PER_SECOND / m_SampleRate);
            if (block >= m_Peaks.length) {
                short[] grown = new short[m_Peaks.length * 2];
                System.arraycopy(m_Peaks, 0, grown, 0, m_PeakCount);
                m_Peaks = grown;
            }
            m_PeakCount = block + 1;
            if (peak > m_Peaks[block]) m_Peaks[block] = (short) Math.min(peak, FULL_SCALE);
            m_Frames++;
        }
    }

    /**
     * Marks the graph complete and sets its duration.
     */
    void finish() {
        m_Duration = m_Frames * 1000 / m_SampleRate;
        m_IsReady = true;
    }

    /**
     * Splits the range milliseconds from offset into count equal columns and returns each
     * column's peak scaled to height, where full scale gives height. Columns outside the clip are
     * 0.
     */
    public int[] getPeaks(int count, int height, int range, int offset) {
        int[] peaks = new int[Math.max(count, 0)];
        for (int i = 0; i < peaks.length; i++) {
            // Column i covers [offset + range * i / count, offset + range * (i + 1) / count) ms.
            long from = ((long) offset * count + (long) range * i) * BLOCKS_PER_SECOND / (1000L * count);
            long to = ((long) offset * count + (long) range * (i + 1)) * BLOCKS_PER_SECOND / (1000L * count);
            // A column narrower than one block still shows the block it starts in.
            if (to <= from) to = from + 1;
            int peak = 0;
            for (long b = Math.max(from, 0); b < to && b < m_PeakCount; b++) {
                peak = Math.max(peak, m_Peaks[(int) b]);
            }
            peaks[i] = (int) ((long) peak * height / FULL_SCALE);
        }
        return peaks;
    }
}
