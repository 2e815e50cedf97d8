/*
 * Checks AudioGraph's peak columns on a one-second clip whose louder channel steps from half to
 * full scale.
 */
package com.ats.waveformnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AudioGraphTest {

    /**
     * One second of stereo at 4000 Hz: half scale for 500 ms, then full scale. Samples go in the
     * way the decoder feeds them.
     */
    private static AudioGraph halfThenFullScale() {
        short[] pcm = new short[4000 * 2];
        for (int frame = 0; frame < 4000; frame++) {
            boolean loud = frame >= 2000;
            pcm[2 * frame] = (short) (loud ? 100 : 8192);
            pcm[2 * frame + 1] = (short) (loud ? -32768 : -16384);
        }
        AudioGraph graph = new AudioGraph(4000);
        graph.addSamples(pcm, pcm.length, 2);
        graph.finish();
        return graph;
    }

    @Test
    public void peaksFollowTheLoudestChannelScaledToHeight() {
        AudioGraph graph = halfThenFullScale();

        assertEquals(1000, graph.m_Duration);
        // Four columns over 1000 ms cover 250 ms each; the louder channel's magnitude is 16384,
        // then 32768, giving 50, then 100 of height 100.
        assertArrayEquals(new int[]{50, 50, 100, 100}, graph.getPeaks(4, 100, 1000, 0));
    }

    @Test
    public void columnsPastTheEndOfTheClipAreEmpty() {
        AudioGraph graph = halfThenFullScale();

        // Starting at 500 ms, the window runs to 1500 ms, so the two columns past the 1000 ms clip
        // are 0.
        assertArrayEquals(new int[]{100, 100, 0, 0}, graph.getPeaks(4, 100, 1000, 500));
    }
}
