// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the ad request slot. The stand-in reads the
// placement, the count, the express size and the reward name and amount.
package unnamed;

public final class AdSlot {
    public String placementId;
    public int adCount;
    public boolean deepLinkEnabled;
    public boolean renderControlEnabled;
    public int imageWidthPx;
    public int imageHeightPx;
    public float expressWidthDp;
    public float expressHeightDp;
    public String extraData;
    public String userId;
    public int nativeAdType;
    public boolean expressRender;
    public String creativeId;
    public int bidLevel;
    public String bidResponse;
    public String userData;
    public String abTestParams;
    public String mediaExtra;
    public int adLoadSequence;
    public String extInfo;
    public Object mediationConfig;
    public LoadMode loadMode;
    public String rewardName;
    public int rewardAmount;
}
