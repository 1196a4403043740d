/*
 * Checks the pixels produced when a PolygonShape is given an in-memory record and then drawn. draw
 * writes the point count and each coordinate as big-endian ints and passes the bytes to the
 * shape's a method. It then paints a white 64x64 bitmap and passes a canvas wrapper to the second
 * a method. The two tests sample pixels inside, outside and between the outlines.
 */
package com.lanrobex.b.c.c;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import static org.junit.Assert.assertEquals;

/**
 * NATIVE graphics mode makes Robolectric rasterize canvas calls, so getPixel returns the drawn
 * colours instead of defaults.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolygonShapeTest {

    /** Reads a polygon record (count, then x and y of each point) and draws it on a white 64x64 bitmap. */
    private static Bitmap draw(int... xy) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count is the number of x,y pairs: the square's 8 values give 4, the star's 10 give
        // 5.
        out.writeInt(xy.length / 2);
        for (int v : xy) {
            out.writeInt(v);
        }
        PolygonShape shape = new PolygonShape();
        shape.a(new com.lanrobex.b.b.a(new ByteArrayInputStream(bytes.toByteArray())), 0);

        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A white background lets every untouched pixel read back as Color.WHITE in the
        // assertions.
        canvas.drawColor(Color.WHITE);
        shape.a(new com.lanrobex.b.a.f(canvas));
        return bitmap;
    }

    @Test
    public void drawsTheRecordFilledInside() throws Exception {
        // Corners at 10 and 50: (12,48) is just inside the bottom-left corner and (55,30) is just
        // right of the x=50 edge.
        Bitmap square = draw(10, 10, 50, 10, 50, 50, 10, 50);
        assertEquals(Color.BLACK, square.getPixel(30, 30));
        assertEquals(Color.BLACK, square.getPixel(12, 48));
        assertEquals(Color.WHITE, square.getPixel(5, 5));
        assertEquals(Color.WHITE, square.getPixel(55, 30));
    }

    @Test
    public void aSelfCrossingStarLeavesItsCentreOpenByTheRenderersFillRule() throws Exception {
        // Five points, more than the default four, drawn as a pentagram.
        Bitmap star = draw(32, 2, 50, 58, 3, 23, 61, 23, 14, 58);
        // (32,34) lies in the inner pentagon where the star's edges overlap, (32,12) in the top
        // spike between the edges from (32,2), and (2,60) outside every edge.
        assertEquals(Color.WHITE, star.getPixel(32, 34));
        assertEquals(Color.BLACK, star.getPixel(32, 12));
        assertEquals(Color.WHITE, star.getPixel(2, 60));
    }
}
