/*
 * Exercises the HLS playlist model: how MasterPlaylist merges its URLs and how a() keeps the
 * selected tracks, plus the duration, segment search and clamped end time that MediaPlaylist
 * derives. The helpers build three back-to-back 4 s segments and media playlists that differ only
 * in start time and trailing parts.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import k0.c1_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HLS playlist model. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Passing this as the start time is expected to leave endTimeUs at the same value and
     * hasEndTag false.
     */
    static final long UNSET = -9223372036854775807L;
    /**
     * The segments start at 0, 4 and 8 s and each lasts 4 s, so durationUs is 8 000 000 + 4 000
     * 000 = 12 000 000.
     */
    static final List<Segment> SEGMENTS = List.of(seg(0), seg(4_000_000), seg(8_000_000));

    static Uri u(String name) {
        return Uri.parse("http://127.0.0.1/" + name);
    }

    static Segment seg(long startUs) {
        // The uri is the start time plus ".ts", the duration is fixed at 4 s, and startUs is the
        // relative start that the binary search compares against.
        return new Segment(startUs + ".ts", null, "", 4_000_000, 0, startUs, null, null, null, 0, -1, false, List.of());
    }

    static MediaPlaylist media(long startTimeUs, List<Part> parts) {
        return new MediaPlaylist(3, "http://127.0.0.1/", List.of(), startTimeUs, false, 4_000_000, true, 0, 0, 0,
                0, 0, false, false, false, null, SEGMENTS, parts, new ServerControl(), Map.of());
    }

    @Test public void masterMergesUrlsAndKeepsTheSelectedTracksInTrackOrder() {
        Variant hi = new Variant(u("hi.m3u8")), lo = new Variant(u("lo.m3u8"));
        Rendition a0 = new Rendition(u("a0.m3u8"), null, "aud"), a1 = new Rendition(u("lo.m3u8"), null, "aud"),
                a2 = new Rendition(u("a2.m3u8"), null, "aud"), sub = new Rendition(null, null, "sub");
        MasterPlaylist master = new MasterPlaylist("http://127.0.0.1/", List.of(), List.of(hi, lo, new Variant(u("hi.m3u8"))),
                List.of(), List.of(a0, a1, a2), List.of(sub), List.of(), null, List.of(), false, Map.of(), List.of());
        // URLs are merged in first-seen order across variants, then audios. The second hi.m3u8
        // variant and the audio a1, whose URL equals lo's, are dropped as duplicates, and the
        // subtitle with a null URL adds nothing.
        assertEquals(List.of(u("hi.m3u8"), u("lo.m3u8"), u("a0.m3u8"), u("a2.m3u8")), master.variantUrls);
        // The kept lists follow the original list order, not the order of the keys: only lo is
        // kept among the variants, a0 and then a2 among the audios, and no subtitle is kept.
        MasterPlaylist kept = master.a(List.of(new c1_2(0, 1, 2), new c1_2(0, 0, 1), new c1_2(0, 1, 0)));
        assertEquals(List.of(lo), kept.variants);
        assertEquals(List.of(a0, a2), kept.audios);
        assertTrue(kept.subtitles.isEmpty());
    }

    @Test public void mediaPlaylistDurationAndSegmentSearch() {
        MediaPlaylist playlist = media(5_000_000, List.of());
        assertEquals(12_000_000, playlist.durationUs);
        // Segments compare against a Long start time, so searching for 8 s finds index 2, the
        // third segment.
        assertEquals(2, Collections.binarySearch((List) playlist.segments, 8_000_000L));
        // Filtering a media playlist returns the very same instance.
        assertSame(playlist, playlist.a(List.of(new c1_2(0, 0, 0))));
        // A 1 s part starting at 12 s extends the duration to 13 s.
        Part part = new Part("p.ts", null, 1_000_000, 0, 12_000_000, null, null, null, 0, -1, false, true, false);
        assertEquals(13_000_000, media(5_000_000, List.of(part)).durationUs);
    }

    @Test public void endTimeClampsToTheDuration() {
        // A positive start inside the 12 s span is kept as is, and 20 s is clamped to 12 s.
        assertEquals(5_000_000, media(5_000_000, List.of()).endTimeUs);
        assertEquals(12_000_000, media(20_000_000, List.of()).endTimeUs);
        // A negative start counts back from the end: 12 − 3 = 9 s. At −20 s the result would be
        // below zero, so it is clamped to 0.
        assertEquals(9_000_000, media(-3_000_000, List.of()).endTimeUs);
        assertEquals(0, media(-20_000_000, List.of()).endTimeUs);
        MediaPlaylist unset = media(UNSET, List.of());
        assertEquals(UNSET, unset.endTimeUs);
        assertFalse(unset.hasEndTag);
    }
}
