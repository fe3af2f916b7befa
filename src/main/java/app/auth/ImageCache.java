/*
 * Downloads web images, shrinks them and keeps them in a disk cache whose files are named by a
 * SHA-1 hash of the URL. downloadToCache is the main path: cacheFileFor locates the file,
 * fetchImageBytes fetches through requestImage (first trying CDN resize parameters), compressImage
 * scales the result, and trimCache bounds the total size. All state is static and shared between
 * threads: per-host resize rules and failure counts, the running byte total and the pending
 * download futures. cacheDir and prefs must be set before caching or rule persistence do anything.
 */
package app.auth;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import compare.ModifiedComparator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import outcome.FetchOutcome;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FileTreeWalk;
import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public abstract class ImageCache {
    /**
     * Optional store for learned resize rules; while null, learnRule keeps rules only in memory.
     */
    public static volatile SharedPreferences prefs;
    /**
     * Running byte total of cached files: downloadToCache adds to it, and trimCache and sweepCache
     * subtract from it.
     */
    public static volatile long cacheSize;
    /**
     * Root of the cache; while null, every lookup returns null and the sweep returns "0,0".
     */
    public static volatile File cacheDir;
    /**
     * Extensions that compressImage will re-encode; every other type is stored as fetched.
     */
    public static final LinkedHashSet resizeExtensions;
    public static final List imageExtensions;
    /**
     * URL to TRUE for files written by downloadToCache; sweepCache clears it whenever it deletes
     * anything.
     */
    public static final ConcurrentHashMap cachedUrls;
    public static final List cdnProviders;
    /**
     * Host to provider name, or "none" when the host is fetched without resize parameters.
     */
    public static final ConcurrentHashMap learnedRules;
    /**
     * Host to the number of consecutive transient failures; the third one makes learnRule store
     * "none".
     */
    public static final ConcurrentHashMap failCounts;
    public static final Lazy clientProvider;
    public static final ExecutorService executor;
    /**
     * URL to the Future returned by the executor, so repeated getCachedFileAsync calls reuse one
     * task.
     */
    public static final ConcurrentHashMap pendingDownloads;

    static {
        LinkedHashSet linkedHashSet = new LinkedHashSet<>(MapsKt.mapCapacity(3));
        linkedHashSet.add("jpg");
        linkedHashSet.add("jpeg");
        linkedHashSet.add("png");
        resizeExtensions = linkedHashSet;
        imageExtensions = CollectionsKt.listOf(new String[]{"jpg", "jpeg", "png", "webp", "gif", "bmp", "avif", "jfif", "heic"});
        cachedUrls = new ConcurrentHashMap<>();
        cdnProviders = CollectionsKt.listOf(new String[]{"oss", "qiniu"});
        learnedRules = new ConcurrentHashMap<>();
        failCounts = new ConcurrentHashMap<>();
        Lazy provider = LazyKt.lazy(HttpClientFactory.IMAGE_CLIENT);
        clientProvider = provider;
        executor = Executors.newFixedThreadPool(12, new NamedThreadFactory(2));
        pendingDownloads = new ConcurrentHashMap<>();
    }

    /**
     * Returns the image bytes, or null when nothing usable arrives.
     */
    public static byte[] fetchImageBytes(String url) {
        String host;
        try {
            String uriHost = new URI(url).getHost();
            host = uriHost != null ? uriHost.toLowerCase(Locale.ROOT) : "";
        } catch (Throwable e) {
            host = "";
        }
        // A learned rule names the resize service of a host; "none" means the host is fetched as is
        String rule = (String) learnedRules.get(host);
        // An empty host (unparsable URL) or a "none" rule skips the resize attempts and goes
        // straight to the raw fetch below.
        if (host.length() > 0 && !Intrinsics.areEqual(rule, "none")) {
            // Candidates come from the learned rule if one exists, from cos then oss for myqcloud
            // hosts, and otherwise from oss then qiniu.
            List providers = rule != null ? CollectionsKt.listOf(rule)
                    : StringsKt.contains(host, "myqcloud", false) ? CollectionsKt.listOf(new String[]{"cos", "oss"}) : cdnProviders;
            byte[] fallback = null;
            boolean tried = false;
            Iterator iterator = providers.iterator();
            while (iterator.hasNext()) {
                String provider = (String) iterator.next();
                String resizedUrl = null;
                // Only plain http URLs without resize or signature parameters get a resize parameter
                if (StringsKt.startsWith(url, "http", false) && !StringsKt.contains(url, "x-oss-process", false)
                        && !StringsKt.contains(url, "imageView2", false) && !StringsKt.contains(url, "imageMogr2", false)
                        && !StringsKt.contains(url, "Signature=", true) && !StringsKt.contains(url, "OSSAccessKeyId", true)) {
                    int hashCode = provider.hashCode();
                    String param = null;
                    // Switch on the string's hash; each branch also checks equals, so only the
                    // exact names "cos", "oss" and "qiniu" get a parameter.
                    if (hashCode != 98695) {
                        if (hashCode != 110351) {
                            if (hashCode == 107595010 && provider.equals("qiniu")) {
                                param = "imageView2/2/w/400/q/80";
                            }
                        } else if (provider.equals("oss")) {
                            param = "x-oss-process=image/resize,w_400/quality,q_80";
                        }
                    } else if (provider.equals("cos")) {
                        param = "imageMogr2/thumbnail/400x";
                    }
                    if (param != null) {
                        String separator = StringsKt.indexOf(url, '?', 0, false) < 0 ? "?" : "&";
                        StringBuilder sb = new StringBuilder();
                        sb.append(url);
                        sb.append(separator);
                        sb.append(param);
                        resizedUrl = sb.toString();
                    }
                }
                if (resizedUrl == null) {
                    // An ineligible URL stops the loop with tried still false, so no rule is
                    // learned and the raw fetch runs.
                    break;
                }
                FetchOutcome outcome = requestImage(resizedUrl);
                if (outcome instanceof ByteChunk) {
                    ByteChunk chunk = (ByteChunk) outcome;
                    int width = chunk.length;
                    byte[] bytes = chunk.bytes;
                    // A width of 480 or less, or an unknown width (0 or less), means the host
                    // honoured the resize, so this provider is learned for the host.
                    if (width <= 0 || width <= 480) {
                        if (rule == null) {
                            learnRule(host, provider);
                        }
                        failCounts.remove(host);
                        StringBuilder sb = new StringBuilder();
                        sb.append("resize ");
                        sb.append(provider);
                        sb.append(" ");
                        sb.append(host);
                        sb.append(" w=");
                        sb.append(width);
                        sb.append(" ");
                        sb.append(bytes.length / 1024);
                        sb.append("KB");
                        Log.i("LtvImg", sb.toString());
                        return bytes;
                    }
                    // The image is too wide, so the resize parameter was ignored; the first such
                    // body is kept in case no provider works.
                    if (fallback == null) {
                        fallback = bytes;
                    }
                } else if (!Intrinsics.areEqual(outcome, ConfigHolder.PRIMARY) && Intrinsics.areEqual(outcome, ConfigHolder.FALLBACK)) {
                    Integer count = (Integer) failCounts.get(host);
                    int failures = (count == null ? 0 : count.intValue()) + 1;
                    failCounts.put(host, Integer.valueOf(failures));
                    // Example: three transient failures in a row set the host to "none", so later
                    // fetches skip resizing entirely.
                    if (failures >= 3) {
                        learnRule(host, "none");
                    }
                    return null;
                }
                tried = true;
            }
            // Every provider was tried without a small result. The host is marked "none", and an
            // oversized body is returned as is; with no body at all, the raw fetch follows.
            if (tried) {
                if (fallback != null) {
                    if (rule == null) {
                        learnRule(host, "none");
                    }
                    failCounts.remove(host);
                    return fallback;
                }
                if (rule == null) {
                    learnRule(host, "none");
                }
            }
        }
        byte[] rawBytes = null;
        FetchOutcome rawOutcome = requestImage(url);
        if (rawOutcome instanceof ByteChunk) {
            ByteChunk chunk = (ByteChunk) rawOutcome;
            rawBytes = chunk.bytes;
            StringBuilder sb = new StringBuilder();
            sb.append("raw ");
            sb.append(host);
            sb.append(" ");
            sb.append(rawBytes.length / 1024);
            sb.append("KB w=");
            sb.append(chunk.length);
            Log.i("LtvImg", sb.toString());
        }
        return rawBytes;
    }

    /**
     * Takes the lower-cased path without query or fragment; anything not in imageExtensions
     * becomes "jpg".
     */
    public static String extensionOf(String url) {
        String beforeQuery = StringsKt.substringBefore(url, '?', url);
        String path = StringsKt.substringBefore(beforeQuery, '#', beforeQuery).toLowerCase(Locale.ROOT);
        String extension = StringsKt.substringAfterLast(path, ".", path);
        return !imageExtensions.contains(extension) ? "jpg" : extension;
    }

    /**
     * Maps a URL to its cache file, or to null when cacheDir is unset. The same URL always gives
     * the same path.
     */
    public static File cacheFileFor(String url) throws NoSuchAlgorithmException {
        File dir = cacheDir;
        if (dir == null) {
            return null;
        }
        MessageDigest instance = MessageDigest.getInstance("SHA-1");
        byte[] bytes = url.getBytes(Charsets.UTF_8);
        byte[] digest = instance.digest(bytes);
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (int i = 0; i < digest.length; i++) {
            // Two lower-case hex digits per byte, so the 20-byte SHA-1 digest becomes a
            // 40-character name.
            String format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(digest[i])}, 1));
            sb.append(format);
        }
        String hash = sb.toString();
        // Files are spread over subfolders named by the first two hex digits of the hash
        File subDir = new File(dir, hash.substring(0, 2));
        // Example: a hash beginning "3f" for a URL with no known extension gives
        // cacheDir/3f/<hash>.jpg.
        return new File(subDir, hash + "." + extensionOf(url));
    }

    /**
     * Records a rule for a host in memory and persists it unless it is "none". Calls with an empty
     * host are ignored.
     */
    public static void learnRule(String host, String rule) {
        if (host.length() == 0) {
            return;
        }
        // put returns the previous value, so storing an unchanged rule returns early and neither
        // logs nor writes preferences again.
        if (Intrinsics.areEqual(learnedRules.put(host, rule), (Object) rule)) {
            return;
        }
        Log.i("LtvImg", "learn " + host + "=" + rule);
        // "none" is kept only in memory; it does not survive a restart, so resizing is tried again
        // later.
        if (Intrinsics.areEqual(rule, (Object) "none")) {
            return;
        }
        try {
            SharedPreferences sharedPreferences = prefs;
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (edit != null) {
                    // Persisted under "rs_" plus the host; failures while writing are swallowed,
                    // so the in-memory rule still holds.
                    SharedPreferences.Editor putString = edit.putString("rs_".concat(host), rule);
                    if (putString != null) {
                        putString.apply();
                    }
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Reads the rules learnRule persisted as "rs_" plus the host back into learnedRules; called at
     * start-up once prefs is set.
     */
    public static void loadRules() {
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null) {
            return;
        }
        for (java.util.Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            if (entry.getKey().startsWith("rs_") && entry.getValue() instanceof String) {
                learnedRules.put(entry.getKey().substring(3), entry.getValue());
            }
        }
    }

    /**
     * Proxy paths and appassets.androidplatform.net URLs never count as images. Otherwise the file
     * extension decides, and the content type is checked only when the extension does not match.
     */
    public static boolean isImageUrl(String url, String contentType) {
        if (!StringsKt.startsWith(url, "http", false)) {
            return false;
        }
        if (StringsKt.contains(url, "/proxy/", false)) {
            return false;
        }
        if (StringsKt.contains(url, "appassets.androidplatform.net", false)) {
            return false;
        }
        String beforeQuery = StringsKt.substringBefore(url, '?', url);
        String path = StringsKt.substringBefore(beforeQuery, '#', beforeQuery).toLowerCase(Locale.ROOT);
        Iterator iterator = imageExtensions.iterator();
        while (iterator.hasNext()) {
            if (StringsKt.endsWith(path, "." + (String) iterator.next(), false)) {
                return true;
            }
        }
        return contentType != null && contentType.length() != 0 && StringsKt.contains(contentType, "image/", true);
    }

    /**
     * Unknown extensions, including "jpg" and "jpeg", fall through to "image/jpeg".
     */
    public static String mimeTypeOf(String extension) {
        switch (extension) {
            case "bmp":
                return "image/bmp";
            case "gif":
                return "image/gif";
            case "png":
                return "image/png";
            case "svg":
                return "image/svg+xml";
            case "avif":
                return "image/avif";
            case "heic":
                return "image/heic";
            case "webp":
                return "image/webp";
            default:
                break;
        }
        return "image/jpeg";
    }

    /**
     * Runs only once the tracked size exceeds 314572800 bytes, and then deletes down to the lower
     * bound.
     */
    public static void trimCache() {
        if (cacheSize <= 314572800) {
            return;
        }
        File file = cacheDir;
        if (file == null) {
            return;
        }
        FileWalkDirection topDown = FileWalkDirection.TOP_DOWN;
        FilteringSequence filteredWalk = new FilteringSequence(new FileTreeWalk(file, topDown), true, SimpleFunction.FINISHED_FILE);
        ModifiedComparator modifiedComparator = new ModifiedComparator(1);
        List files = SequencesKt.toList(SequencesKt.sortedWith(filteredWalk, modifiedComparator));
        // Works on a local copy and takes the freed bytes off the total at the end, so sizes added
        // meanwhile stay counted; a file that fails to delete does not reduce the count.
        long start = cacheSize;
        long size = start;
        // Delete in comparator order until the cache is at most 270 MB
        Iterator it = files.iterator();
        while (it.hasNext()) {
            File cached = (File) it.next();
            if (size <= 283115520) {
                break;
            }
            long length = cached.length();
            if (cached.delete()) {
                size -= length;
            }
        }
        synchronized (ImageCache.class) {
            cacheSize -= start - size;
        }
    }

    public static FetchOutcome requestImage(String url) {
        URI uri;
        try {
            uri = new URI(url);
        } catch (Throwable e) {
            uri = null;
        }
        String referer = "";
        if (uri != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(uri.getScheme());
            sb.append("://");
            sb.append(uri.getHost());
            sb.append("/");
            referer = sb.toString();
        }
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");
        builder.header("Accept", "image/avif,image/webp,image/apng,image/*,*/*;q=0.8");
        if (referer.length() > 0) {
            builder.header("Referer", referer);
        }
        Request request = builder.build();
        try {
            OkHttpClient client = (OkHttpClient) clientProvider.getValue();
            Response response = client.newCall(request).execute();
            Throwable failure = null;
            try {
                if (!response.isSuccessful()) {
                    return ConfigHolder.PRIMARY;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    return ConfigHolder.PRIMARY;
                }
                // Both the declared length and the actual byte count are checked, because the
                // header can be missing or wrong; the byte count must lie between 512 and 8388608.
                if (body.contentLength() > 8388608) {
                    return ConfigHolder.PRIMARY;
                }
                byte[] bytes = body.bytes();
                if (bytes.length < 512 || ((long) bytes.length) > 8388608) {
                    return ConfigHolder.PRIMARY;
                }
                // Signatures of JPEG, PNG, GIF, BMP, WebP (RIFF....W) and ISO media files ("ft" of "ftyp")
                boolean knownFormat = bytes.length >= 16 && (((bytes[0] == -1 && bytes[1] == -40) || (bytes[0] == -119 && bytes[1] == 80) || ((bytes[0] == 71 && bytes[1] == 73) || ((bytes[0] == 66 && bytes[1] == 77) || (bytes[0] == 82 && bytes[8] == 87)))) || (bytes[4] == 102 && bytes[5] == 116));
                if (!knownFormat) {
                    return ConfigHolder.PRIMARY;
                }
                // Only the bounds are decoded; if decoding fails the width stays 0, which
                // fetchImageBytes treats as an accepted size.
                int width = 0;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    width = options.outWidth;
                } catch (Throwable th) {
                }
                return new ByteChunk(bytes, width);
            } catch (Throwable th) {
                failure = th;
                throw th;
            } finally {
                // The response is closed on every path, including early returns and rethrown
                // errors.
                CloseableKt.closeFinally(response, failure);
            }
        } catch (Exception e) {
            // A thrown exception, including a failed connection, becomes FALLBACK (transient) and
            // counts toward the host's failure limit.
            return ConfigHolder.FALLBACK;
        }
    }

    /**
     * Returns either smaller re-encoded bytes or the input unchanged; every failure falls back to
     * the original bytes.
     */
    public static byte[] compressImage(String extension, byte[] bytes) {
        if (!resizeExtensions.contains(extension)) {
            return bytes;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int width = options.outWidth;
            // Images at most 400 pixels wide and at most 266240 bytes are already small enough.
            if (width <= 400 && ((long) bytes.length) <= 266240) {
                return bytes;
            }
            // Largest power-of-two sample size that still decodes at least 800 pixels wide
            int sampleSize = 1;
            while (true) {
                int next = sampleSize * 2;
                // Example: a 3000-pixel width keeps 2 (1500 ≥ 800) and stops at 4 (750 < 800).
                // This keeps decode memory low while leaving detail for the final scale.
                if (width / next < 800) {
                    break;
                }
                sampleSize = next;
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options2);
            if (bitmap == null) {
                return bytes;
            }
            // The height keeps the aspect ratio at 400 pixels wide: a 1500×1000 decode gives 267,
            // and the value is never below 1.
            int round = Math.max(1, Math.round(((float) 400) * ((float) bitmap.getHeight()) / ((float) bitmap.getWidth())));
            if (bitmap.getWidth() != 400 || bitmap.getHeight() != round) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 400, round, true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            if (Intrinsics.areEqual(extension, (Object) "png")) {
                compressFormat = Bitmap.CompressFormat.PNG;
            }
            bitmap.compress(compressFormat, 82, byteArrayOutputStream);
            bitmap.recycle();
            byte[] data = byteArrayOutputStream.toByteArray();
            // The re-encoded data is used only when it is at least 512 bytes and strictly smaller
            // than the original.
            return data.length >= 512 && data.length < bytes.length ? data : bytes;
        } catch (Throwable th) {
        }
        return bytes;
    }

    /**
     * Deletes files that the filter built from the cutoff accepts and returns "files,bytes" freed.
     * Zero or a negative day count means 30.
     */
    public static String sweepCache(long keepDays) {
        File rootDir = cacheDir;
        if (rootDir == null) {
            return "0,0";
        }
        long daysToKeep = keepDays <= 0 ? 30 : keepDays;
        // Example: keepDays 7 puts the cutoff 604800000 milliseconds before now.
        long cutoffTime = System.currentTimeMillis() - ((24 * daysToKeep) * 3600) * 1000;
        int filesDeleted = 0;
        long bytesFreed = 0;
        try {
            FileWalkDirection filter = FileWalkDirection.TOP_DOWN;
            FileTreeWalk walker = new FileTreeWalk(rootDir, filter);
            OldFileFilter predicate = new OldFileFilter(cutoffTime);
            Iterator iterator = SequencesKt.toList(new FilteringSequence(walker, true, predicate)).iterator();
            while (iterator.hasNext()) {
                File file = (File) iterator.next();
                long size = file.length();
                if (file.delete()) {
                    filesDeleted++;
                    bytesFreed += size;
                }
            }
            if (filesDeleted > 0) {
                synchronized (ImageCache.class) {
                    cacheSize = Math.max(0, cacheSize - bytesFreed);
                }
                // The whole URL map is cleared, not only the deleted entries, because the deleted
                // files are not mapped back to URLs.
                cachedUrls.clear();
                StringBuilder sb = new StringBuilder();
                sb.append("sweep ");
                sb.append(daysToKeep);
                sb.append("d: ");
                sb.append(filesDeleted);
                sb.append(" files, ");
                sb.append(bytesFreed / 1024);
                sb.append("KB");
                Log.i("LtvImg", sb.toString());
            }
        } catch (Throwable th) {
        }
        return filesDeleted + "," + bytesFreed;
    }

    /**
     * Never blocks: returns a cached file if one is present, otherwise starts or reuses a task for
     * the URL and returns its result only if it has already finished, else null.
     */
    public static File getCachedFileAsync(String url) throws NoSuchAlgorithmException {
        File file = cacheFileFor(url);
        if (file != null && file.isFile() && file.length() > 0) {
            return file;
        }
        ConcurrentHashMap pending = pendingDownloads;
        Future future = (Future) pending.get(url);
        File result = null;
        if (future == null) {
            try {
                future = (Future) pending.computeIfAbsent(url, key -> executor.submit(new DnsCallable(url, 2)));
            } catch (Exception e) {
                return null;
            }
        }
        try {
            // A zero timeout throws at once while the task is still running; that exception is
            // swallowed and null is returned.
            result = (File) future.get(0, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the cache file for the URL, fetching and storing it first when it is missing or
     * empty. Returns null when caching is off, the fetch fails, or the body is under 512 bytes.
     */
    public static File downloadToCache(String url) throws NoSuchAlgorithmException {
        File file = cacheFileFor(url);
        if (file == null) {
            return null;
        }
        if (file.isFile() && file.length() > 0) {
            return file;
        }
        byte[] rawBytes = fetchImageBytes(url);
        if (rawBytes == null) {
            return null;
        }
        if (rawBytes.length < 512) {
            return null;
        }
        byte[] bytes = compressImage(extensionOf(url), rawBytes);
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        // Write to a temporary file first so a partly written image is never served
        File tmpFile = new File(file.getParentFile(), file.getName() + ".tmp");
        FilesKt.writeBytes(tmpFile, bytes);
        // Only a successful rename counts the bytes and records the URL; the trim runs after the
        // size has been updated.
        if (tmpFile.renameTo(file)) {
            synchronized (ImageCache.class) {
                cacheSize += file.length();
            }
            cachedUrls.put(url, Boolean.TRUE);
            trimCache();
        } else {
            tmpFile.delete();
        }
        // Checked again because a failed rename can still leave a file written by another thread.
        if (!file.isFile()) {
            return null;
        }
        return file;
    }
}
