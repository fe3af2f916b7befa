/*
 * Holds a parsed master playlist: variants, audio, subtitle and other renditions, muxed formats,
 * variant info and session keys. The constructor merges every distinct URL into variantUrls in a
 * fixed order and wraps the kept lists read-only. a(List) builds a new playlist that holds only
 * the tracks the stream keys select.
 */
package app.playlist;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import k0.c1_2;
import k0.t_2;

public final class MasterPlaylist extends BasePlaylist {

    /**
     * A shared empty instance built at class load, with an empty base URI, empty lists and map,
     * and no muxed audio format.
     */
    public static final MasterPlaylist EMPTY = new MasterPlaylist("", Collections.<String>emptyList(),
            Collections.<Variant>emptyList(), Collections.<Rendition>emptyList(),
            Collections.<Rendition>emptyList(), Collections.<Rendition>emptyList(),
            Collections.<Rendition>emptyList(), null, Collections.<t_2>emptyList(),
            false, Collections.<String, String>emptyMap(),
            Collections.emptyList());

    public final List<Variant> variants;
    public final List<Rendition> audios;
    public final List<Rendition> subtitles;
    public final t_2 muxedAudioFormat;
    public final List<t_2> muxedCaptionFormats;
    public final Map<String, String> variantInfos;
    public final List sessionKeys;

    public final List<Uri> variantUrls;

    public MasterPlaylist(String baseUri, List<String> tags, List<Variant> variants,
            List<Rendition> videos, List<Rendition> audios, List<Rendition> subtitles,
            List<Rendition> closedCaptions, t_2 muxedAudioFormat, List<t_2> muxedCaptionFormats,
            boolean hasIntroTag, Map<String, String> variantInfos,
            List sessionKeys) {
        super(baseUri, tags, hasIntroTag);
        // Variant URLs go in first, then those of videos, audios, subtitles and closed captions,
        // keeping each URL's first occurrence. Because of contains, this work is quadratic in the
        // URL count. Unlike addUniqueUrls, this loop has no null check.
        ArrayList<Uri> urlList = new ArrayList<>();
        for (int i = 0; i < variants.size(); i++) {
            Uri url = variants.get(i).url;
            if (!urlList.contains(url)) {
                urlList.add(url);
            }
        }
        addUniqueUrls(videos, urlList);
        addUniqueUrls(audios, urlList);
        addUniqueUrls(subtitles, urlList);
        addUniqueUrls(closedCaptions, urlList);
        this.variantUrls = Collections.unmodifiableList(urlList);
        // unmodifiableList wraps rather than copies, so later edits to the caller's lists show
        // through these fields.
        this.variants = Collections.unmodifiableList(variants);
        // Result is not kept; the call only rejects a null list.
        Collections.unmodifiableList(videos);
        this.audios = Collections.unmodifiableList(audios);
        this.subtitles = Collections.unmodifiableList(subtitles);
        Collections.unmodifiableList(closedCaptions);
        this.muxedAudioFormat = muxedAudioFormat;
        // A null caption list stays null instead of failing like the other lists.
        this.muxedCaptionFormats = muxedCaptionFormats != null
                ? Collections.unmodifiableList(muxedCaptionFormats) : null;
        this.variantInfos = Collections.unmodifiableMap(variantInfos);
        this.sessionKeys = Collections.unmodifiableList(sessionKeys);
    }

    /**
     * Appends each non-null rendition URL not yet present, in list order; renditions with A, null
     * and B on a list already holding B add only A.
     */
    public static void addUniqueUrls(List<Rendition> renditions, ArrayList<Uri> uriList) {
        for (int i = 0; i < renditions.size(); i++) {
            Uri url = renditions.get(i).url;
            if (url != null && !uriList.contains(url)) {
                uriList.add(url);
            }
        }
    }

    @Override
    public final MasterPlaylist a(List streamKeys) {
        return new MasterPlaylist(baseUri, tags,
                selectByGroup(variants, 0, streamKeys),
                Collections.emptyList(),
                selectByGroup(audios, 1, streamKeys),
                selectByGroup(subtitles, 2, streamKeys),
                Collections.emptyList(), muxedAudioFormat, muxedCaptionFormats,
                hasIndependentSegments, variantInfos, sessionKeys);
    }

    /**
     * Keeps a track when some key has l equal to groupIndex and m equal to the track's index;
     * break stops a second matching key from adding it twice. Output follows trackList order, not
     * key order: keys (1,2) then (1,0) on three audios give audio 0, then audio 2.
     */
    public static <T> ArrayList<T> selectByGroup(List<T> trackList, int groupIndex,
            List streamKeys) {
        ArrayList<T> out = new ArrayList<>(streamKeys.size());
        for (int trackIndex = 0; trackIndex < trackList.size(); trackIndex++) {
            T track = trackList.get(trackIndex);
            for (int keyIndex = 0; keyIndex < streamKeys.size(); keyIndex++) {
                c1_2 key = (c1_2) streamKeys.get(keyIndex);
                if (key.l == groupIndex && key.m == trackIndex) {
                    out.add(track);
                    break;
                }
            }
        }
        return out;
    }
}
