// Stand-in for the WiiMu smart-link SDK: the product kind given to EasylinkConnector
// (SmartJOJOEasylinkConnectorImp uses MAINMUZO).
package com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983;

public enum ProductType {
    MAINMUZO
}
