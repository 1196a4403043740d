/*
 * Stand-in for com.lanrobex.b.c.c.a.g, the point-list record of the obfuscated drawing library
 * that com.lanrobex.b.c.c.PolygonShape extends (the library itself is not available). It holds
 * the points and their count, reads them from the record input (the count, then x and y of each
 * point, as ints), and draws through the renderer. Only the members PolygonShape uses exist.
 */
package com.lanrobex.b.c.c.a;

import android.graphics.Path;
import android.graphics.Point;

import java.io.IOException;

public class g {
    private Point[] points;
    private int count;

    public g(int capacity) {
        points = new Point[capacity];
    }

    /** Reads the count and then each point's x and y, growing the array when needed. */
    public void a(com.lanrobex.b.b.a input) throws IOException {
        int n = input.readInt();
        if (n > points.length) {
            points = new Point[n];
        }
        for (int i = 0; i < n; i++) {
            int x = input.readInt();
            int y = input.readInt();
            points[i] = new Point(x, y);
        }
        count = n;
    }

    /** Reads the record; the int argument is not used here. */
    public void a(com.lanrobex.b.b.a input, int i) throws IOException {
        a(input);
    }

    /** The record's base draw step; a point list sets up nothing before it is drawn. */
    public void a(com.lanrobex.b.a.f renderer) {
    }

    /** The outline step: outlines path. */
    public void a(com.lanrobex.b.a.f renderer, Path path) {
        renderer.b(path, false);
    }

    public int b() {
        return count;
    }

    public Point[] c() {
        return points;
    }
}
