/* Updates (check, silent check/prewarm, prompt, download, install, relaunch) and their rules,
 * against a MockWebServer on 127.0.0.1 set as the update base URL. */
package app.auth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.webkit.WebView;

import com.belnerel.movie.InstallResultReceiver;
import com.belnerel.movie.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * The 200,000 bytes follow a fixed pattern. SHA is their lowercase hex SHA-256, computed once
     * for the class and put in the served manifest as the expected checksum.
     */
    static final byte[] APK = new byte[200_000];
    static final String SHA;
    static {
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) (i * 31 + 7);
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(APK)) sb.append(String.format("%02x", b));
            SHA = sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    final MockWebServer server = new MockWebServer();
    /**
     * These fields are volatile because the dispatcher reads them on the server's own threads
     * while the test thread changes them.
     */
    volatile int remoteCode = 2;
    volatile boolean manifestMissing, slowApk;
    Context ctx;
    Activity activity;
    SharedPreferences prefs;
    String apkUrl;

    @Before
    public void setUp() throws Exception {
        // /update.json returns a manifest built from remoteCode and apkUrl unless manifestMissing
        // is set, in which case the request falls through to the 404. /app.apk returns the APK
        // bytes. With slowApk it sends 8192 bytes per 100 ms, about 2.5 s for the whole file, so a
        // test can act mid-transfer.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String path = r.getPath();
                if (path.startsWith("/update.json") && !manifestMissing) {
                    return new MockResponse().setBody("{\"versionCode\":" + remoteCode + ",\"versionName\":\"2.0\",\"url\":\""
                            + apkUrl + "\",\"sha256\":\"" + SHA + "\",\"note\":\"修复若干问题\"}");
                }
                if (path.startsWith("/app.apk")) {
                    MockResponse resp = new MockResponse().setBody(new Buffer().write(APK));
                    return slowApk ? resp.throttleBody(8192, 100, TimeUnit.MILLISECONDS) : resp;
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        apkUrl = "http://127.0.0.1:" + server.getPort() + "/app.apk";
        ctx = RuntimeEnvironment.getApplication();
        prefs = ctx.getSharedPreferences("ltv_update", Context.MODE_PRIVATE);
        // commit() writes synchronously, so UpdateManager reads this server as its base URL from
        // the first check on.
        prefs.edit().putString("base_url", "http://127.0.0.1:" + server.getPort()).commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // UpdateManager keeps its state in static fields, which would otherwise carry a shown
        // prompt, a running download or a recent check into the next test.
        UpdateManager.latestUpdate = null;
        UpdateManager.lastCheckTime = 0L;
        UpdateManager.checking = false;
        UpdateManager.promptShown = false;
        UpdateManager.progressShowing = false;
        UpdateManager.progressDialog = null;
        UpdateManager.downloading.set(false);
        // Installs are allowed by default. Turning off checkActivities lets startActivity succeed
        // even with no matching activity, so started intents can be read back from the shadow.
        shadowOf(ctx.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // FileProvider caches its roots, and each Robolectric test has its own files directory
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        // Waits for any download still running before the server it reads from is shut down.
        await(() -> !UpdateManager.downloading.get());
        server.shutdown();
    }

    /**
     * Each round runs up to 50 ms of main-looper work and sleeps 30 ms of real time, so background
     * threads can post their results to the main thread. After 600 rounds, about 18 s, the final
     * assertTrue fails the test if the condition still does not hold.
     */
    static void await(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        assertTrue(cond.getAsBoolean());
    }

    static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        // Returns "" when no toast has been shown, so callers can use startsWith without a null
        // check.
        return t == null ? "" : t.toString();
    }

    File apkFile(String name) {
        return new File(new File(ctx.getExternalFilesDir(null), "update"), "ltv-" + name + ".apk");
    }

    /**
     * Idling first runs any pending dismiss or cancel handlers from an earlier prompt, so
     * promptShown is false again. A manual check (silent = false) then shows the prompt, which is
     * returned.
     */
    AlertDialog checkByHand() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UpdateManager.promptShown);
        UpdateManager.checkUpdate(activity, false);
        await(() -> UpdateManager.promptShown);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void forgetLastCheck() {
        // Clears both the in-memory result and the saved timestamp so the next check goes back to
        // the server instead of reusing the last answer.
        UpdateManager.latestUpdate = null;
        prefs.edit().remove("last_ts").commit();
    }

    /** Checking progress, then the prompt for a newer version, "latest" for the same, failure for none. */
    @Test
    public void manualCheckPromptsReportsLatestOrFailure() throws Exception {
        UpdateManager.checkUpdate(activity, false);
        // The manual check first shows a ProgressDialog. When the answer arrives, that dialog
        // closes and the prompt for version 2.0, with the manifest's title and note, takes its
        // place.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking instanceof ProgressDialog && checking.isShowing());
        await(() -> UpdateManager.promptShown);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(checking.isShowing());
        assertTrue(prompt.isShowing());
        assertEquals("发现新版本 2.0", shadowOf(prompt).getTitle().toString());
        assertEquals("修复若干问题", shadowOf(prompt).getMessage().toString());
        assertEquals(apkUrl, UpdateManager.latestUpdate.url);

        prompt.dismiss();
        forgetLastCheck();
        // With the remote code lowered to 1, the test expects the up-to-date toast and no prompt.
        // With the manifest missing, the 404 leads to the failure toast and latestUpdate stays
        // null.
        remoteCode = 1;
        UpdateManager.checkUpdate(activity, false);
        await(() -> toast().startsWith("已是最新版本"));
        assertFalse(UpdateManager.promptShown);

        forgetLastCheck();
        manifestMissing = true;
        UpdateManager.checkUpdate(activity, false);
        await(() -> toast().startsWith("检查更新失败"));
        assertNull(UpdateManager.latestUpdate);
    }

    /** Prewarm fills the cache and the saved copy; a silent check while held downloads in the background. */
    @Test
    public void prewarmAndSilentCheck() throws Exception {
        // autoCheck sets checking before returning, while the request itself runs in the
        // background. The result is also saved to prefs ("last_code"), from which loadLastUpdate
        // can restore it.
        UpdateManager.autoCheck(activity);
        assertTrue(UpdateManager.checking);
        await(() -> !UpdateManager.checking);
        assertEquals(2, UpdateManager.latestUpdate.code);
        assertEquals(2, prefs.getInt("last_code", 0));
        UpdateManager.latestUpdate = null;
        UpdateManager.loadLastUpdate(ctx);
        assertEquals(apkUrl, UpdateManager.latestUpdate.url);

        // While a hold is set, a silent check downloads the APK in the background and shows no
        // prompt, dialog or toast. Once the hold key is removed, the same silent check shows the
        // prompt.
        UpdateManager.holdUntilTomorrow(ctx);
        UpdateManager.checkUpdate(activity, true);
        File apk = apkFile("2.0");
        await(apk::exists);
        assertEquals(SHA, UpdateManager.sha256Of(apk));
        assertFalse(UpdateManager.promptShown);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        prefs.edit().remove("auto_prompt_hold_until").commit();
        UpdateManager.checkUpdate(activity, true);
        await(() -> UpdateManager.promptShown);

        // the saved copy is kept for 10 minutes only
        prefs.edit().putLong("last_ts", System.currentTimeMillis() - 600_001L).commit();
        UpdateManager.latestUpdate = null;
        UpdateManager.loadLastUpdate(ctx);
        assertNull(UpdateManager.latestUpdate);
    }

    /** 7-day hold, browser download, cancel, in-app download. */
    @Test
    public void promptButtons() throws Exception {
        AlertDialog prompt = checkByHand();
        // The negative button sets a hold of about 7 days. The next checkByHand still shows the
        // prompt, which shows that a manual check ignores the hold.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UpdateManager.promptShown);
        assertTrue(UpdateManager.holdRemainingMs(ctx) > TimeUnit.DAYS.toMillis(6));

        prompt = checkByHand();
        // The neutral button hands the APK URL to a browser as ACTION_VIEW, shows a toast and sets
        // a hold of at most one day.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(apkUrl, browser.getDataString());
        assertTrue(toast().startsWith("已交给浏览器下载"));
        long hold = UpdateManager.holdRemainingMs(ctx);
        assertTrue(hold > 0 && hold <= TimeUnit.DAYS.toMillis(1));

        // The hold is cleared so the next assertion can show that cancel alone sets a new one.
        prefs.edit().remove("auto_prompt_hold_until").commit();
        prompt = checkByHand();
        prompt.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UpdateManager.holdRemainingMs(ctx) > 0);

        prompt = checkByHand();
        // The positive button starts the in-app download with a ProgressDialog, and the file it
        // writes must match SHA.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UpdateManager.downloading.get());
        Dialog pd = ShadowDialog.getLatestDialog();
        assertTrue(pd instanceof ProgressDialog);
        await(() -> !UpdateManager.downloading.get());
        assertEquals(SHA, UpdateManager.sha256Of(apkFile("2.0")));
    }

    /** Percent progress, SHA-256 verified, installed through the FileProvider; a verified file installs at once. */
    @Test
    public void inAppDownloadInstalls() throws Exception {
        // The expected hash is given in upper case, so the checksum comparison must ignore case.
        // After the download the dialog reads 100 and closes, and the APK opens through a
        // FileProvider content URI as ACTION_VIEW with the package-archive MIME type.
        UpdateInfo2 info = new UpdateInfo2(2, "2.0", apkUrl, SHA.toUpperCase(), "");
        UpdateManager.startDownload(activity, info);
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        await(() -> !UpdateManager.downloading.get());
        assertEquals(100, pd.getProgress());
        assertFalse(pd.isShowing());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals("com.belnerel.movie.fileprovider", view.getData().getAuthority());
        assertTrue(UpdateManager.progressShowing);
        await(() -> !UpdateManager.progressShowing); // the install check closes the overlay

        int requests = server.getRequestCount();
        // The verified file is already on disk, so a second startDownload opens the installer at
        // once without another request to the server.
        UpdateManager.startDownload(activity, info);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(requests, server.getRequestCount());
    }

    void sendStatus(PendingIntent result, int status, Intent extras) throws Exception {
        // EXTRA_STATUS is added the way the package installer delivers it. Idling then lets
        // InstallResultReceiver handle the broadcast on the main looper.
        result.send(ctx, 0, extras.putExtra(PackageInstaller.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unknown sources, session install and each InstallResultReceiver status. */
    @Test
    public void installPathsAndResults() throws Exception {
        File apk = apkFile("x");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(APK);
        }
        // When the app may not request package installs, installApk opens the unknown-app-sources
        // settings screen and shows a toast.
        shadowOf(ctx.getPackageManager()).setCanRequestPackageInstalls(false);
        UpdateManager.installApk(activity, apk);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(toast().contains("安装未知应用"));

        shadowOf(ctx.getPackageManager()).setCanRequestPackageInstalls(true);
        // With checkActivities on and no activity taking ACTION_VIEW, installApk falls back to a
        // PackageInstaller session, and exactly one session is created. FLAG_NO_CREATE returns a
        // PendingIntent only if installApk has already made one with the same request code (the
        // session id), receiver and action, so a non-null result proves that result intent exists.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no activity takes ACTION_VIEW
        UpdateManager.installApk(activity, apk);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        List<PackageInstaller.SessionInfo> sessions = ctx.getPackageManager().getPackageInstaller().getAllSessions();
        assertEquals(1, sessions.size());
        PendingIntent result = PendingIntent.getBroadcast(ctx, sessions.get(0).getSessionId(),
                new Intent(ctx, InstallResultReceiver.class).setAction("com.belnerel.movie.INSTALL_RESULT"),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(result);
        assertTrue(UpdateManager.progressShowing);
        // Robolectric's commit reports a pending action without a confirmation screen
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法打开安装界面，请重试", toast());
        assertFalse(UpdateManager.progressShowing);

        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // On PENDING_USER_ACTION, the receiver starts the confirmation intent it was given from
        // the application context.
        sendStatus(result, PackageInstaller.STATUS_PENDING_USER_ACTION, new Intent().putExtra(Intent.EXTRA_INTENT, confirm));
        assertEquals(confirm.getAction(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // Shows the overlay again so the SUCCESS status has one to close.
        UpdateManager.showProgress(activity, "正在安装…");

        sendStatus(result, PackageInstaller.STATUS_SUCCESS, new Intent());
        assertEquals("更新完成", toast());
        assertFalse(UpdateManager.progressShowing);

        // On STATUS_FAILURE_BLOCKED, the receiver shows a dialog whose positive button opens the
        // security settings.
        sendStatus(result, PackageInstaller.STATUS_FAILURE_BLOCKED, new Intent());
        AlertDialog blocked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("系统拦下了这次安装", shadowOf(blocked).getTitle().toString());
        blocked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.SECURITY_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // For STATUS_FAILURE, the toast shows the status number, which is 1, followed by the
        // installer's message.
        sendStatus(result, PackageInstaller.STATUS_FAILURE, new Intent().putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "坏包"));
        assertEquals("安装未完成（1）：坏包", toast());
    }

    /** After MY_PACKAGE_REPLACED the app reopens with ltv_from_update, else a notification does. */
    @Test
    public void relaunchAfterUpdate() throws Exception {
        Intent replaced = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(ctx.getPackageName());
        ctx.sendBroadcast(replaced);
        // The relaunch runs after a delay, so 700 ms of main-looper time is run before looking for
        // the started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("ltv_from_update", false));

        // With MainActivity removed and activity checks on, the relaunch cannot start the activity
        // directly. A notification with id 1001 is posted instead, and its content intent reopens
        // MainActivity with the same extra.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(ctx.getPackageManager()).removeActivity(new ComponentName(ctx, MainActivity.class));
        ctx.sendBroadcast(replaced);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Notification n = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(1001);
        assertNotNull(n);
        Intent reopen = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue(reopen.getBooleanExtra("ltv_from_update", false));
    }

    /** A wrong SHA-256 removes the file and reports the reason, in-app and silent. */
    @Test
    public void sha256MismatchRemovesFile() throws Exception {
        // The expected hash has its first two hex digits changed to "00". The in-app download then
        // reports the checksum failure, deletes the file and starts no installer.
        UpdateInfo2 bad = new UpdateInfo2(3, "3.0", apkUrl, "00" + SHA.substring(2), "");
        UpdateManager.startDownload(activity, bad);
        await(() -> !UpdateManager.downloading.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载失败：校验失败，下载不完整", toast());
        File apk = apkFile("3.0");
        assertFalse(apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // downloadSilently returns false for the same mismatch and leaves neither the APK nor its
        // ".part" file behind.
        assertFalse(UpdateManager.downloadSilently(activity, bad, apk));
        assertFalse(apk.exists());
        assertFalse(new File(apk.getPath() + ".part").exists());
    }

    /** A cloud download that fails its SHA-256 check reports the failure and starts no installer. */
    @Test
    public void cloudDownloadWithWrongSha256Fails() throws Exception {
        // Static bridge state is cleared so waiting on JsSinkRelay.instance sees only this
        // download. For this https URL the download runs through the hidden WebView. Committing
        // the page, then one begin, one chunk and finish, ends a transfer whose bytes fail the
        // SHA-256 check.
        CloudWebBridge.hiddenWebView = null;
        CloudWebBridge.readyPage = null;
        JsSinkRelay.instance = null;
        UpdateManager.startDownload(activity, new UpdateInfo2(3, "3.0", "https://cloud-host.example/v3.apk", SHA, ""));
        await(() -> JsSinkRelay.instance != null);
        WebView page = CloudWebBridge.hiddenWebView;
        shadowOf(page).getWebViewClient().onPageCommitVisible(page, "https://cloud-host.example/");
        JsSinkRelay.INSTANCE.begin(1);
        JsSinkRelay.INSTANCE.chunk(0, "aGVsbG8=");
        JsSinkRelay.INSTANCE.finish("");
        await(() -> !UpdateManager.downloading.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载失败：校验失败，下载不完整", toast());
        assertFalse(apkFile("3.0").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Holds end at their time and when the app's version code changes. */
    @Test
    public void holdExpiryAndVersionChange() throws Exception {
        long now = System.currentTimeMillis();
        // A hold whose time has passed reports 0 remaining.
        UpdateManager.saveHold(ctx, now - 1000L, "past");
        assertEquals(0L, UpdateManager.holdRemainingMs(ctx));
        UpdateManager.holdUntilTomorrow(ctx);
        long left = UpdateManager.holdRemainingMs(ctx);
        assertTrue(left > 0 && left <= TimeUnit.DAYS.toMillis(1));

        // Changing the installed package's version code to 2 ends the hold right away:
        // holdRemainingMs returns 0 and the saved hold key is removed from prefs.
        PackageInfo pi = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
        pi.versionCode = 2;
        pi.setLongVersionCode(2L);
        assertEquals(0L, UpdateManager.holdRemainingMs(ctx));
        assertFalse(prefs.contains("auto_prompt_hold_until"));
    }

    /** Cancelling the download dialog stops the transfer, removes the partial file and reports nothing. */
    @Test
    public void cancelDuringDownload() throws Exception {
        // The throttled body keeps the transfer running long enough to press cancel once progress
        // is above 0. After the cancel there must be no APK file, no toast and no install
        // activity.
        slowApk = true;
        UpdateManager.startDownload(activity, new UpdateInfo2(2, "2.0", apkUrl, SHA, ""));
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        await(() -> pd.getProgress() > 0);
        pd.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pd.isShowing());
        await(() -> !UpdateManager.downloading.get());
        assertFalse(apkFile("2.0").exists());
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
