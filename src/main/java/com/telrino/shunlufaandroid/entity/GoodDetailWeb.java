package com.telrino.shunlufaandroid.entity;

/**
 * 商品图文详情的一项（home/imgtxt返回的列表元素）；代码未读取其字段。
 */
public class GoodDetailWeb {
}
