/*
 * Holds the fields shared by Segment and Part: source URL, optional initialization segment,
 * timing, DRM data, encryption key and IV, byte range and gap flag, all final and set once.
 * Instances compare against a bare Long start time, so a sorted segment list can be searched by
 * timestamp.
 */
package app.playlist;

import k0.q_2;

public abstract class BaseSegment implements Comparable<Long> {

    public final Segment initSegment;
    public final long relativeStartTimeUs;
    public final int relativeDiscontinuitySequence;
    public final long startTimeUs;
    public final q_2 drmInitData;
    public final String fullSegmentEncryptionKeyUri;
    public final String encryptionIv;
    public final long byteRangeOffset;
    public final long byteRangeLength;
    public final boolean hasGapTag;
    public final String url;

    public BaseSegment(String url, Segment initSegment, long relativeStartTimeUs,
            int relativeDiscontinuitySequence, long startTimeUs, q_2 drmInitData,
            String fullSegmentEncryptionKeyUri, String encryptionIv, long byteRangeOffset,
            long byteRangeLength, boolean hasGapTag) {
        this.url = url;
        this.initSegment = initSegment;
        this.relativeStartTimeUs = relativeStartTimeUs;
        this.relativeDiscontinuitySequence = relativeDiscontinuitySequence;
        this.startTimeUs = startTimeUs;
        this.drmInitData = drmInitData;
        this.fullSegmentEncryptionKeyUri = fullSegmentEncryptionKeyUri;
        this.encryptionIv = encryptionIv;
        this.byteRangeOffset = byteRangeOffset;
        this.byteRangeLength = byteRangeLength;
        this.hasGapTag = hasGapTag;
    }

    @Override
    public final int compareTo(Long startTimeUs) {
        return this.startTimeUs > startTimeUs ? 1 : (this.startTimeUs < startTimeUs ? -1 : 0);
    }
}
