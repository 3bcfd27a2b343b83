// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), no network: every load is filled with a blank ad.
package com.facebook.ads;

/** An ad error; the stand-in never reports one. */
public class AdError {
}
