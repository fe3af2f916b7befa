/*
 * Holds one parsed media playlist: sequence numbers, target durations, flags, segments, trailing
 * parts, preload hints and server control. The constructor derives durationUs from an entry of the
 * trailing parts or segments and endTimeUs from the requested start time, and both stay fixed
 * afterwards. a(List) returns this same instance and ignores the keys.
 */
package app.playlist;

import java.util.List;
import java.util.Map;

import k0.q_2;
import r1.n0_2;
import r1.q0_2;

import kotlin.collections.CollectionsKt;

public final class MediaPlaylist extends BasePlaylist {

    public final int mediaSequence;
    public final int version;
    public final long targetDurationUs;
    public final long partTargetDurationUs;
    public final boolean hasIndependentSegments2;
    public final boolean hasEndList;
    public final boolean hasProgramDateTime;
    public final long durationUs;
    public final n0_2 segments;
    public final long startTimeUs;
    public final q_2 drmInitData;
    public final int discontinuitySequence;
    public final long playlistStartTimeUs;
    public final ServerControl serverControl;
    public final q0_2 preloadHints;
    public final n0_2 trailingParts;
    public final boolean isLive;
    public final long endTimeUs;
    public final boolean hasEndTag;

    public MediaPlaylist(int version, String baseUri, List<String> tags, long startTimeUs,
            boolean hasIndependentSegments2, long targetDurationUs, boolean hasEndList,
            int mediaSequence, long startOffsetUs, int discontinuitySequence,
            long playlistStartTimeUs, long partTargetDurationUs, boolean hasIntroTag, boolean isLive,
            boolean hasProgramDateTime, q_2 drmInitData, List<Segment> segments,
            List<Part> trailingParts, ServerControl serverControl,
            Map preloadHints) {
        super(baseUri, tags, hasIntroTag);
        this.version = version;
        this.targetDurationUs = targetDurationUs;
        this.hasIndependentSegments2 = hasIndependentSegments2;
        this.hasEndList = hasEndList;
        this.mediaSequence = mediaSequence;
        // The startTimeUs field takes the startOffsetUs argument, while the startTimeUs argument
        // only feeds endTimeUs and hasEndTag below.
        this.startTimeUs = startOffsetUs;
        this.discontinuitySequence = discontinuitySequence;
        this.playlistStartTimeUs = playlistStartTimeUs;
        this.partTargetDurationUs = partTargetDurationUs;
        this.isLive = isLive;
        this.hasProgramDateTime = hasProgramDateTime;
        this.drmInitData = drmInitData;
        this.segments = n0_2.i(segments);
        this.trailingParts = n0_2.i(trailingParts);
        this.preloadHints = q0_2.b(preloadHints);
        // Trailing parts win over segments, and the chosen entry's startTimeUs plus
        // relativeStartTimeUs becomes durationUs: 10000000 plus 2000000 gives 12000000, and with
        // both lists empty it is 0. These isEmpty checks run on the arguments, so a null list
        // fails no later than here.
        if (!trailingParts.isEmpty()) {
            Part part = (Part) CollectionsKt.last(trailingParts);
            this.durationUs = part.startTimeUs + part.relativeStartTimeUs;
        } else if (!segments.isEmpty()) {
            Segment segment = (Segment) CollectionsKt.last(segments);
            this.durationUs = segment.startTimeUs + segment.relativeStartTimeUs;
        } else {
            this.durationUs = 0;
        }
        // The unset sentinel passes through unchanged. A non-negative start is capped at
        // durationUs, and a negative one counts back from durationUs with a floor of 0: with
        // durationUs 12000000, -3000000 gives 9000000 and -20000000 gives 0.
        this.endTimeUs = startTimeUs != -9223372036854775807L
                ? (startTimeUs >= 0 ? Math.min(this.durationUs,
                        startTimeUs) : Math.max(0L, this.durationUs + startTimeUs)) : -9223372036854775807L;
        // True for any non-negative start; the unset sentinel is negative, so it gives false.
        this.hasEndTag = startTimeUs >= 0;
        this.serverControl = serverControl;
    }

    @Override
    public final MediaPlaylist a(List streamKeys) {
        return this;
    }
}
