/*
 * One call's results from the hidden cloud page: the text it delivered, the error it finished
 * with, the number of base64 chunks it announced and the chunks themselves. The waiter blocks on
 * done; the page side (JsSinkRelay) fills the fields and counts done down.
 */
package app.auth;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function1;

/** Holder for one script run on the hidden page. */
public final class JsChunkSink {
    public final AtomicReference<String> result = new AtomicReference<>();
    public final AtomicReference<String> finalPayload = new AtomicReference<>();
    public final AtomicReference<Integer> total = new AtomicReference<>();
    public final HashMap<Integer, String> chunks = new HashMap<>();
    public final CountDownLatch done = new CountDownLatch(1);
    public volatile Function1 listener;
}
