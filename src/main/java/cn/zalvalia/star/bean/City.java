/*
 * Region name with its pinyin and that pinyin's first letter.
 */
package cn.zalvalia.star.bean;

/**
 * 地区的实体类
 * 
 * @ClassName: City
 * 
 */
public class City {

	/**
	 * 城市名称
	 * */
	public String name;
	public String pinyin;
	/**
	 * 拼音首字母
	 * */
	public String firstChar;

	public City(String name, String pinyin) {
		super();
		this.name = name;
		this.pinyin = pinyin;
		// Takes the first character, e.g. beijing gives b; a null pinyin throws
		// NullPointerException and an empty one StringIndexOutOfBoundsException.
		this.firstChar = pinyin.substring(0, 1);
	}

	public City() {
	}

}
