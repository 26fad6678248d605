/* Stand-in for the Baidu location SDK (not available from any registry): receives location results. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
