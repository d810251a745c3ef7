// Part of the game server's stand-in (the real server and its media hosts can't be had here): plain
// placeholder files of the kind a media key names, chosen by its extension. Images are a small
// solid-colour PNG, sounds a short silent WAV, videos empty, web pages a bare HTML page, routes a
// KML line through the given coordinates, archives an empty ZIP.
package uk.co.ixbeza.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipOutputStream;

final class Media {

    private Media() {
    }

    static String extension(String key) {
        int dot = key.lastIndexOf('.');
        return dot < 0 ? "" : key.substring(dot + 1).toLowerCase();
    }

    static String contentType(String key) {
        switch (extension(key)) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "wav":
            case "mp3":
                return "audio/wav";
            case "mp4":
            case "mov":
                return "video/mp4";
            case "html":
            case "htm":
                return "text/html";
            case "kml":
                return "application/vnd.google-earth.kml+xml";
            case "zip":
                return "application/zip";
            case "json":
                return "application/json";
            default:
                return "application/octet-stream";
        }
    }

    /** kmlCoordinates: "lng,lat,0 lng,lat,0 ..." for a route's line. */
    static byte[] placeholder(String key, String kmlCoordinates) {
        try {
            switch (extension(key)) {
                case "png":
                case "jpg":
                case "jpeg":
                case "gif":
                case "webp":
                    return png(64, 64, key.hashCode() & 0xFFFFFF);
                case "wav":
                case "mp3":
                case "m4a":
                case "aac":
                    return wav();
                case "html":
                case "htm":
                    return ("<html><body><h1>" + key + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
                case "kml":
                    return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>" + key
                            + "</name><Placemark><name>" + key + "</name><LineString><coordinates>" + kmlCoordinates
                            + "</coordinates></LineString></Placemark></Document></kml>").getBytes(StandardCharsets.UTF_8);
                case "zip": {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    new ZipOutputStream(out).close();
                    return out.toByteArray();
                }
                case "json":
                    return "{}".getBytes(StandardCharsets.UTF_8);
                default:
                    return new byte[0];
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int32(ihdr, w);
        int32(ihdr, h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int32(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static void int32le(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >>> 8);
        out.write(v >>> 16);
        out.write(v >>> 24);
    }

    /** 0.2 s of 8 kHz 8-bit mono silence. */
    static byte[] wav() throws IOException {
        int samples = 1600;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        int32le(out, 36 + samples);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        int32le(out, 16);
        out.write(new byte[]{1, 0, 1, 0}); // PCM, mono
        int32le(out, 8000);
        int32le(out, 8000);
        out.write(new byte[]{1, 0, 8, 0}); // block align 1, 8 bits
        out.write("data".getBytes(StandardCharsets.US_ASCII));
        int32le(out, samples);
        for (int i = 0; i < samples; i++) {
            out.write(128);
        }
        return out.toByteArray();
    }
}
