package com.ironsource.mediationsdk.logger;

/** Stand-in for the IronSource SDK's error type (not served by any registry). */
public class IronSourceError {
}
