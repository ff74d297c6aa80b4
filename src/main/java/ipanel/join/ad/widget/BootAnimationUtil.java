/*
 * Packs images listed in a JSON index into an uncompressed boot-animation zip, and can also repack
 * an existing zip into stored form. generateBootAnimation parses the index, resolves each image
 * inside the index folder, writes it under its own partN folder and ends with a generated
 * desc.txt. STORED entries need size and CRC before putNextEntry, so every input is read twice:
 * once through crc32, then copied with streamCopy. changeToStoreCompression gets this second pass
 * by unpacking each entry to a temp file first.
 */
package ipanel.join.ad.widget;

import cn.melsadex.android.util.IOUtils;
import cn.melsadex.android.util.JSONUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BootAnimationUtil {

	/**
	 * 压缩为bootAnimation格式的压缩包文件
	 * 
	 * @param indexFile
	 *            包含图片描述信息的json文件
	 * @param outFile
	 *            输出的压缩包文件
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 * @return 各图片停留时间之和，失败时返回-1
	 */
	public static int generateBootAnimation(String indexFile, String outFile,
			int width, int height) {
		ZipOutputStream zos = null;
		try {
			File idxFolder = new File(indexFile).getParentFile();
			String json = new String(
					IOUtils.IS2ByteArray(new FileInputStream(indexFile)));
			ImageAd.ImageAds imgAd = JSONUtil.fromJSON(json, ImageAd.ImageAds.class);
			if (imgAd.imgEntrys != null && imgAd.imgEntrys.size() > 0) {
				zos = new ZipOutputStream(
						new FileOutputStream(outFile));
				zos.setMethod(ZipOutputStream.STORED);
				zos.setLevel(0);
				StringBuffer desc = new StringBuffer();
				// First desc.txt line carries the requested width and height.
				desc.append(width + " " + height + " 1\n");
				int totalTime = 0;
				for (int i = 0; i < imgAd.imgEntrys.size(); i++) {
					ImageAd.ImageEntry imgEntry = imgAd.imgEntrys.get(i);
					String folder = "part" + i;
					ZipEntry entry = new ZipEntry(folder + "/"
							+ imgEntry.getFileName());// 添加进压缩包的文件name格式，注意“/”
					// Every pauseTime is summed, the last one included, although the last line
					// written does not use it.
					totalTime += imgEntry.pauseTime;
					// Example: pauseTimes 2, 3, 4 give "p 1 2 part0", "p 1 3 part1", "p 0 0 part2"
					// and a return value of 9.
					if (i != imgAd.imgEntrys.size() - 1) {
						desc.append("p 1 " + imgEntry.pauseTime + " " + folder
								+ "\n");
					} else {
						desc.append("p 0 0 " + folder + "\n");
					}
					// A name that leaves the index folder throws here, so the whole call returns
					// -1.
					File file = resolveInFolder(idxFolder, imgEntry.getFileName());
					// With STORED, size, compressed size and CRC must all be set before
					// putNextEntry, or the zip stream rejects the entry.
					entry.setSize(file.length());
					entry.setCompressedSize(file.length());// Input file size in bytes
					entry.setCrc(crc32(new FileInputStream(file)).getValue());
					zos.putNextEntry(entry);
					streamCopy(new FileInputStream(file), zos);
					zos.closeEntry();
				}
				desc.append("\n");
				ZipEntry entry = new ZipEntry("desc.txt");
				byte[] bytes = desc.toString().getBytes();
				entry.setSize(bytes.length);
				entry.setCompressedSize(bytes.length);// Input file size in bytes
				entry.setCrc(crc32(new ByteArrayInputStream(bytes)).getValue());
				zos.putNextEntry(entry);
				streamCopy(new ByteArrayInputStream(bytes), zos);
				zos.close();
				return totalTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Also closed when an image fails, so no file handle is left open.
			IOUtils.closeSilently(zos);
		}
		// Reached when the index lists no images or when any step above threw.
		return -1;
	}

	/**
	 * Compares canonical paths, so names such as "../x" that resolve outside the folder are
	 * refused; a null folder means the current directory.
	 */
	private static File resolveInFolder(File folder, String name)
			throws IOException {
		File base = (folder != null ? folder : new File(".")).getCanonicalFile();
		File file = new File(folder, name);
		String basePath = base.getPath();
		// The trailing separator stops a sibling such as "imgs2" from matching the prefix "imgs".
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	/**
	 * Reads the stream to its end in 8 KB chunks and closes it.
	 */
	public static CRC32 crc32(InputStream input) throws IOException {
		CRC32 crcObj = new CRC32();
		byte[] readed = new byte[8192];
		int n;
		while ((n = input.read(readed)) != -1) {
			crcObj.update(readed, 0, n);
		}
		input.close();
		return crcObj;
	}

	public static CRC32 streamCopy(InputStream input, OutputStream output)
			throws IOException {
		CRC32 crcObj = new CRC32();
		byte[] readed = new byte[8192];
		int n;
		while ((n = input.read(readed)) != -1) {
			crcObj.update(readed, 0, n);
			output.write(readed, 0, n);
		}
		// Only the input is closed, so the zip output stays open for the next entry.
		input.close();
		return crcObj;
	}

	public static CRC32 streamCopyOut(InputStream input, OutputStream output)
			throws IOException {
		CRC32 crcObj = new CRC32();
		byte[] readed = new byte[8192];
		int n;
		while ((n = input.read(readed)) != -1) {
			crcObj.update(readed, 0, n);
			output.write(readed, 0, n);
		}
		// Closes the output but not the input, leaving the ZipInputStream positioned for its next
		// entry.
		output.close();
		return crcObj;
	}

	// 将压缩包重新打包为不压缩(STORED)格式
	public static void changeToStoreCompression(File temp, File tempFlat)
			throws Exception {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tempFlat));
		zos.setMethod(ZipOutputStream.STORED);
		zos.setLevel(0);
		ZipInputStream zis = new ZipInputStream(new FileInputStream(temp));
		// One temp file beside the source zip is overwritten for every entry.
		File tempFile = new File(temp.getParentFile(), "temp_unzip.tmp");
		try {
			while (true) {
				ZipEntry entry = zis.getNextEntry();
				if (entry == null) {
					break;
				}
				streamCopyOut(zis, new FileOutputStream(tempFile));
				ZipEntry outEntry = new ZipEntry(entry.getName());
				// The stored size is taken from the source entry's header, not from the unpacked
				// bytes.
				outEntry.setSize(entry.getSize());
				outEntry.setCompressedSize(entry.getSize());
				outEntry.setCrc(crc32(new FileInputStream(tempFile)).getValue());
				zos.putNextEntry(outEntry);
				streamCopy(new FileInputStream(tempFile), zos);
				zis.closeEntry();
			}
			zos.flush();
		} finally {
			// Also on a failed entry: the temp file goes and both zip streams are closed.
			tempFile.delete();
			zis.close();
			zos.close();
		}
	}

}
