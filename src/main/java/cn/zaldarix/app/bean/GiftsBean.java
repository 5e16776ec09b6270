package cn.zaldarix.app.bean;

/**
 * One campaign. campaignType "1" and "5" are recharge, "3" share and "4" register campaigns.
 */
public class GiftsBean {
    public String campaignId;
    /**
     * Kept as text. openCampaign compares it with string literals.
     */
    public String campaignType;
    public String campaignPic;
}
