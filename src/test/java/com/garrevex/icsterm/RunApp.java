package com.garrevex.icsterm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Not a test but the app's runner: starts the app from the manifest's launcher under Robolectric,
 * with the stand-ins of stubs/, lets the user allow the permissions, logs in and writes every screen
 * it passes to target/app-run/ (NN-Screen.txt: the visible texts; NN-Screen.png: the window).
 *
 *   mvn -q test -Dtest=RunApp -Dapp.user=1001 -Dapp.password=123456 [-Dapp.server=127.0.0.1]
 *
 * Without app.user it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    private final File out = new File("target/app-run");
    private int n = 0;

    @Test
    public void run() throws Exception {
        String user = System.getProperty("app.user");
        Assume.assumeTrue("run with -Dapp.user=<user> -Dapp.password=<password>", user != null);
        out.mkdirs();
        AppDriver d = new AppDriver();
        try {
            stubs.server.StandInServers.start(80);   // web API and mesh radio; an empty set_update_port means port 80
            d.launch();
            save(d.follow());                 // splash, asking for the permissions
            d.grantPermissions();
            d.pauseResume();
            Activity login = d.follow();
            ((EditText) login.findViewById(R.id.username)).setText(user);
            ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("app.password", ""));
            ((EditText) login.findViewById(R.id.server)).setText(System.getProperty("app.server", "127.0.0.1"));
            save(login);
            login.findViewById(R.id.login).performClick();
            d.idle();
            save(d.follow());                 // the main screen, or the login screen with its error
        } finally {
            d.quit();
            d.close();
        }
        System.out.println("screens written to " + out.getAbsolutePath());
    }

    private void save(Activity a) throws Exception {
        String name = String.format("%02d-%s", ++n, a.getClass().getSimpleName());
        StringBuilder sb = new StringBuilder();
        for (String s : AppDriver.visibleTexts(a)) sb.append(s).append('\n');
        CharSequence toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null) sb.append("[toast] ").append(toast).append('\n');
        Files.write(new File(out, name + ".txt").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(new File(out, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.print(name + ":\n" + sb);
    }
}
