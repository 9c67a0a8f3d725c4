package stubs.server;

import com.google.gson.Gson;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The stub server's data: users, studies, series, reports and films from stubdata/stubdata.json,
 * and the files made from them by code (each made on first request, then kept):
 * an image's pixel data (7z), its DICOM header as JSON (plain or 7z), a series icon (PNG, plain or 7z),
 * a smart film (PDF).
 * Pixel data is a phantom of discs with the series' four stored values
 * {background, body, disc, small disc}: body = disc of radius 2/5·size at the centre; disc of radius
 * size/10 centred at (cols/4 + p·cols/16, 3·rows/8) where p = image index + frame index (it moves);
 * small disc of radius size/16 at (5·cols/8, 5·rows/8). Later ones cover earlier ones.
 */
final class StubData {

    static final class User {
        String id, mobile, password, skill, introduce, photoKey;
    }

    static final class Report {
        String title, time, doctor, findings, conclusion;
    }

    static final class Series {
        String seriesId, number, description, modality, photometric, window, width, intercept, slope, spacing;
        int images, frames, rows, cols, bits, stored;
        boolean signed, jsonPlain, iconPlain;
        Map<String, String> extra;
        int[] phantom;
        Report report;
        transient Study study;
    }

    static final class Study {
        String id, owner, studyId, hstduyId, hospitalId, hospitalName, name, gender, age, type,
                patientNo, checkNo, chkTime, patSource, connectType;
        List<String> films;
        List<Series> series;
    }

    /** One image of a series: index k, imageId = seriesId + two digits, rawKey = "R" + imageId. */
    static final class Image {
        final Series series;
        final int index;
        final String imageId, rawKey;

        Image(Series series, int index) {
            this.series = series;
            this.index = index;
            this.imageId = series.seriesId + String.format(Locale.ROOT, "%02d", index + 1);
            this.rawKey = "R" + imageId;
        }
    }

    List<User> users;
    List<Study> studies;
    final transient Map<String, Series> seriesById = new LinkedHashMap<>();
    final transient Map<String, Image> images = new LinkedHashMap<>();
    final transient Map<String, Study> films = new LinkedHashMap<>();
    private final transient Map<String, byte[]> files = new ConcurrentHashMap<>();

    static StubData load() {
        try (Reader in = new InputStreamReader(StubData.class.getResourceAsStream("/stubdata/stubdata.json"),
                StandardCharsets.UTF_8)) {
            StubData data = new Gson().fromJson(in, StubData.class);
            for (Study study : data.studies) {
                for (String film : study.films) {
                    data.films.put(film, study);
                }
                for (Series s : study.series) {
                    s.study = study;
                    data.seriesById.put(s.seriesId, s);
                    for (int k = 0; k < s.images; k++) {
                        Image image = new Image(s, k);
                        data.images.put(image.imageId, image);
                    }
                }
            }
            return data;
        } catch (IOException e) {
            throw new IllegalStateException("stubdata/stubdata.json", e);
        }
    }

    Study study(String idOrStudyId) {
        for (Study s : studies) {
            if (s.id.equals(idOrStudyId) || s.studyId.equals(idOrStudyId)) {
                return s;
            }
        }
        return null;
    }

    Image imageByRawKey(String rawKey) {
        for (Image image : images.values()) {
            if (image.rawKey.equals(rawKey)) {
                return image;
            }
        }
        return null;
    }

    static String iconKey(Series s) {
        return "icon" + s.seriesId;
    }

    // File names handed out in URLs; file(name) makes the bytes.
    static String headName(Image i) {
        return "head-" + i.imageId + ".7z";
    }

    static String jsonName(Image i) {
        return "json-" + i.imageId + (i.series.jsonPlain ? ".json" : ".7z");
    }

    static String iconName(Series s) {
        return "icon-" + s.seriesId + (s.iconPlain ? ".png" : ".7z");
    }

