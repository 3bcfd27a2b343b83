// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), no network: every load is filled with a blank ad.
package com.facebook.ads;

/** An ad; the stand-in's ad objects pass themselves to their listeners. */
public interface Ad {
}
