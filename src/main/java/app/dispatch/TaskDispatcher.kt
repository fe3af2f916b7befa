/*
 * Runs one of many unrelated deferred jobs, chosen by kind, so that a single Runnable type can be
 * posted anywhere. Each branch casts target and argument to the types that kind expects. If a
 * caller pairs a kind with the wrong target or argument, the first cast fails with a
 * ClassCastException. The branches cover player state reconciliation, analytics and listener
 * events, DRM session acquisition, seek-map handling, surface swaps, image caching, and
 * relaunching the app or showing a dialog. Instances hold no state of their own, so every effect
 * lands on the target or on objects reached through it.
 */
package app.dispatch

import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.Surface
import android.widget.Toast
import androidx.media3.extractor.SeekMap
import app.analytics.AnalyticsCollector
import app.analytics.ExceptionEventRunnable
import app.analytics.StringEventRunnable
import app.auth.DialogClickListener2
import app.auth.ImageCache
import app.auth.UpdateManager
import app.callback.ValueConsumer
import app.check.Assertions
import app.drm.DrmSessionAcquirer
import app.drm.DrmSessionManager
import app.event.ListenerEvent
import app.media.Format
import app.media.PlayerMetadata
import app.player.ListenerHolder
import app.player.MediaPeriodHolder
import app.player.PlaybackException
import app.player.PlaybackInfoUpdate
import app.player.PlayerInternal
import app.player.PlayerMessage
import app.player.PlayerMessageHandler
import app.player.PlaylistTimeline
import app.playlist.UriSource
import app.source.ClippedSeekMap
import app.source.ProgressiveMediaPeriod
import app.support.EventForwarder
import app.support.FontResultHandler
import app.surface.VideoSurfaceHolder
import app.util.Logger
import app.util.ValueHolder
import app.video.ErrorReporter
import com.belnerel.movie.MainActivity
import com.belnerel.movie.PackageReplacedReceiver
import com.belnerel.movie.R
import java.io.File
import java.lang.ref.Reference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * target is the receiver, kind picks the branch in run, and argument is the payload. Both are
 * typed as Any and cast only when run executes, so nothing checks at construction that they match
 * the kind.
 */
