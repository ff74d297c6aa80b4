/*
 * Tests the boot-animation packer. From an index JSON that lists images by imageUrl or src with a
 * pauseTime, generateBootAnimation writes a zip of partN folders plus a desc.txt, with every entry
 * STORED, and it refuses a path containing '..'. changeToStoreCompression repacks a deflated zip
 * with the same entries as STORED and releases the source file. storedContents reads a zip back in
 * entry order, and openHandles counts descriptors through /proc/self/fd, so that check needs
 * Linux.
 */
package ipanel.join.ad.widget;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootAnimationUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void indexOfTwoImagesGivesStoredZip() throws Exception {
		write("a.png", "AAA");
		write("b.png", "BB");
		File out = new File(tmp.getRoot(), "out.zip");
		assertEquals(5, BootAnimationUtil.generateBootAnimation(write("index.json",
				"{\"imgEntrys\":[{\"imageUrl\":\"a.png\",\"pauseTime\":2},{\"src\":\"b.png\",\"pauseTime\":3}]}")
				.getPath(), out.getPath(), 1280, 720));
		// Read as a bootanimation desc.txt, this is 1280×720 at 1 fps, with part0 played once and
		// then paused for 2 frames, and part1 repeated with no pause.
		assertEquals("part0/a.png=AAA part1/b.png=BB desc.txt=1280 720 1\np 1 2 part0\np 0 0 part1\n\n ",
				storedContents(out));
		// An image path that climbs out with '..' makes the call return -1.
		assertEquals(-1, BootAnimationUtil.generateBootAnimation(write("bad.json",
				"{\"imgEntrys\":[{\"imageUrl\":\"../a.png\",\"pauseTime\":2}]}").getPath(),
				out.getPath(), 1280, 720));
	}

	@Test
	public void deflatedZipRepackedAsStored() throws Exception {
		File deflated = new File(tmp.getRoot(), "d.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(deflated));
		for (String name : new String[] {"x/1.png", "desc.txt"}) {
			zos.putNextEntry(new ZipEntry(name));
			zos.write(("data of " + name).getBytes());
		}
		zos.close();
		File stored = new File(tmp.getRoot(), "s.zip");
		BootAnimationUtil.changeToStoreCompression(deflated, stored);
		assertEquals("x/1.png=data of x/1.png desc.txt=data of desc.txt ", storedContents(stored));
		// No descriptor is left open on the input after the call returns.
		assertEquals(0, openHandles(deflated));
	}

	/** How many of this process's file descriptors are open on f (Linux). */
	private static int openHandles(File f) throws IOException {
		// The path is made canonical because the /proc fd links hold the resolved real path.
		Path p = f.getCanonicalFile().toPath();
		int n = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				n += Files.readSymbolicLink(fd.toPath()).equals(p) ? 1 : 0;
			} catch (IOException e) {
				// closed while listed
			}
		}
		return n;
	}

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes());
		out.close();
		return f;
	}

	/**
	 * "name=content " for each entry, in order; fails on an entry that is not STORED.
	 */
	private static String storedContents(File zip) throws Exception {
		StringBuilder sb = new StringBuilder();
		ZipFile zf = new ZipFile(zip);
		for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements();) {
			ZipEntry entry = e.nextElement();
			assertEquals(ZipEntry.STORED, entry.getMethod());
			sb.append(entry.getName()).append('=')
					.append(new String(zf.getInputStream(entry).readAllBytes())).append(' ');
		}
		zf.close();
		return sb.toString();
	}
}
