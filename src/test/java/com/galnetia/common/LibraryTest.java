/*
 * Checks, under Robolectric, how DbColumn reads, writes and converts fields on a small entity
 * hierarchy, how FileUtils writes, reads, copies and zips files, stores properties and maps, and
 * where the app's files folder lies once external storage is mounted. Every file goes under the
 * rule's temporary folder, so each test starts from empty paths.
 */
package com.galnetia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.galnetia.common.dao.DbColumn;
import com.galnetia.common.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J14: the library calls of com.galnetia.common that a caller makes. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * JUnit makes a new empty folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The id column is declared here, not on Bulb, so the tests cover a column inherited from a
	 * superclass.
	 */
	public static class Entity {
		/**
		 * The two constraints combine as bit flags; isId and isAutoIncrement each report one of
		 * them.
		 */
		@DbColumn.Column(constraint = DbColumn.ID | DbColumn.AUTOINCREMENT)
		private long id;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}
	}

	public static class Bulb extends Entity {
		@DbColumn.Column(constraint = DbColumn.NOTNULL, defaultValue = "lamp")
		private String name;
		private Date installed;
		/**
		 * Has a setter but no getter, so the assert reads the field directly.
		 */
		private java.sql.Date checked;
		private boolean on;
		private int level; // no accessors: read and written as a field

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Date getInstalled() {
			return installed;
		}

		public void setInstalled(Date installed) {
			this.installed = installed;
		}

		public void setChecked(java.sql.Date checked) {
			this.checked = checked;
		}

		public boolean isOn() {
			return on;
		}

		public void setOn(boolean on) {
			this.on = on;
		}
	}

	/**
	 * getDeclaredField does not search superclasses, so "id" is looked up on Entity and every
	 * other name on Bulb; the column is always built for Bulb.
	 */
	private static DbColumn column(String name) throws Exception {
		Class<?> owner = name.equals("id") ? Entity.class : Bulb.class;
		return new DbColumn(Bulb.class, owner.getDeclaredField(name));
	}

	@Test
	public void dbColumnReadsAndSetsEntityFields() throws Exception {
		Bulb bulb = new Bulb();
		DbColumn id = column("id"), name = column("name"), installed = column("installed"), on = column("on"),
				level = column("level");

		// Column values, as the database gives them, converted to each field's type.
		id.setValue(bulb, "42"); // through the base entity's setter
		// Per the asserts below, the int 7 becomes the String "7", and "0" and 1 become false and
		// true for the boolean.
		name.setValue(bulb, 7);
		on.setValue(bulb, "0");
		level.setValue(bulb, 5);
		assertEquals(42L, bulb.getId());
		assertEquals("7", bulb.getName());
		assertFalse(bulb.isOn());
		on.setValue(bulb, 1);
		assertTrue(bulb.isOn());
		assertEquals(Long.valueOf(42), id.getValue(bulb));
		// level has no accessors, yet getValue still returns 5, boxed as an Integer.
		assertEquals(Integer.valueOf(5), level.getValue(bulb));
		// A mistaken value is logged and leaves the field as it was.
		id.setValue(bulb, "forty-two");
		assertEquals(42L, bulb.getId());

		// The date column through FormatUtils: milliseconds (INTEGER) or Date.toString()'s text.
		Date when = new Date(1700000000000L);
		installed.setValue(bulb, when.getTime());
		assertEquals(when, bulb.getInstalled());
		installed.setValue(bulb, null);
		// The millisecond value ends in 000, so Date.toString's text, which holds whole seconds
		// only, parses back to an equal Date.
		installed.setValue(bulb, when.toString());
		assertEquals(when, installed.getValue(bulb));
		// The java.sql.Date subclass is filled from milliseconds too.
		column("checked").setValue(bulb, when.getTime());
		assertEquals(new java.sql.Date(when.getTime()), bulb.checked);

		// The Date field maps to an INTEGER column and the String field to TEXT.
		assertEquals("INTEGER", installed.getColumnDbType());
		assertEquals("TEXT", name.getColumnDbType());
		assertTrue(id.isId() && id.isAutoIncrement() && !name.isId());
		assertTrue(name.isNotNull());
		assertEquals("lamp", name.getDefaultValue());
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void fileUtilsWritesReadsAndCopiesFiles() throws Exception {
		String text = tmp.getRoot() + "/notes.txt", number = tmp.getRoot() + "/number", copy = tmp.getRoot() + "/copy";
		// The last argument appends: true adds "one" after "bulb ", and false then replaces
		// everything with "two".
		assertTrue(FileUtils.writeFile("bulb ", text, false));
		assertTrue(FileUtils.writeFile("one", text, true));
		assertEquals("bulb one", read(text));
		assertTrue(FileUtils.writeFile("two", text, false));
		assertEquals("two", read(text));

		assertTrue(FileUtils.writeFile(0x12345678, number, false));
		assertEquals(Integer.valueOf(0x12345678), FileUtils.readInt(number));
		// The file holds "two", 3 bytes, fewer than the 4 an int needs, so readInt returns null.
		assertNull(FileUtils.readInt(text)); // 3 bytes hold no int

		// A stream (how the firmware download saves its image) keeps an existing file unless replaced.
		assertFalse(FileUtils.writeFile(new ByteArrayInputStream("x".getBytes()), text, false));
		assertEquals("two", read(text));
		// With true the existing file is replaced, and getFileSize reports the 5 bytes of "image".
		assertTrue(FileUtils.writeFile(new ByteArrayInputStream("image".getBytes()), text, true));
		assertEquals("image", read(text));
		assertEquals(5, FileUtils.getFileSize(text));

		// Copying moves: the source is deleted after a whole copy.
		assertTrue(FileUtils.copyFile(text, copy));
		assertEquals("image", read(copy));
		assertFalse(FileUtils.exists(text));
		// The second copy fails because the first deleted the source.
		assertFalse(FileUtils.copyFile(text, copy));
	}

	@Test
	public void fileUtilsPropertiesAndZip() throws Exception {
		String props = tmp.getRoot() + "/ap.properties";
		FileUtils.writeProperties(props, "ssid", "HomeNet", "home AP");
		FileUtils.writeProperties(props, "pwd", "secret", null);
		assertEquals("HomeNet", FileUtils.readProperties(props, "ssid", null));
		// A missing key returns the given default.
		assertEquals("none", FileUtils.readProperties(props, "mode", "none"));
		// With true the map's key is added to the stored ones, so readMap returns all three; with
		// false the file then holds only the new entry.
		FileUtils.writeMap(props, Collections.singletonMap("mode", "WPA2"), true, null);
		Map<String, String> all = new HashMap<String, String>();
		all.put("ssid", "HomeNet");
		all.put("pwd", "secret");
		all.put("mode", "WPA2");
		assertEquals(all, FileUtils.readMap(props, null));
		FileUtils.writeMap(props, Collections.singletonMap("ssid", "Other"), false, null);
		assertEquals(Collections.singletonMap("ssid", "Other"), FileUtils.readMap(props, null));

		// Zip one file under an entry name and unzip it; an entry that would land outside is skipped.
		File src = tmp.newFile("image.bin");
		// The values i*7, cut to a byte, vary across the buffer, so a shifted or dropped byte
		// would fail the comparison.
		byte[] data = new byte[1000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		Files.write(src.toPath(), data);
		File out = tmp.newFolder("out");
		String zip = tmp.getRoot() + "/fw.zip";
		// The third argument is the entry name, so unzipping recreates fw/image.bin under out.
		assertTrue(FileUtils.zip(src.getPath(), zip, "fw/image.bin"));
		assertTrue(FileUtils.unZip(zip, out.getPath()));
		assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(new File(out, "fw/image.bin").toPath())));
		// unZip still reports success for "../escaped.bin", but no file appears in out's parent
		// folder.
		assertTrue(FileUtils.zip(src.getPath(), zip, "../escaped.bin"));
		assertTrue(FileUtils.unZip(zip, out.getPath()));
		assertFalse(new File(tmp.getRoot(), "escaped.bin").exists());

		// A directory entry leaves the files already in that directory as they are.
		Files.write(new File(out, "fw/notes.txt").toPath(), "keep".getBytes());
		// The zip is built by hand so a directory entry "fw/" comes before the file entry.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			zos.putNextEntry(new ZipEntry("fw/"));
			zos.putNextEntry(new ZipEntry("fw/image.bin"));
			zos.write(data);
		}
		assertTrue(FileUtils.unZip(zip, out.getPath()));
		assertEquals("keep", read(out + "/fw/notes.txt"));
		assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(new File(out, "fw/image.bin").toPath())));

		// With external storage mounted, the app's folder lies inside it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(new File(Environment.getExternalStorageDirectory(), FileUtils.APP_CACHE_DIR_NAME).getPath(),
				FileUtils.getAppFilesDir());
	}
}
