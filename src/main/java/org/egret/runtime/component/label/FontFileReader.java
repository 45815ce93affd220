/*
 * Buffers the whole stream, checks the sfnt version against three accepted values, then walks the
 * table directory for the record whose tag equals the constant and passes that table's offset to
 * readName. readName scans name records for nameID 6 on platforms 0, 1 or 3 and decodes the first
 * hit. A wrong version or no matching table throws IOException, while a name table with no usable
 * record gives a reader whose name is null.
 */
package org.egret.runtime.component.label;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * 读取 TrueType/OpenType 字体文件的 name 表
 */
public class FontFileReader {
	private String postScriptName;

	/**
	 * 读取字体：先读表目录，再读 name 表
	 * 
	 * @throws IOException
	 *             流不是字体时
	 */
	public static FontFileReader readTTF(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// try (in) closes the caller's stream whether reading succeeds or fails, and buffering the
		// whole font lets every later read use absolute offsets.
		try (in) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}
		ByteBuffer font = ByteBuffer.wrap(out.toByteArray());
		// sfnt 版本: 1.0、"OTTO" 或 "true"
		int version = font.getInt(0);
		if (version != 0x00010000 && version != 0x4F54544F && version != 0x74727565) {
			throw new IOException("not a font");
		}
		// Records follow the 12-byte header at 16 bytes each, so record 2 starts at 44 and its
		// offset field is at 52; numTables is masked to read as unsigned.
		for (int i = 0, numTables = font.getShort(4) & 0xffff; i < numTables; i++) {
			// 表记录: tag, checkSum, offset, length
			if (font.getInt(12 + 16 * i) == 0x6E616D65) {
				return readName(font, font.getInt(12 + 16 * i + 8));
			}
		}
		throw new IOException("no name table");
	}

	private static FontFileReader readName(ByteBuffer font, int table) {
		FontFileReader reader = new FontFileReader();
		int count = font.getShort(table + 2) & 0xffff;
		// The string storage offset is relative to the table start, and each record's own offset
		// is relative to that storage.
		int strings = table + (font.getShort(table + 4) & 0xffff);
		for (int i = 0; i < count && reader.postScriptName == null; i++) {
			// 名称记录: platformID, encodingID, languageID, nameID, length, offset
			int record = table + 6 + 12 * i;
			int platform = font.getShort(record) & 0xffff;
			// Keeps only nameID 6 on platforms 0, 1 and 3.
			if ((font.getShort(record + 6) & 0xffff) != 6 || platform > 3 || platform == 2) {
				continue;
			}
			byte[] name = new byte[font.getShort(record + 8) & 0xffff];
			font.position(strings + (font.getShort(record + 10) & 0xffff));
			font.get(name);
			// Platform 1 strings are single-byte and decoded as Latin-1, while the others are
			// UTF-16BE; setting the field ends the loop, so the first match wins.
			reader.postScriptName = new String(name,
					platform == 1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16BE);
		}
		return reader;
	}

	public String getPostScriptName() {
		return postScriptName;
	}
}
