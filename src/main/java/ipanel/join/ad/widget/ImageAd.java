/*
 * Holds one image-ad group parsed from JSON: position and size as strings, plus a list of entries
 * giving each image's file name and timing.
 */
package ipanel.join.ad.widget;

import android.text.TextUtils;

import java.util.List;

public class ImageAd {

	public String groupId;// 组id
	public String x;// 起始坐标x
	public String y;// 起始坐标y
	public String width;// 宽度
	public String height;// 高度
	public ImageAds imgAds;
	public String id;// 当前数据广告的id

	public static class ImageAds {
		public String extendsUrl;
		public List<ImageEntry> imgEntrys;
	}

	public static class ImageEntry {
		public String imageUrl;// 图片链接
		public String src;// 图片链接，imageUrl为空时使用

		public String extendsUrl;
		public int pauseTime;// 停留时间
		public int intervalTime;// 间隔时间

		/**
		 * Uses imageUrl unless it is null or empty, then src.
		 */
		public String getFileName() {
			if (!TextUtils.isEmpty(imageUrl)) {
				return imageUrl;
			} else {
				return src;
			}
		}

	}

}