    static String filmName(String filmId) {
        return "film-" + filmId + ".pdf";
    }

    /** Content-Type of a served file: a 7z archive, a PDF, or a plain file (NONE). */
    static String contentType(String name) {
        if (name.endsWith(".7z")) {
            return "application/x-7z-compressed";
        }
        return name.endsWith(".pdf") ? "application/pdf" : "application/NONE";
    }

    /** The bytes of a file named by the names above, or null when there is none. */
    byte[] file(String name) {
        byte[] bytes = files.get(name);
        if (bytes == null) {
            bytes = make(name);
            if (bytes != null) {
                files.put(name, bytes);
            }
        }
        return bytes;
    }

    private byte[] make(String name) {
        int dash = name.indexOf('-');
        int dot = name.lastIndexOf('.');
        if (dash < 0 || dot < dash) {
            return null;
        }
        String kind = name.substring(0, dash);
        String id = name.substring(dash + 1, dot);
        Image image = images.get(id);
        Series series = seriesById.get(id);
        if (image != null && name.equals(headName(image))) {
            return sevenZ(id + ".raw", raw(image));
        }
        if (image != null && name.equals(jsonName(image))) {
            byte[] json = header(image).getBytes(StandardCharsets.UTF_8);
            return image.series.jsonPlain ? json : sevenZ(id + ".json", json);
        }
        if (series != null && name.equals(iconName(series))) {
            byte[] png = icon(series);
            return series.iconPlain ? png : sevenZ(id + ".png", png);
        }
        if ("film".equals(kind) && films.containsKey(id) && name.equals(filmName(id))) {
            Study study = films.get(id);
            return pdf("Smart film " + id + " of study " + study.hstduyId + ", check " + study.checkNo);
        }
        return null;
    }

    /** Stored values of frame f of image k, row by row. */
    static int[] phantom(Series s, int k, int f) {
        int[] v = new int[s.rows * s.cols];
        int p = k + f;
        int size = Math.min(s.rows, s.cols);
        for (int y = 0; y < s.rows; y++) {
            for (int x = 0; x < s.cols; x++) {
                int value = s.phantom[0];
                if (inside(x, y, s.cols / 2, s.rows / 2, size * 2 / 5)) {
                    value = s.phantom[1];
                }
                if (inside(x, y, s.cols / 4 + p * s.cols / 16, 3 * s.rows / 8, size / 10)) {
                    value = s.phantom[2];
                }
                if (inside(x, y, 5 * s.cols / 8, 5 * s.rows / 8, size / 16)) {
                    value = s.phantom[3];
                }
                v[y * s.cols + x] = value;
            }
        }
        return v;
    }

    private static boolean inside(int x, int y, int cx, int cy, int r) {
        return (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r;
    }

    /** Pixel data of all frames, little-endian, bits/8 bytes a sample (two's complement when signed). */
    static byte[] raw(Image i) {
        Series s = i.series;
        int bytes = s.bits / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int f = 0; f < s.frames; f++) {
            for (int v : phantom(s, i.index, f)) {
                for (int b = 0; b < bytes; b++) {
                    out.write(v >> (8 * b));
                }
            }
        }
        return out.toByteArray();
    }

