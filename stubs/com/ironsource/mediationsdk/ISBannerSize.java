package com.ironsource.mediationsdk;

/** Stand-in for the IronSource SDK's banner size (not served by any registry). */
public class ISBannerSize {
    /**
     * Holds no width or height, unlike the BANNER size of IronSource, which carries both.
     */
    public static final ISBannerSize BANNER = new ISBannerSize();
}
