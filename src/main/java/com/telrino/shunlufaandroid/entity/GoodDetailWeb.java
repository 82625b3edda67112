/*
 * Read-only pair with no setters; values come only from deserialization or reflection.
 */
package com.telrino.shunlufaandroid.entity;

/**
 * 商品图文详情的一项（home/imgtxt返回的列表元素）：pic为图片相对路径，text为说明文字（可为空）。
 */
public class GoodDetailWeb {
    private String pic;
    private String text;

    public String getPic() {
        return pic;
    }

    public String getText() {
        return text;
    }
}
