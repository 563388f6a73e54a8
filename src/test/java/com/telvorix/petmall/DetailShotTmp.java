package com.telvorix.petmall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.telvorix.petmall.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailShotTmp {
    static void shot(Activity a, String name) throws Exception {
        for (int i = 0; i < 100; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); Thread.sleep(10); }
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/tmp/detail/" + name + ".png"));
    }
    @Test
    public void shots() throws Exception {
        TestServer.start();
        android.content.Context c = RuntimeEnvironment.getApplication();
        shot(Robolectric.buildActivity(petInfoAct.class, new Intent(c, petInfoAct.class).putExtra("id", "1")).setup().get(), "petinfo");
        shot(Robolectric.buildActivity(articleAct.class, new Intent(c, articleAct.class).putExtra("id", "1")).setup().get(), "article");
        shot(Robolectric.buildActivity(LeaveMessageActivity.class, new Intent(c, LeaveMessageActivity.class).putExtra("petId", "1").putExtra("type","pet")).setup().get(), "leave");
        shot(Robolectric.buildActivity(ImagePageActivity.class, new Intent(c, ImagePageActivity.class).putExtra("image", new String[]{"a","b"}).putExtra("position", 1)).setup().get(), "image");
        shot(Robolectric.buildActivity(videoPlayerAct.class, new Intent(c, videoPlayerAct.class).putExtra("video", "http://x/v.mp4")).setup().get(), "video");
    }
}
