package com.galriro.ufrandroidtool;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.galriro.uFCoder;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/** Drives MainActivity as a user does: tabs, typing, clicks, the shared log. */
class App {
    final MainActivity activity;

    private App() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** A fresh simulated reader (its state is static and outlives a test), then the app. */
    static App launch() {
        try {
            Field field = uFCoder.class.getDeclaredField("device");
            field.setAccessible(true);
            Constructor<?> constructor = field.getType().getDeclaredConstructor();
            constructor.setAccessible(true);
            field.set(null, constructor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return new App();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void selectTab(TabLayout tabs, String title) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                idle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Opens a CONFIGURATION page by its tab title. */
    App page(String title) {
        selectTab(view(R.id.tabLayout), "CONFIGURATION");
        selectTab(view(R.id.tabConfigurationLayout), title);
        return this;
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        T v = (T) activity.findViewById(id);
        if (v == null) throw new AssertionError("view not shown: " + activity.getResources().getResourceEntryName(id));
        return v;
    }

    App click(int id) {
        view(id).performClick();
        idle();
        return this;
    }

    App type(int id, String text) {
        ((EditText) view(id)).setText(text);
        return this;
    }

    String text(int id) {
        return ((EditText) view(id)).getText().toString();
    }

    /** Picks a spinner row, after a touch when touch says so (listeners that wait for one). */
    App pick(int id, int position, boolean touch) {
        Spinner spinner = view(id);
        if (touch) {
            long now = SystemClock.uptimeMillis();
            spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        spinner.setSelection(position);
        idle();
        return this;
    }

    String log() {
        return activity.txtMainLog.getText().toString();
    }

    /** The log's last line. */
    String lastLog() {
        String log = log();
        return log.substring(log.lastIndexOf('\n') + 1);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the reader from the DEVICE tab with the default reader type. */
    App openReader() {
        selectTab(view(R.id.tabLayout), "DEVICE");
        return click(R.id.btnReaderOpen);
    }
}
