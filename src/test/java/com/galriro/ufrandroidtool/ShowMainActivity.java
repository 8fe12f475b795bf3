/*
 * Builds and sets up MainActivity under Robolectric and lets the main looper run. It then writes a
 * depth-first text dump of the decor view tree to standard output and to target/view-tree.txt.
 * Finally it draws the same root view into a bitmap and saves it as target/screenshot.png. The
 * Config qualifiers fix a 360x640 dp screen at xhdpi density, so the dump's pixel bounds and the
 * image size depend on that density. Native graphics mode makes the drawing produce real pixels in
 * the PNG.
 */
package com.galriro.ufrandroidtool;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** "Starts" the app for a person: prints the view tree and writes target/screenshot.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowMainActivity {

    @Test
    public void show() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This runs tasks still queued on the main looper, so views added or laid out by posted
        // work after setup show up in the dump and the picture.
        shadowOf(getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        StringWriter tree = new StringWriter();
        dump(root, "", new PrintWriter(tree, true));
        System.out.print(tree);
        // The relative path is resolved against the test's working directory.
        File out = new File("target");
        out.mkdirs();
        Files.writeString(new File(out, "view-tree.txt").toPath(), tree.toString());
        // The bitmap takes the root's laid-out size in pixels. If the root has not been laid out,
        // a width or height of 0 makes createBitmap throw IllegalArgumentException.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File(out, "screenshot.png");
        try (FileOutputStream fos = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored. The assertion fails the
            // test when compress reports false.
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("screenshot: " + png.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }

    private static void dump(View v, String indent, PrintWriter w) {
        // getResourceEntryName throws Resources.NotFoundException for an id that is not a
        // resource, such as one made at run time. Views without any id print no #name.
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        // This matches every TextView subclass, so buttons and edit fields also print their text
        // in quotes.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Bounds are left and top relative to the parent, then width x height; for example, a view
        // at 16,40 of size 200x96 prints [16,40 200x96]. Both INVISIBLE and GONE print as
        // (hidden).
        w.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]"
                + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level of children is indented two more spaces than its parent, so the
            // indentation shows the nesting.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", w);
        }
    }
}
