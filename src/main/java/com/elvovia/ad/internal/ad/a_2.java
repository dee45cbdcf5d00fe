/*
 * Holds one immutable set of ad values passed in through a single constructor. A static lookup
 * resolves a string key to a format config entry in two steps, through the lists t and u.
 */
package com.elvovia.ad.internal.ad;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.internal.ad.beacon.f_2;
import com.elvovia.ad.internal.ad.beacon.j_2;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {
    public final CreativeType a;
    public final String b;
    public final Long c;
    public final c_2 d;
    public final Integer e;
    public final int D;
    public final l f;
    public final p_2 g;
    public final String h;
    public final q_2 i;
    public final Long j;
    public final q_2 k;
    public final q_2 l;
    public final q_2 m;
    public final i_2 n;
    public final String o;
    public final String p;
    public final String q;
    public final String r;
    public final String s;
    /**
     * The lookup reads this list as r_2 entries, taking a as the string key and b as an integer
     * index.
     */
    public final ArrayList t;
    /**
     * The lookup reads this list as format config entries and matches them on their field a.
     */
    public final ArrayList u;
    public final List v;
    public final j_2 w;
    public final f_2 x;
    public final f_2 y;
    public final ArrayList z;
    public final String A;
    public final ArrayList B;
    public final d_2 C;

    public a_2(CreativeType a, String b, Long c, c_2 d, Integer e, int D,
               l f, p_2 g, String h, q_2 i, Long j,
               q_2 k, q_2 l, q_2 m,
               i_2 n, String o, String p,
               String q, String r, String s, ArrayList t, ArrayList u,
               List v, j_2 w, f_2 x, f_2 y,
               ArrayList z, String A, ArrayList B, d_2 C) {
        // Every argument is stored as given, with no null checks or copying.
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.D = D;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
        this.l = l;
        this.m = m;
        this.n = n;
        this.o = o;
        this.p = p;
        this.q = q;
        this.r = r;
        this.s = s;
        this.t = t;
        this.u = u;
        this.v = v;
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
        this.A = A;
        this.B = B;
        this.C = C;
    }

    // Looks up the key in t to get an index, then returns the entry of u with that index.
    public static com.elvovia.ad.internal.ad.format_config.a_2 a(a_2 data, String key) {
        // A null holder or key returns null instead of throwing.
        if (data == null || key == null) { return null; }
        Integer index = null;
        for (r_2 entry : (ArrayList<r_2>)data.t) {
            // There is no break, so with duplicate keys the last match wins. For example, entries
            // (x,1) and (x,3) give index 3.
            if (key.equals(entry.a)) { index = entry.b; }
        }
        // A key that is absent from t returns null without scanning u.
        if (index == null) { return null; }
        for (com.elvovia.ad.internal.ad.format_config.a_2 config : (ArrayList<com.elvovia.ad.internal.ad.format_config.a_2>)data.u) {
            // Integer.equals compares by value, so boxed indexes match even when they are distinct
            // objects. The first config carrying the index is returned.
            if (index.equals(config.a)) { return config; }
        }
        return null;
    }
}
