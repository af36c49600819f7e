// Stand-in for Google Mobile Ads (not served): the status of an initialised SDK.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
