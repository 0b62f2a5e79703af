// Stand-in for the AdMob SDK's Ad type: no ad library is available here, and this one serves no ad.
package com.google.ads;

public interface Ad {
}
