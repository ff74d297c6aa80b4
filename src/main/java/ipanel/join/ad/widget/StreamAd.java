/*
 * Holds a stream advert's position, size and list of image entries in public fields for direct
 * filling.
 */
package ipanel.join.ad.widget;

import android.text.TextUtils;

import java.util.List;

public class StreamAd
{
public static class StreamAds
{
	public List<ImageEntry> imgEntrys;
	public String content;
}
public static class ImageEntry
{
	public String src;
	public String extendsUrl;
	public String imageUrl;
	public int intervalTime;
	public int pauseTime;
	/**
	 * Uses imageUrl unless it is null or empty, otherwise src.
	 */
	public String getFileName() {
        if (!TextUtils.isEmpty(imageUrl)) {
            return imageUrl;
        }
        return src;
    }
}

public String id;
public String groupId;
public String x;
public String y;
public String width;
public String height;
public StreamAds streamAds;

}
