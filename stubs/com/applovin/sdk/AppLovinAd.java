// Stand-in for AppLovin's ad type; the stand-in SDK never hands one out.
package com.applovin.sdk;

public interface AppLovinAd {
}
