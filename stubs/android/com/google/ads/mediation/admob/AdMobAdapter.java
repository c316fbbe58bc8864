// Stand-in for Google Mobile Ads (not served here): only names the network of a request's extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
