package com.renmetia.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's server, images: GET images/<name>.png answers a small solid-colour PNG placeholder
 * (no real art); the colour follows the name, so different pictures look different. The seeds' image urls
 * (thumb, adimg, adurl, caturl, cooking steps, coupons) and the account movements' icons point here.
 */
public final class Images {

	private static final int SIZE = 96;
	private static final int[] COLOURS = {0xE57373, 0x81C784, 0x64B5F6, 0xFFB74D, 0xBA68C8, 0x4DB6AC,
			0xF06292, 0xAED581, 0x7986CB, 0xFFD54F, 0xA1887F, 0x90A4AE};

	private Images() {
	}

	static void register() {
		StubServer.ROUTES.put("images/", req -> {
			if (req.rest.isEmpty()) throw StubServer.fail(404);
			return StubServer.raw("image/png", png(COLOURS[Math.floorMod(req.rest.hashCode(), COLOURS.length)]));
		});
	}

	/** A SIZE x SIZE RGB PNG of one colour. */
	static byte[] png(int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < SIZE; y++) {
				z.write(0);
				for (int x = 0; x < SIZE; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(SIZE);
		h.writeInt(SIZE);
		h.write(new byte[] {8, 2, 0, 0, 0});
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", pixels.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
