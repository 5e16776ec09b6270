package cn.zaldarix.app.bean;

/**
 * One carousel ad. urlType "1" opens a page of the app named by appInnerUrlFlag, "2" opens
 * outSideUrl in a browser; only ads whose valid is "1" are shown.
 */
public class SwapShowPic {
    /**
     * There are only getters. Gson sets the private fields directly from the JSON keys of the same
     * names.
     */
    private String valid;
    private String carouselPic;
    private String urlType;
    private String appInnerUrlFlag;
    private String outSideUrl;

    public String getValid() {
        return valid;
    }

    public String getCarouselPic() {
        return carouselPic;
    }

    public String getUrlType() {
        return urlType;
    }

    public String getAppInnerUrlFlag() {
        return appInnerUrlFlag;
    }

    public String getOutSideUrl() {
        return outSideUrl;
    }
}
