package com.cyvera.appinfo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cyvera.appinfo.Support.Statics;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import categoryservice.CategoryServer;

/**
 * Starts the app as its host would: the category replacement on this machine, four example
 * packages, MainActivity with the storage permission granted when asked, then the Dashboard it
 * opens, whose screen is saved as target/dashboard.png. Run: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /** Starts the category replacement and points Statics.api_url..api_url4 at it. */
    static HttpServer serve() throws IOException {
        HttpServer server = CategoryServer.start(0, "stubs/categoryservice/categories.txt");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data?key=";
        Statics.api_url = url + 0;
        Statics.api_url1 = url + 1;
        Statics.api_url2 = url + 2;
        Statics.api_url3 = url + 3;
        Statics.api_url4 = url + 4;
        return server;
    }

    /** Installs a package whose APK is a file of the given size, and returns that file. */
    static File install(String pkg, CharSequence label, boolean system, int bytes) throws IOException {
        File apk = File.createTempFile(pkg, ".apk");
        Files.write(apk.toPath(), new byte[bytes]);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1." + bytes;
        info.versionCode = bytes;
        info.firstInstallTime = 1700000000000L;
        info.lastUpdateTime = 1710000000000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return apk;
    }

    /** Two games, an app and a system app. */
    static void install_examples() throws IOException {
        install("com.example.puzzle", "Puzzle", false, 3000);
        install("com.example.chess", "Chess", false, 100);
        install("com.example.notes", "Notes", false, 200);
        install("com.example.clock", "Clock", true, 5000);
    }

    /**
     * Starts MainActivity, answers its permission request with the given grant, lets the loading
     * run to its end and returns the intent of the activity it started, or null.
     */
    static Intent start_main(boolean grant) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).getNextStartedActivity(); // the permission dialog
        if (grant) {
            shadowOf(app).grantPermissions(asked);
        }
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    static Dashboard dashboard(Intent started) {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    @Test
    public void start() throws Exception {
        HttpServer server = serve();
        install_examples();
        Dashboard dashboard = dashboard(start_main(true));
        server.stop(0);
        View screen = dashboard.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/dashboard.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Dashboard screen saved as " + file.getAbsolutePath());
    }
}
