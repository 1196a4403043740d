/*
 * Turns the point array from c() into an android Path that starts at the first point and runs
 * straight segments through the rest, then passes the path to the renderer. The no-argument
 * constructor passes 4 to the superclass.
 */
package com.lanrobex.b.c.c;

import android.graphics.Path;
import android.graphics.Point;

import com.lanrobex.b.b.a;

import java.io.IOException;

public class PolygonShape extends com.lanrobex.b.c.c.a.g {
    public PolygonShape() {
        super(4);
    }

    public PolygonShape(int count) {
        super(count);
    }

    @Override
    public final void a(com.lanrobex.b.a.f renderer) {
        super.a(renderer);
        Point[] points = c();
        int pointCount = b();
        if ((points != null) && (points.length > 0)) {
            Path path = new Path();
            path.setFillType(renderer.f());
            // Iterates b() points, not points.length, so b() must not exceed the array; points
            // (0,0),(10,0),(10,10) give moveTo(0,0), lineTo(10,0), lineTo(10,10).
            for (int j = 0; j < pointCount; j++) {
                Point point = points[j];
                float x = point.x;
                float y = point.y;
                if (j > 0) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                }
            }
            renderer.b(path, true);
            a(renderer, path);
        }
    }

    /**
     * The int argument is ignored and the call delegates to the one-argument superclass overload.
     */
    @Override
    public void a(a input, int i) throws IOException {
        super.a(input);
    }
}
