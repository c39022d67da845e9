/*
 * Gift list result: default text, gift image domain and GiftBean list, with getters and setters
 * over these fields and over the inherited errorCode and msg.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

/**
 * 礼物列表model
 * 
 * @ClassName: Gift
 * 
 */
public class Gift extends BaseRequestBean {

	public String defaultWord;
	public String giftImgDomain;
	public ArrayList<GiftBean> list;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDefaultWord() {
		return defaultWord;
	}

	public void setDefaultWord(String defaultWord) {
		this.defaultWord = defaultWord;
	}

	public String getGiftImgDomain() {
		return giftImgDomain;
	}

	public void setGiftImgDomain(String giftImgDomain) {
		this.giftImgDomain = giftImgDomain;
	}

	public ArrayList<GiftBean> getList() {
		return list;
	}

	public void setList(ArrayList<GiftBean> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		// Prints the inherited errorCode and msg first; a null field appears as null, and list
		// prints through ArrayList's toString, e.g. [] when empty.
		return "Gift [errorCode=" + errorCode + ", msg=" + msg + ", defaultWord=" + defaultWord + ", giftImgDomain="
				+ giftImgDomain + ", list=" + list + "]";
	}

}