class TaskDispatcher(
    val target: Any,
    val kind: Int,
    val argument: Any,
) : Runnable {

    /**
     * Any kind not matched below, including 9, falls through to the else branch, which expects two
     * Strings.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val queue = target as TaskQueue
                val task = argument as Runnable
                try {
                    // The finally makes the queue move on to its next task even when this task
                    // throws, so one failing task does not stall the queue; the exception still
                    // propagates out of run.
                    task.run()
                } finally {
                    queue.scheduleNext()
                }
            }
            1 -> {
                (target as FontResultHandler).applyTypeface(argument as Typeface)
            }
            2 -> {
                val r = target as ValueHolder
                val cb = argument as ValueConsumer
                // The holder's value is read when run executes, not when the dispatcher was
                // created.
                cb.consume(r.current())
            }
            3 -> {
                val p = target as PlayerInternal
                val u = argument as PlaybackInfoUpdate
                // Each update states how many operations it accounts for, and subtracting that
                // tells whether everything outstanding has arrived. For example, with 3 pending
                // and an update carrying 2, the count drops to 1 and nothing is applied yet.
                p.pendingOpCount -= u.operationCount
                val pendingOpCount = p.pendingOpCount
                // Position and play state are latched even while operations are still pending, so
                // the latest values survive until the count reaches zero.
                if (u.positionUpdated) {
                    p.pendingPosition = u.positionUs
                    p.hasPendingPosition = true
                }
                if (u.playStateUpdated) {
                    p.pendingPlayState = u.playState
                }
                if (pendingOpCount == 0) {
                    val newTimeline = u.info.timeline
                    // Moving from a non-empty timeline to an empty one invalidates the pending
                    // index and its position.
                    if (!p.playbackInfo.timeline.isEmpty() && newTimeline.isEmpty()) {
                        p.pendingIndex = -1
                        p.pendingIndexPositionUs = 0L
                    }
                    if (!newTimeline.isEmpty()) {
                        val timelines = (newTimeline as PlaylistTimeline).timelines
                        val timelinesList = listOf(*timelines)
                        // Child timelines map by index onto mediaPeriodHolders, so a size mismatch
                        // fails the check before any holder is changed.
                        Assertions.check(timelinesList.size == p.mediaPeriodHolders.size)
                        for (i in timelinesList.indices) {
                            val holder = p.mediaPeriodHolders[i] as MediaPeriodHolder
                            holder.timeline = timelinesList[i]
                        }
                    }
                    var positionDiscontinuity = true
                    val positionDiscontinuityReason = -1
                    var discontinuityPositionUs = -9223372036854775807L
                    if (p.hasPendingPosition) {
                        // A pending position that lands on the same period at the same start
                        // position is not reported as a discontinuity.
                        if (u.info.periodId == p.playbackInfo.periodId &&
                            u.info.startPositionUs == p.playbackInfo.positionUs
                        ) {
                            positionDiscontinuity = false
                        }
                        if (positionDiscontinuity) {
                            // For example, a start of 2,000,000 µs in a period offset 500,000 µs
                            // into its window gives 2,500,000 µs. Ad periods and empty timelines
                            // keep the start position as it is.
                            discontinuityPositionUs = if (!newTimeline.isEmpty() && !u.info.periodId.isAd()) {
                                // Period start is relative to its window, so add the period's offset
                                val period = p.period
                                newTimeline.getPeriodByUid(u.info.periodId.uid, period)
                                u.info.startPositionUs + period.positionInWindowUs
                            } else {
                                u.info.startPositionUs
                            }
                        }
                    } else {
                        // With no pending position there is no discontinuity, and the position
                        // stays at the unset sentinel.
                        discontinuityPositionUs = -9223372036854775807L
                        positionDiscontinuity = false
                    }
                    // The flag is cleared before the update is applied, so the next batch of
                    // operations starts without a latched position.
                    p.hasPendingPosition = false
                    p.updatePlaybackInfo(
                        u.info,
                        1,
                        p.pendingPlayState,
                        positionDiscontinuity,
                        p.pendingPosition,
                        discontinuityPositionUs,
                        positionDiscontinuityReason
                    )
                }
            }
            4 -> {
                val h = target as PlayerMessageHandler
                val m = argument as PlayerMessage
                try {
                    if (synchronized(m) { m.isCanceled }) return
                    try {
                        // Delivery goes by message type, and the finally marks the message
                        // processed even when the handler throws.
                        m.targetAnyMessageHandler.deliver(m.type, m.payload)
                    } finally {
                        m.markAsProcessed(true)
                    }
                } catch (thr: PlaybackException) {
                    // A PlaybackException is logged, then rethrown wrapped in a RuntimeException
                    // so it escapes run on the calling thread.
                    Logger.d("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", thr)
                    throw RuntimeException(thr)
                }
            }
            5 -> {
                val l = target as EventForwarder
                val pt = argument as String
                val h2 = l.holder as ListenerHolder
                val arr = h2.playerInternal.analyticsCollector as AnalyticsCollector
                // Kinds 5, 11 and 13 share one pattern: an event is created with
                // recordReadException, then sent with a fixed code and a runnable that carries the
                // argument.
                val ev = arr.recordReadException()
                arr.sendEvent(
                    ev,
                    1012,
                    StringEventRunnable(ev, pt, 0)
                )
            }
            6 -> {
                val dm = target as DrmSessionAcquirer
                val fmt = argument as Format
                val mgr = dm.priority as DrmSessionManager
                // A session is acquired only while the manager has active users and
                // mGameEngineWrapper is false; otherwise the format is ignored and nothing is
                // registered.
                if (mgr.activeCount != 0 && !dm.mGameEngineWrapper) {
                    val looper = mgr.playbackLooper!!
                    dm.manager = mgr.startObject(
                        looper,
                        dm.subscription,
                        fmt,
                        false
                    )
                    // The acquirer is registered only after its session has been stored in
                    // manager.
                    mgr.childSeekMapListeners.add(dm)
                }
            }
            7 -> {
                val sr = target as UriSource
                val u2 = argument as Uri
                // The in-progress flag is cleared before the load starts with the given Uri.
                sr.isInProgress = false
                sr.startProgressiveLoad(u2)
            }
            8 -> {
                val pm = target as ProgressiveMediaPeriod
                val t = argument as SeekMap
                // The incoming seek map is kept only when lastPeriodUid is null; otherwise an
                // unseekable map with an unset duration replaces it.
                pm.cachedShapeState = if (pm.lastPeriodUid == null) {
                    t
                } else {
                    SeekMap.Unseekable(/* durationUs= */ -9223372036854775807L)
                }
                // If the incoming map has no known duration but operationType already holds one,
                // the chosen map is wrapped in a ClippedSeekMap together with this period.
                if (t.durationUs == -9223372036854775807L &&
                    pm.operationType != -9223372036854775807L
                ) {
                    pm.cachedShapeState = ClippedSeekMap(pm, pm.cachedShapeState)
                }
                // operationType takes the resulting duration, so a later seek map with an unset
                // duration can still be wrapped.
                pm.operationType = pm.cachedShapeState.durationUs
                // isPlaying is true only when preloading is disabled and the duration is unknown,
                // and it selects a retryCount of 7 instead of 1.
                pm.isPlaying =
                    !pm.isPreloadingEnabled && t.durationUs == -9223372036854775807L
                pm.retryCount = if (pm.isPlaying) 7 else 1
                pm.telemetrySink.onSuccess(
                    /* durationUs= */ pm.operationType,
                    t.isSeekable,
                    pm.isPlaying
                )
                // finishPrepare runs only on the first call; later seek maps just update state and
                // report through telemetrySink.
                if (!pm.isPrepared) {
                    pm.finishPrepare()
                }
            }
            10 -> {
                target as Assertions
                throw NullPointerException()
            }
            11 -> {
                val h3 = target as ErrorReporter
                val ex = argument as Exception
                val arr3 = (h3.holder as ListenerHolder).playerInternal.analyticsCollector as AnalyticsCollector
                val ev = arr3.recordReadException()
                arr3.sendEvent(
                    ev,
                    1030,
                    ExceptionEventRunnable(ev, ex, 1)
                )
            }
            12 -> {
                val h4 = target as ErrorReporter
                val md = argument as PlayerMetadata
                val pi = (h4.holder as ListenerHolder).playerInternal
                // The metadata is stored on the player before listeners are notified, so a
                // listener that reads it sees the new value.
                pi.playerMetadata = md
                val ev2 = ListenerEvent(9, md)
                pi.listeners.sendEvent(25, ev2)
            }
            13 -> {
                val h6 = target as ErrorReporter
                val dec = argument as String
                val arr6 = (h6.holder as ListenerHolder).playerInternal.analyticsCollector as AnalyticsCollector
                val evt = arr6.recordReadException()
                arr6.sendEvent(
                    evt,
                    1019,
                    StringEventRunnable(
                        evt,
                        dec,
                        1
                    )
                )
            }
            14 -> {
                val go = target as VideoSurfaceHolder
                val st = argument as SurfaceTexture
                // The old texture and surface are captured first and released only after every
                // listener has moved to the new surface.
                val fc5 = go.texture
                val fc6 = go.surface
                val surf = Surface(st)
                go.texture = st
                go.surface = surf
                @Suppress("UNCHECKED_CAST")
                for (h7 in go.callbacks as CopyOnWriteArrayList<ListenerHolder>) {
                    h7.playerInternal.setVideoSurface(surf)
                }
                fc5?.release()
                fc6?.release()
            }
            15 -> {
                val u2 = target as String
                val file2 = argument as File
                val ext = ImageCache.resizeExtensions
                try {
                    val rawBytes = ImageCache.fetchImageBytes(u2)
                    // A null result or a body of 512 bytes or fewer is skipped, and no cache file
                    // is written for it.
                    if (rawBytes != null && rawBytes.size > 512) {
                        val compressed = ImageCache.compressImage(ImageCache.extensionOf(u2), rawBytes)
                        // The data is written to a sibling .tmp file and then renamed, so the
                        // target path is replaced only by complete content. If the rename fails,
                        // the temp file is deleted and the target stays as it was.
                        val tmp = File(file2.parentFile, file2.name + ".tmp")
                        tmp.writeBytes(compressed)
                        if (tmp.renameTo(file2)) {
                            // The timestamp is set after the rename so the file's age reflects
                            // when it was cached.
                            file2.setLastModified(System.currentTimeMillis())
                        } else {
                            tmp.delete()
                        }
                    }
                } catch (_: Throwable) {
                    // 后台静默失败
                }
            }
            16 -> {
                val act = target as MainActivity
                val src = argument as Uri
                try {
                    val intent = Intent(Intent.ACTION_VIEW, src)
                    // The chooser lets the user pick a handler. If starting it throws, for example
                    // because no app can handle the Uri, a short toast is shown instead of
                    // crashing.
                    act.startActivity(Intent.createChooser(intent, "选择打开方式"))
                } catch (_: Exception) {
                    Toast.makeText(act, "没有可用的打开方式", Toast.LENGTH_SHORT).show()
                }
            }
            17 -> {
                target as PackageReplacedReceiver
                val ctx = argument as Context
                // The main activity is relaunched with the ltv_from_update extra set to true.
                val intent = Intent(ctx, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("ltv_from_update", true)
                // runCatching turns any failure from startActivity into ok=false instead of an
                // exception escaping the receiver.
                val ok = runCatching { ctx.startActivity(intent) }.isSuccess
                Log.d("LTVUPD", "relaunch ok=$ok")
                if (!ok) {
                    // Relaunch failed: post a notification that reopens the app instead
                    try {
                        val manager = ctx.getSystemService("notification") as NotificationManager
                        val sdkInt = Build.VERSION.SDK_INT
                        // Notification channels exist only from API 26, and on those versions the
                        // channel must be registered before notify is called.
                        if (sdkInt >= Build.VERSION_CODES.O) {
                            NotificationHelper.prepare()
                            manager.createNotificationChannel(NotificationHelper.updateChannel())
                        }
                        // The reopen intent carries the same flags and extra as the direct
                        // relaunch, so tapping the notification starts the activity the same way.
                        val reopen = Intent(ctx, MainActivity::class.java)
                        reopen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        reopen.putExtra("ltv_from_update", true)
                        val activity = PendingIntent.getActivity(ctx, 0, reopen, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                        val builder: Notification.Builder
                        if (sdkInt >= Build.VERSION_CODES.O) {
                            builder = NotificationHelper.builder(ctx)
                        } else {
                            builder = Notification.Builder(ctx)
                        }
                        builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                            .setContentTitle("更新完成")
                            .setContentText("点一下回到追光影视")
                            .setAutoCancel(true).setContentIntent(activity)
                        // The fixed id 1001 means a repeated failure replaces the earlier
                        // notification rather than adding another; any throw while building or
                        // posting it is swallowed.
                        manager.notify(1001, builder.build())
                    } catch (_: Throwable) {
                    }
                }
            }
            else -> {
                val st = target as String
                val ludi = argument as String
                // The install overlay is closed before the install activity is read.
                UpdateManager.dismissProgress()
                val ref: Reference<*>? = UpdateManager.installActivity
                if (ref != null) {
                    // The dialog is shown only when the referenced activity still exists and is
                    // not finishing.
                    val activity = ref.get() as Activity?
                    if (activity != null && !activity.isFinishing) {
                        try {
                            // st becomes the title and ludi the message. The positive button
                            // passes UpdateManager and the activity to DialogClickListener2, the
                            // negative button only dismisses, and any throw while building or
                            // showing is swallowed.
                            AlertDialog.Builder(activity, R.style.Theme_LtvMovie_Dialog).setTitle(st)
                                .setMessage(ludi)
                                .setPositiveButton("打开安全设置", DialogClickListener2(UpdateManager.INSTANCE, 0, activity))
                                .setNegativeButton("稍后再说", null).show()
                        } catch (_: Throwable) {
                        }
                    }
                }
            }
        }
    }
}
