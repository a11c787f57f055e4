/*
 * Files of the learning server's stand-in (see LearnServer): one-colour PNGs, SCORM zips, a
 * one-frame video, skin zips and the apk, each made from the seed data when it is asked for.
 */
package learnserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class Media {

	/** The skin pictures the app loads (IConstant.ResourceName). */
	private static final String[] SKIN = ("clearCache_icon@3x about_icon@3x modifyPwd_icon@3x delete_icon@3x"
			+ " systemMessage_icon@3x download_icon@3x login_icon@3x play_fullScreen_icon@3x play_smallScreen_icon@3x"
			+ " unSelectSubject_icon@3x selectedSubject_icon@3x subject_complete_icon@3x back_icon clickrate_icon@3x"
			+ " credit_icon@3x changeTheme_icon@3x navigation_menu_icon@3x index_navigation_logo_icon@3x"
			+ " learning_icon@3x fold_arrow_icon@3x unfold_arrow_icon@3x gray_star_icon@3x green_star_icon@3x"
			+ " comment_gray_star@3x comment_green_star@3x tab_myCourse_icon_highlight@3x tab_myCourse_icon@3x"
			+ " tab_selectCourse_icon_highlight@3x tab_selectCourse_icon@3x tab_learnSituation_icon_highlight@3x"
			+ " tab_learnSituation_icon@3x tab_offline_icon_highlight@3x tab_offline_icon@3x").split(" ");

	/** A 32x32 PNG filled with colour (#RRGGBB). */
	static byte[] png(String colour) {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(colour).getRGB();
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 32; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** The module's page: the SCORM zip's start page and the online play page. */
	static String page(LearnServer.Module m) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(m.title) + "</title></head>"
				+ "<body style=\"background:" + m.color + "\"><h1>" + escape(m.title) + "</h1><p>"
				+ escape(m.description) + "</p></body></html>";
	}

	/** A SCORM package: imsmanifest.xml whose resource points to index.html. */
	static byte[] scorm(LearnServer.Module m) {
		String manifest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<manifest identifier=\"" + m.id + "\" version=\"1.0\" xmlns=\"http://www.imsproject.org/xsd/imscp_rootv1p1p2\""
				+ " xmlns:adlcp=\"http://www.adlnet.org/xsd/adlcp_rootv1p2\">\n"
				+ "<organizations default=\"org\"><organization identifier=\"org\"><title>" + escape(m.title) + "</title>"
				+ "<item identifier=\"item\" identifierref=\"res\"><title>" + escape(m.title) + "</title></item>"
				+ "</organization></organizations>\n"
				+ "<resources><resource identifier=\"res\" type=\"webcontent\" adlcp:scormtype=\"sco\" href=\"index.html\">"
				+ "<file href=\"index.html\"/></resource></resources>\n</manifest>\n";
		return zip("imsmanifest.xml", manifest.getBytes(StandardCharsets.UTF_8),
				"index.html", page(m).getBytes(StandardCharsets.UTF_8));
	}

	/** A skin: folder theme/ with DefaultSkinTheme.json (its colours) and the pictures. */
	static byte[] theme(LearnServer.Theme t) {
		Object[] entries = new Object[2 * SKIN.length + 2];
		entries[0] = t.name + "/DefaultSkinTheme.json";
		entries[1] = LearnServer.GSON.toJson(t.colors).getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < SKIN.length; i++) {
			String name = SKIN[i].toLowerCase();
			boolean on = name.contains("highlight") || name.startsWith("selected") || name.contains("green")
					|| name.contains("complete") || name.startsWith("learning");
			boolean bar = name.startsWith("back") || name.startsWith("navigation") || name.startsWith("index");
			entries[2 * i + 2] = t.name + "/" + SKIN[i] + ".png";
			entries[2 * i + 3] = png(t.colors.get(on ? "tabBarItemTitleHighlightColor"
					: bar ? "logoutBtnTitleColor" : "tabBarItemTitleColor"));
		}
		return zip(entries);
	}

	/** The apk of version: a zip holding its manifest. */
	static byte[] apk(String version) {
		return zip("META-INF/MANIFEST.MF", ("Manifest-Version: 1.0\r\nImplementation-Version: " + version + "\r\n")
				.getBytes(StandardCharsets.UTF_8));
	}

	/** A one-second MP4 of one 16x16 H.264 frame (one I_PCM macroblock) in colour. */
	static byte[] video(String colour) {
		Color c = Color.decode(colour);
		int r = c.getRed(), g = c.getGreen(), b = c.getBlue();
		int y = 16 + (66 * r + 129 * g + 25 * b + 128) / 256;
		int u = 128 + (-38 * r - 74 * g + 112 * b + 128) / 256;
		int v = 128 + (112 * r - 94 * g - 18 * b + 128) / 256;
		byte[] sps = nal(0x67, new Bits().u(8, 66).u(8, 0xC0).u(8, 10).ue(0).ue(0).ue(2).ue(1).u(1, 0).ue(0).ue(0)
				.u(1, 1).u(1, 1).u(1, 0).u(1, 0).trailing());
		byte[] pps = nal(0x68, new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).ue(0).ue(0).ue(0)
				.u(1, 0).u(1, 0).u(1, 0).trailing());
		// IDR I slice: first_mb 0, type 7, pps 0, frame_num, idr_pic_id, ref marking, qp delta, mb_type I_PCM
		Bits slice = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(0).u(1, 0).u(1, 0).ue(0).ue(25).align();
		for (int i = 0; i < 384; i++) {
			slice.u(8, i < 256 ? y : i < 320 ? u : v);
		}
		byte[] frame = nal(0x65, slice.trailing());

		byte[] matrix = data(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
		byte[] avc1 = box("avc1", new byte[6], (short) 1, 0, new byte[12], (short) 16, (short) 16, 0x480000, 0x480000, 0,
				(short) 1, new byte[32], (short) 24, (short) -1,
				box("avcC", (byte) 1, (byte) 66, (byte) 0xC0, (byte) 10, (byte) 0xFF, (byte) 0xE1, (short) sps.length, sps,
						(byte) 1, (short) pps.length, pps));
		byte[] ftyp = box("ftyp", "isom", 0x200, "isomiso2avc1mp41");
		for (int offset = 0;;) {
			byte[] moov = box("moov",
					box("mvhd", 0, 0, 0, 1000, 1000, 0x10000, 0x01000000, 0, 0, matrix, new byte[24], 2),
					box("trak",
							box("tkhd", 3, 0, 0, 1, 0, 1000, 0, 0, 0, 0, matrix, 16 << 16, 16 << 16),
							box("mdia",
									box("mdhd", 0, 0, 0, 1000, 1000, 0x55C40000),
									box("hdlr", 0, 0, "vide", 0, 0, 0, "VideoHandler", (byte) 0),
									box("minf",
											box("vmhd", 1, 0, 0),
											box("dinf", box("dref", 0, 1, box("url ", 1))),
											box("stbl",
													box("stsd", 0, 1, avc1),
													box("stts", 0, 1, 1, 1000),
													box("stsc", 0, 1, 1, 1, 1),
													box("stsz", 0, 0, 1, frame.length + 4),
													box("stco", 0, 1, offset))))));
			if (offset == ftyp.length + moov.length + 8) {
				return data(ftyp, moov, box("mdat", frame.length, frame));
			}
			offset = ftyp.length + moov.length + 8;
		}
	}

	/** Writes bits most significant first, with Exp-Golomb codes (H.264 7.2, 9.1). */
	private static class Bits {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private int current, count;

		Bits u(int bits, int value) {
			for (int i = bits - 1; i >= 0; i--) {
				current = current << 1 | (value >> i & 1);
				if (++count == 8) {
					out.write(current);
					current = count = 0;
				}
			}
			return this;
		}

		Bits ue(int value) {
			int length = 32 - Integer.numberOfLeadingZeros(value + 1);
			return u(length - 1, 0).u(length, value + 1);
		}

		Bits align() {
			while (count != 0) {
				u(1, 0);
			}
			return this;
		}

		byte[] trailing() {
			u(1, 1);
			return align().out.toByteArray();
		}
	}

	/** A NAL unit: header byte, then the payload with emulation prevention bytes. */
	private static byte[] nal(int header, byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header);
		int zeros = 0;
		for (byte x : payload) {
			if (zeros == 2 && (x & 0xFF) <= 3) {
				out.write(3);
				zeros = 0;
			}
			out.write(x);
			zeros = x == 0 ? zeros + 1 : 0;
		}
		return out.toByteArray();
	}

	/** An MP4 box of the values (see data). */
	private static byte[] box(String type, Object... values) {
		byte[] payload = data(values);
		return data(payload.length + 8, type, payload);
	}

	/** Big-endian bytes: Integer 4, Short 2, Byte 1, String its ASCII, byte[] as is. */
	private static byte[] data(Object... values) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object o : values) {
			if (o instanceof Integer) {
				int i = (Integer) o;
				out.write(i >>> 24);
				out.write(i >>> 16);
				out.write(i >>> 8);
				out.write(i);
			} else if (o instanceof Short) {
				out.write((Short) o >>> 8);
				out.write((Short) o);
			} else if (o instanceof Byte) {
				out.write((Byte) o);
			} else if (o instanceof String) {
				out.writeBytes(((String) o).getBytes(StandardCharsets.US_ASCII));
			} else {
				out.writeBytes((byte[]) o);
			}
		}
		return out.toByteArray();
	}

	/** A zip of name, bytes, name, bytes, ... */
	private static byte[] zip(Object... entries) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write((byte[]) entries[i + 1]);
				zip.closeEntry();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
