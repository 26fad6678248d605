/*
 * Runs one screen of the app for inspection rather than asserting anything. It starts the stub
 * server, routes http and https through it with proxy properties and launches a screen through
 * Host. It then prints the foreground screen's texts and saves a drawing of that screen as a PNG.
 */
package com.quasanix.screenlock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start under Robolectric, its host here: `mvn -q test -Dtest=Start`. Starts the server stand-in, points
 * the app at it through the proxy settings, launches the LAUNCHER activity (or -Dactivity=full.ClassName, with
 * -Dextra.NAME=text and -Dintextra.NAME=number), lets it run, prints the foreground screen's texts and saves
 * target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        server.StubServer stub = new server.StubServer();
        System.setProperty("http.proxyPort", String.valueOf(stub.start(0)));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(stub.connectPort()));
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setComponent(new ComponentName(app, name));
        // Each extra.NAME property becomes a string extra named NAME (the prefix is 6 characters),
        // and each intextra.NAME becomes an int extra (9 characters); a value that isn't a number
        // throws NumberFormatException.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("extra.")) intent.putExtra(key.substring(6), System.getProperty(key));
            if (key.startsWith("intextra.")) intent.putExtra(key.substring(9), Integer.parseInt(System.getProperty(key)));
        }
        Host host = new Host();
        host.launch(intent);
        // The millis property sets how much app time to run, 5000 by default.
        Activity activity = host.run(Long.getLong("millis", 5000));
        View root = activity.getWindow().getDecorView();
        System.out.println("Foreground: " + activity.getClass().getName());
        System.out.print(Host.texts(root));
        // createBitmap rejects zero sizes, so a view that hasn't been laid out still gets a 1x1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named by the screen's simple class name, so a later run of the same screen
        // overwrites it.
        File png = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
        stub.stop();
    }
}
