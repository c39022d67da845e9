package cn.zalvalia.star.util;

/**
 * 
 * @ClassName: ByteArrayUtils
 * @Description: 字节数组工具类
 * 
 */
public class ByteArrayUtils {

	/**
	 * 
	 * @Title: add
	 * @Description: 将source 数组 放入 dest 数组 最终为 dest+source组成新数组
	 * @param source
	 * @param dest
	 * @return byte[] 拼接后的新数组
	 */
	public static byte[] add(byte[] source, byte[] dest) {
		if (dest == null)
			dest = new byte[0];
		byte[] result = new byte[dest.length + source.length];
		System.arraycopy(dest, 0, result, 0, dest.length);
		System.arraycopy(source, 0, result, dest.length, source.length);
		return result;
	}

}
