/*
 * Runs the app once from the splash screen to the main screen against the server seeded from its
 * default data, printing what each screen shows and saving a 1080x1920 PNG of each to
 * target/screens. The splash is run until it finishes, and its next intent builds mainAct. The tab
 * labels are read through ShadowTabHost, and the drawer is opened before main is drawn. The
 * current tab's content intent is then used to build that activity by hand, which runs for 3
 * seconds before it is printed and drawn.
 */
package com.telvorix.petmall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvorix.petmall.activity.mainAct;
import com.telvorix.petmall.activity.welComeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn -q -Prun test): runs the app against the server stand-in, from the splash to the
 * main screen, prints what it shows and writes PNGs to target/screens/. Robolectric fakes
 * TabActivity and never launches a tab's activity, so this does the host's part for the selected
 * tab (homeAct) too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        // null seeds the server from its base data alone. If another test in the same JVM started
        // the server first, this call does nothing and that test's data stays.
        TestServer.start(null);
        welComeAct splash = Robolectric.buildActivity(welComeAct.class).setup().get();
        TestServer.idleUntil(splash::isFinishing);
        // mainAct is built from the intent the splash started, so any extras it carries reach
        // main.
        Intent next = shadowOf(splash).getNextStartedActivity();
        mainAct main = Robolectric.buildActivity(mainAct.class, next).setup().get();
        TabHost tabHost = main.getTabHost();
        ShadowTabHost shadowTabHost = Shadow.extract(tabHost);
        for (String tag : new String[]{"Home", "Release", "UserCenter"}) {
            // Robolectric keeps each tab's indicator view on its shadow spec, and that is where
            // the label is read from.
            View indicator = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowTabHost.getSpecByTag(tag))).getIndicatorAsView();
            System.out.println("tab " + tag + ": " + ((TextView) indicator.findViewById(R.id.text_name)).getText());
        }
        // the drawer opened at once (its animation runs on drawn frames), for the picture
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        show("main", main);
        // The selected tab's content intent names its activity class, which is loaded by name and
        // built with that intent.
        Intent tab = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowTabHost.getCurrentTabSpec())).getContentAsIntent();
        Activity home = Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
        // idleUntil serves as a 3-second wait here. It keeps advancing the looper in 10 ms steps,
        // so the home screen's network answers arrive, and it stays below idleUntil's 15-second
        // limit.
        long end = System.currentTimeMillis() + 3000;
        TestServer.idleUntil(() -> System.currentTimeMillis() > end);
        show("home", home);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        print(root);
        // An exact 1080x1920 measure and layout fixes the picture's size whatever display
        // Robolectric reports.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children, so only texts a
        // user could see are printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
