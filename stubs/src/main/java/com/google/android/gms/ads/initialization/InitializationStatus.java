// Stand-in for the ads SDK's initialization status (no ad service is rebuilt here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
