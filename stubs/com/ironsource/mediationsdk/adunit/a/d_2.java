package com.ironsource.mediationsdk.adunit.a;

/** Stand-in for a class of the IronSource SDK (not served by any registry) and its inner range. */
public class d_2 {
    public class a_2 {
        public final int start;
        public final int end;

        public a_2(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
