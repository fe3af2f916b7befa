package com.belnerel.movie;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.auth.DnsResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: excluded from the test run and started by name
 * (mvn test -Dtest=StartApp [-Dmedia=PATH_OR_URL]). Opens the launcher activity from the
 * manifest's launch intent in Robolectric and prints what the screen holds; given a media
 * path or URL, opens PlayerActivity on it and prints the player's states as they come.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // The update base URL points at this machine (-Dbase_url=...), never at the address the code names.
        RuntimeEnvironment.getApplication().getSharedPreferences("ltv_update", 0).edit()
                .putString("base_url", System.getProperty("base_url", "http://127.0.0.1:8080")).commit();
        // So do DoH and HTTPDNS, never the servers the code names.
        Arrays.fill(DnsResolver.dohUrls, "http://127.0.0.1/dns-query");
        Arrays.fill(DnsResolver.hdnsIps, "127.0.0.1");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (launch == null) throw new IllegalStateException("no launcher activity in the manifest");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + launch.getComponent().getClassName() + " ==");
        print(main.getWindow().getDecorView(), "");
        String media = System.getProperty("media", "");
        if (media.isEmpty()) return;
        ShadowLog.stream = System.out;
        Uri uri = new File(media).exists() ? Uri.fromFile(new File(media)) : Uri.parse(media);
        Intent play = new Intent(main, PlayerActivity.class)
                .putExtra("url", uri.toString()).putExtra("title", uri.getLastPathSegment());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        System.out.println("== PlayerActivity " + uri + " ==");
        // The host hands the TextureView its surface, as the platform's compositor would.
        player.texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        int last = -1;
        for (int i = 0; i < 300 && !player.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            int state = player.core instanceof MpvCore ? ((MpvCore) player.core).getLastState() : -1;
            if (state != last) {
                System.out.println("state " + state + " playing=" + player.core.isPlaying()
                        + " position=" + player.core.getPosition() + " duration=" + player.core.getDuration());
                last = state;
            }
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
        }
        Log.i("StartApp", "finishing=" + player.isFinishing());
    }

    private static void print(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String url = v instanceof WebView ? " url=" + shadowOf((WebView) v).getLastLoadedUrl() : "";
        if (v.getVisibility() == View.VISIBLE) System.out.println(indent + v.getClass().getSimpleName() + text + url);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
