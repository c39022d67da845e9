/*
 * Holds one gift as parsed, with every field, the price included, kept as a String. toString
 * prints all four fields.
 */
package cn.zalvalia.star.bean;

import java.io.Serializable;

/**
 * 礼物, one of Gift.list; giftImg is relative to Gift.giftImgDomain
 */
public class GiftBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String giftName;
	/** 礼物价格(星币) */
	private String giftCoin;
	private String giftImg;

	public String getId() {
		return id;
	}

	public String getGiftName() {
		return giftName;
	}

	/**
	 * Returned as text, e.g. "100", so callers that compute with it must parse it.
	 */
	public String getGiftCoin() {
		return giftCoin;
	}

	public String getGiftImg() {
		return giftImg;
	}

	@Override
	public String toString() {
		return "GiftBean [id=" + id + ", giftName=" + giftName + ", giftCoin=" + giftCoin + ", giftImg=" + giftImg + "]";
	}
}
