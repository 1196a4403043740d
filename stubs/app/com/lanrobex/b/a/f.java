/*
 * Stand-in for com.lanrobex.b.a.f, the renderer of the obfuscated drawing library that
 * com.lanrobex.b.c.c.PolygonShape draws through (the library itself is not available). It draws
 * onto an android.graphics.Canvas with a black fill and a thin black outline, and fills shapes
 * by the even-odd rule (the alternate fill mode that metafile polygons use unless told otherwise).
 * Only the members PolygonShape calls exist.
 */
package com.lanrobex.b.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class f {
    private final Canvas canvas;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public f(Canvas canvas) {
        this.canvas = canvas;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(1);
    }

    /** The fill type of the paths drawn. */
    public Path.FillType f() {
        return Path.FillType.EVEN_ODD;
    }

    /** Draws path onto the canvas, filled when fill is true, else outlined. */
    public void b(Path path, boolean fill) {
        canvas.drawPath(path, fill ? fillPaint : strokePaint);
    }
}
