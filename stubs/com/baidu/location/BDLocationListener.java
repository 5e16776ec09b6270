/*
 * Stand-in for Baidu's location SDK, which no registry here serves: gets the client's fixes.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
