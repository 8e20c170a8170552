// Stand-in for the CSJ SDK's support library (com.support), which no registry serves: the tracker
// a reward video reports to once (RewardVideoTask).
package com.support.track;

public interface RewardTracker {
    void report(Object ad, String value);
}
