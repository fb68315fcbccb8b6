package com.ironsource.mediationsdk.adunit.a;

/** Stand-in for a class of the IronSource SDK (not served by any registry): a map key. */
public class b_2 {
}
