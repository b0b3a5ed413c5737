/*
 * Runs the app's start under Robolectric with native graphics, then dumps the main window as text
 * and as a PNG. The transport binder is registered first, so a later bindService for
 * TransportService is answered with it. Then the activity is set up, the service it asked for is
 * built from the recorded intent, and the main looper is drained before the window is read.
 */
package com.zenvidex.speedforamazfitmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normezo.watch.transport.TransportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: Robolectric hosts the app, and this does the host's part. It hands the
 * transport service stand-in's binder to bindService, launches MainActivity, creates the MNG
 * service that MainActivity asked to start, prints the main screen's texts and saves it as
 * target/main-screen.png.
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TransportService transport = Robolectric.buildService(TransportService.class).create().get();
        // onBind ignores its intent, so null is enough; this must come before the bind it answers.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TransportService.class), transport.onBind(null));
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records startService calls instead of running them; this takes the oldest
        // recorded intent.
        Intent servicio = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MNG.class, servicio).create().startCommand(0, 1);
        // Runs tasks still queued on the main looper, so work posted during setup lands before the
        // window is read.
        shadowOf(Looper.getMainLooper()).idle();

        View pantalla = actividad.getWindow().getDecorView();
        imprimir(pantalla);
        // Uses the decor view's laid-out size; createBitmap throws if either is 0.
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        // The path is relative to the working directory, and FileOutputStream does not create the
        // target folder.
        try (FileOutputStream salida = new FileOutputStream("target/main-screen.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Saved target/main-screen.png");
    }

    /**
     * Prints each TextView's text depth first, in child order; buttons are TextViews too, so their
     * labels print, while other leaf views print nothing.
     */
    private static void imprimir(View vista) {
        if (vista instanceof TextView) {
            System.out.println(((TextView) vista).getText());
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
