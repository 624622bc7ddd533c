package com.dalnenix.flashlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start command (see README), with Robolectric as the host: it launches Classe as the
 * launcher does, follows the activity it starts into Torch, lets Torch's posted work run for a
 * second, prints each activity started and writes a picture of Torch's screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity classe = Robolectric.buildActivity(Classe.class, launch).setup().get();
        System.out.println("started: " + Classe.class.getName());
        Intent toTorch = shadowOf(classe).getNextStartedActivity();
        System.out.println("started: " + toTorch.getComponent().getClassName());
        Activity torch = Robolectric.buildActivity(Torch.class, toTorch).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (Intent next; (next = shadowOf(torch).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + next.getComponent().getClassName());
        }
        View screen = torch.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/torch.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/torch.png");
    }
}
