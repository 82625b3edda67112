/*
 * Read-only data holder: it has getters only and no setters or constructor arguments, so its
 * fields are filled from outside this class.
 */
package cn.alvenix.cycleviewpager.lib;

/**
 * 轮播广告的一项：adv_id为广告id，picurl为图片相对路径，link为点击链接。
 */
public class ADInfo {
    private String adv_id;
    private String picurl;
    private String link;

    public String getAdv_id() {
        return adv_id;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getLink() {
        return link;
    }
}
