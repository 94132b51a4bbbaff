// Part of the replacement of the app's backend (a small local server, see ReplacementServer):
// the template catalogue read from data/catalog.json, and each template's zip, built at start
// from data/templates/<dir>/zip and locked with the password the app derives. A template with its
// own "assets" (Lottie slots) shares a folder's files: its zip gets those slots as assets.json and
// its version as the config's code, and its "repic" block (a dynamic-face animation's type, time
// span in ms, place in the 720x1280 frame and layer) in the config. Each template's preview is
// served under its own id.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {

    static final class Template {
        final JsonObject entry;
        final int id;
        final String name;
        final String shortCode;
        final String cpiType;
        final int version;
        final String dir;
        final List<Integer> labels = new ArrayList<>();
        final JsonArray fastHolder;
        final String zipName;

        Template(JsonObject entry, JsonArray fastHolder) {
            this.entry = entry;
            this.id = entry.get("id").getAsInt();
            this.name = entry.get("name").getAsString();
            this.shortCode = entry.get("shortCode").getAsString();
            this.cpiType = entry.get("cpiType").getAsString();
            this.version = entry.get("version").getAsInt();
            this.dir = entry.get("dir").getAsString();
            for (JsonElement label : entry.getAsJsonArray("labels")) {
                labels.add(label.getAsInt());
            }
            this.fastHolder = fastHolder;
            this.zipName = shortCode + "-v" + version + ".zip";
        }

        /** Slots the user fills: clip slots without a template source, replaceable Lottie assets. */
        int userSlots() {
            int count = 0;
            for (JsonElement element : fastHolder) {
                JsonObject slot = element.getAsJsonObject();
                if ("1".equals(cpiType)) {
                    String replaceable = slot.has("replaceable") ? slot.get("replaceable").getAsString() : "";
                    if (replaceable.equals("1") || replaceable.equals("true")) {
                        count++;
                    }
                } else if (!slot.has("sourceId") || slot.get("sourceId").getAsInt() == 0) {
                    count++;
                }
            }
            return count;
        }

        int ageDays() {
            return entry.has("ageDays") ? entry.get("ageDays").getAsInt() : Integer.MAX_VALUE;
        }
    }

    final File dataDir;
    final JsonObject author;
    final JsonArray labels;
    final JsonArray groups;
    final JsonArray banners;
    final JsonArray albums;
    final int newlyDays;
    final int cdnPageSize;
    /** Templates in catalogue order (by "sequence"). */
    final Map<Integer, Template> templates = new LinkedHashMap<>();

    Catalog(File dataDir, File fileDir) throws IOException {
        this.dataDir = dataDir;
        JsonObject root = readJson(new File(dataDir, "catalog.json")).getAsJsonObject();
        author = root.getAsJsonObject("author");
        labels = root.getAsJsonArray("labels");
        groups = root.getAsJsonArray("groups");
        banners = root.getAsJsonArray("banners");
        albums = root.getAsJsonArray("albums");
        newlyDays = root.get("newlyDays").getAsInt();
        cdnPageSize = root.get("cdnPageSize").getAsInt();
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement element : root.getAsJsonArray("templates")) {
            entries.add(element.getAsJsonObject());
        }
        entries.sort(Comparator.comparingInt(e -> e.get("sequence").getAsInt()));
        File zipDir = new File(fileDir, "zips");
        File previewDir = new File(fileDir, "previews");
        zipDir.mkdirs();
        previewDir.mkdirs();
        for (JsonObject entry : entries) {
            File templateDir = new File(dataDir, "templates/" + entry.get("dir").getAsString());
            File zipContent = new File(templateDir, "zip");
            JsonArray fastHolder = entry.has("fastHolder") ? entry.getAsJsonArray("fastHolder")
                    : entry.has("assets") ? entry.getAsJsonArray("assets") : lottieAssets(zipContent);
            Template template = new Template(entry, fastHolder);
            buildZip(zipContent, new File(zipDir, template.zipName), zipPassword(template.id, template.shortCode),
                    entry.has("assets") ? ownFiles(zipContent, fastHolder, template.version, entry.get("repic")) : new LinkedHashMap<>());
            Files.copy(new File(templateDir, "preview.mp4").toPath(), new File(previewDir, template.id + ".mp4").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            templates.put(template.id, template);
        }
    }

    Template template(int id) {
        return templates.get(id);
    }

    Template template(String id) {
        try {
            return templates.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    List<Template> inLabel(int label) {
        List<Template> found = new ArrayList<>();
        for (Template template : templates.values()) {
            if (template.labels.contains(label)) {
                found.add(template);
            }
        }
        return found;
    }

    String labelName(int label) {
        for (JsonElement element : labels) {
            if (element.getAsJsonObject().get("id").getAsInt() == label) {
                return element.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    /** Added within the last newlyDays: listed in its labels' "newly". */
    boolean isNew(Template t) {
        return t.ageDays() <= newlyDays;
    }

    /** The template's preview video, under a name of its own (the app keeps it by the name). */
    static String previewUrl(Template t, String base) {
        return base + "/files/previews/" + t.id + ".mp4";
    }

    /**
     * The template as the app's TemplateBean reads it. base is the server's own URL; the counts
     * come from the live state.
     */
    JsonObject json(Template t, String base, long like, long share, long used) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("name", t.name);
        o.addProperty("duration", t.entry.get("duration").getAsLong());
        o.addProperty("version", t.version);
        // The app reads "sequence" as the new-item code (1 new, 0 not); the catalogue's own order stays here.
        o.addProperty("sequence", isNew(t) ? 1 : 0);
        o.addProperty("remark", t.entry.get("remark").getAsString());
        o.addProperty("shortCode", t.shortCode);
        JsonObject preview = new JsonObject();
        preview.addProperty("coverType", 1);
        preview.addProperty("image", base + "/static/templates/" + t.dir + "/cover.jpg");
        preview.addProperty("video", previewUrl(t, base));
        preview.addProperty("dynamic", previewUrl(t, base));
        o.add("preview", preview);
        o.addProperty("userId", 0);
        o.add("fastHolder", t.fastHolder.deepCopy());
        o.add("author", author(base));
        o.addProperty("epUrl", base + "/files/zips/" + t.zipName);
        o.addProperty("cpiType", t.cpiType);
        o.addProperty("exportPreviewAt", -1);
        o.addProperty("like", like);
        o.addProperty("share", share);
        o.addProperty("useRecord", used);
        JsonArray labelList = new JsonArray();
        for (int label : t.labels) {
            JsonObject l = new JsonObject();
            l.addProperty("id", label);
            l.addProperty("hide", false);
            labelList.add(l);
        }
        o.add("labels", labelList);
        o.addProperty("virkerResolution", t.entry.get("virkerResolution").getAsString());
        o.addProperty("isAds", false);
        o.addProperty("tariff", t.entry.get("tariff").getAsInt());
        return o;
    }

    /** The studio that made the catalogue's templates, as the app's AuthorBean reads it. */
    JsonObject author(String base) {
        JsonObject o = author.deepCopy();
        o.addProperty("portrait", base + "/static/" + author.get("portrait").getAsString());
        return o;
    }

    /**
     * The zip password the app derives for a template (MediaUtils.xorEncode(id, shortCode)): id,
     * short code and the count of digits in the short code's md5 hex, each character XORed with
     * the length of that text.
     */
    static String zipPassword(int id, String shortCode) {
        String text = id + shortCode + digitCount(md5Hex(shortCode));
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            password.append((char) (text.charAt(i) ^ text.length()));
        }
        return password.toString();
    }

    private static int digitCount(String text) {
        int count = 0;
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)) {
                count++;
            }
        }
        return count;
    }

    private static String md5Hex(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A Lottie template's slots are the assets its config lists (config.v1.json -> cpiResources). */
    private static JsonArray lottieAssets(File zipContent) throws IOException {
        JsonObject config = readJson(new File(zipContent, "config.v1.json")).getAsJsonObject();
        String resources = config.getAsJsonObject("compatibles").get("cpiResources").getAsString();
        return readJson(new File(zipContent, resources + "/assets.json")).getAsJsonObject().getAsJsonArray("assets");
    }

    /**
     * A template's own files over a shared folder: its slots as assets.json, its version as the
     * config's code, its repic block (if any) in the config.
     */
    private static Map<String, String> ownFiles(File zipContent, JsonArray assets, int version, JsonElement repic) throws IOException {
        JsonObject config = readJson(new File(zipContent, "config.v1.json")).getAsJsonObject();
        JsonObject code = new JsonObject();
        code.addProperty("code", version);
        config.add("version", code);
        if (repic != null) {
            config.add("repic", repic);
        }
        JsonObject slots = new JsonObject();
        slots.add("assets", assets);
        Map<String, String> files = new LinkedHashMap<>();
        files.put("config.v1.json", config.toString());
        files.put(config.getAsJsonObject("compatibles").get("cpiResources").getAsString() + "/assets.json", slots.toString());
        return files;
    }

    private static void buildZip(File content, File target, String password, Map<String, String> ownFiles) throws IOException {
        Files.deleteIfExists(target.toPath());
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        try (ZipFile zip = new ZipFile(target, password.toCharArray())) {
            File[] children = content.listFiles();
            if (children == null) {
                throw new IOException("no template files in " + content);
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    zip.addFolder(child, parameters);
                } else {
                    zip.addFile(child, parameters);
                }
            }
            for (Map.Entry<String, String> own : ownFiles.entrySet()) {
                ZipParameters file = new ZipParameters(parameters);
                file.setFileNameInZip(own.getKey());
                zip.addStream(new ByteArrayInputStream(own.getValue().getBytes(StandardCharsets.UTF_8)), file);
            }
        }
    }

    static JsonElement readJson(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
