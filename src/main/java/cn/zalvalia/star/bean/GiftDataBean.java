/*
 * Holds an image path and two String fields named for gift and receiver name ranges.
 */
package cn.zalvalia.star.bean;

public class GiftDataBean {

	public String imgPath;
    public String giftNameRange;
    public String receiverNameRange;

}