    /** The image's DICOM header in the app's JSON shape: {"list":[{"data-set":{"element":[{"@tag","#text"}…]}}]}. */
    static String header(Image i) {
        Series s = i.series;
        Study st = s.study;
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int f = 0; f < s.frames; f++) {
            for (int v : phantom(s, i.index, f)) {
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        String date = st.chkTime.substring(0, 10).replace("-", "");
        String time = st.chkTime.substring(11).replace(":", "");
        double thickness = Double.parseDouble(s.extra.containsKey("00180050") ? s.extra.get("00180050") : "5");
        Map<String, String> tags = new TreeMap<>(s.extra);
        tags.put("00080020", date);
        tags.put("00080030", time);
        tags.put("00080050", st.checkNo);
        tags.put("00080060", s.modality);
        tags.put("00080080", st.hospitalName);
        tags.put("00100010", st.name);
        tags.put("00100040", "女".equals(st.gender) ? "F" : "M");
        tags.put("00101010", String.format(Locale.ROOT, "%03dY", Integer.parseInt(st.age.replaceAll("\\D", ""))));
        tags.put("00200011", s.number);
        tags.put("00201041", String.format(Locale.ROOT, "%.1f", -20 + thickness * i.index));
        tags.put("00280002", "1");
        tags.put("00280004", s.photometric);
        tags.put("00280006", "0");
        tags.put("00280008", String.valueOf(s.frames));
        tags.put("00280010", String.valueOf(s.rows));
        tags.put("00280011", String.valueOf(s.cols));
        tags.put("00280030", s.spacing);
        tags.put("00280100", String.valueOf(s.bits));
        tags.put("00280101", String.valueOf(s.stored));
        tags.put("00280102", String.valueOf(s.stored - 1));
        tags.put("00280103", s.signed ? "1" : "0");
        tags.put("00280106", String.valueOf(min));
        tags.put("00280107", String.valueOf(max));
        tags.put("00281050", s.window);
        tags.put("00281051", s.width);
        if (s.intercept != null) {
            tags.put("00281052", s.intercept);
            tags.put("00281053", s.slope);
        }
        List<Map<String, String>> elements = new ArrayList<>();
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            Map<String, String> e = new LinkedHashMap<>();
            e.put("@tag", tag.getKey());
            e.put("#text", tag.getValue());
            elements.add(e);
        }
        Map<String, Object> dataSet = Collections.<String, Object>singletonMap("element", elements);
        Map<String, Object> item = Collections.<String, Object>singletonMap("data-set", dataSet);
        return new Gson().toJson(Collections.singletonMap("list", Collections.singletonList(item)));
    }

    /** The series' first frame as a grey PNG, through its header's first window (rescaled, MONOCHROME1 inverted). */
    static byte[] icon(Series s) {
        double level = Double.parseDouble(s.window.split("\\\\")[0]);
        double width = Double.parseDouble(s.width.split("\\\\")[0]);
        double slope = s.slope == null ? 1 : Double.parseDouble(s.slope);
        double intercept = s.intercept == null ? 0 : Double.parseDouble(s.intercept);
        int[] v = phantom(s, 0, 0);
        BufferedImage img = new BufferedImage(s.cols, s.rows, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < s.rows; y++) {
            for (int x = 0; x < s.cols; x++) {
                double value = v[y * s.cols + x] * slope + intercept;
                int grey = (int) Math.round((value - (level - width / 2)) / width * 255);
                grey = Math.max(0, Math.min(255, grey));
                img.getRaster().setSample(x, y, 0, "MONOCHROME1".equals(s.photometric) ? 255 - grey : grey);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A one-page PDF showing one line of (ASCII) text. */
    static byte[] pdf(String text) {
        String content = "BT /F1 12 Tf 20 100 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 200] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int n = 0; n < objects.length; n++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(n + 1).append(" 0 obj\n").append(objects[n]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\n")
                .append("startxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A 7z archive (LZMA2, 64 KiB dictionary) holding one entry. */
    static byte[] sevenZ(String entryName, byte[] data) {
        try {
            SeekableInMemoryByteChannel channel = new SeekableInMemoryByteChannel();
            SevenZOutputFile out = new SevenZOutputFile(channel);
            out.setContentMethods(Collections.singletonList(new SevenZMethodConfiguration(SevenZMethod.LZMA2, 1 << 16)));
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName(entryName);
            entry.setSize(data.length);
            out.putArchiveEntry(entry);
            out.write(data);
            out.closeArchiveEntry();
            out.finish();
            byte[] bytes = new byte[(int) channel.size()];
            System.arraycopy(channel.array(), 0, bytes, 0, bytes.length);
            out.close();
            return bytes;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
