package com.telvorix.petmall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import com.telvorix.common.util.BaseUtil;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.activity.releasePetAct;
import com.telvorix.petmall.activity.userActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReleaseShotTmp {
    static void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        FileOutputStream o = new FileOutputStream("/tmp/" + name + ".png");
        b.compress(Bitmap.CompressFormat.PNG, 100, o); o.close();
    }
    @Test
    public void shots() throws Exception {
        TestServer.start();
        BaseUtil.Init(HttpUtil.doPostObj("getConfig").getJSONObject("data"));
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("token", "seller-token").commit();
        releasePetAct act = Robolectric.buildActivity(releasePetAct.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "Dogs", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ListView form = act.findViewById(R.id.listview);
        TestServer.idleUntil(() -> form.getChildCount() == 9);
        releasePetAct.putData("picture", "http://x/a.png");
        releasePetAct.removeValueByIndex("video", 5);
        TestServer.idleUntil(() -> form.getChildCount() == 9);
        Thread.sleep(500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.widget.ScrollView) form.getParent().getParent()).scrollTo(0, 10000);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        shot(act.getWindow().getDecorView(), "release_form");
        userActivity u = Robolectric.buildActivity(userActivity.class).setup().get();
        ListView pets = u.findViewById(R.id.petList);
        TestServer.idleUntil(() -> pets.getAdapter().getCount() > 0);
        Thread.sleep(500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        shot(u.getWindow().getDecorView(), "user_pets");
        pets.getAdapter().getView(0, null, pets).findViewById(R.id.del).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tips");
    }
}
