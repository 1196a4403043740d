/*
 * Stand-in for com.lanrobex.b.b.a, the record input of the obfuscated drawing library that
 * com.lanrobex.b.c.c.PolygonShape takes (the library itself is not available). Records are read
 * from it as big-endian ints with DataInputStream's readInt(); it adds nothing of its own.
 */
package com.lanrobex.b.b;

import java.io.DataInputStream;
import java.io.InputStream;

public class a extends DataInputStream {
    public a(InputStream in) {
        super(in);
    }
}
