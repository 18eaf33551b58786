// Stand-in for the card-payment vendor's reader-management servers: terminal configuration
// updates (TMS) and remote key injection.
package standin.mint;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

class MintReaderArea {
    /** The current terminal configuration for SDK 4.1.2.1, and the settings file that carries it. */
    static final String CONFIG_VERSION = "3";
    static final String SETTINGS_FILE = "terminal-settings.cfg";
    static final String SETTINGS = "accountSelection=CHEQUE,SAVING,CREDIT\n";
    private static final String[] KEY_FILES = {"firstFile", "secondFile", "thirdFile", "fourthFile", "fifthFile",
            "sixthFile", "seventhFile"};

    MintReaderArea(MintServer server) {
        // A reader that reports the current configuration needs nothing; any other gets the settings file.
        server.route("/terminal_services/v2/upgrade", (exchange, body, query) -> {
            JsonObject answer = MintServer.code("200", null);
            JsonObject batches = new JsonObject();
            JsonObject files = body.getAsJsonObject("configFiles");
            if (files == null || !files.has("4.1.2.1") || !CONFIG_VERSION.equals(files.get("4.1.2.1").getAsString())) {
                JsonObject file = new JsonObject();
                file.addProperty("fileType", "Customization");
                file.addProperty("fileName", SETTINGS_FILE);
                file.addProperty("version", CONFIG_VERSION);
                file.addProperty("mac", sha256(SETTINGS.getBytes(StandardCharsets.UTF_8)).substring(0, 16));
                file.addProperty("downloadPath", "/terminal_services/v1/file/" + SETTINGS_FILE);
                JsonArray batch = new JsonArray();
                batch.add(file);
                batches.add("Customization", batch);
            }
            answer.add("data", batches);
            return answer;
        });
        server.route("/terminal_services/v1/file/" + SETTINGS_FILE, (exchange, body, query) -> {
            MintServer.send(exchange, SETTINGS.getBytes(StandardCharsets.UTF_8));
            return null;
        });
        // The reader's blocks: A its identity, B a fresh nonce, C the key set version, D = SHA-256(A|B).
        // The seven key files are SHA-256(A|B|n), made for that reader and that request only.
        server.route("/injection/injectKeys/v2", (exchange, body, query) -> {
            JsonArray blocks = body.getAsJsonArray("deviceResponse");
            if (blocks == null || blocks.size() != 4) return MintServer.code("1017", "Key injection blocks missing");
            byte[] a = Base64.getMimeDecoder().decode(blocks.get(0).getAsString());
            byte[] b = Base64.getMimeDecoder().decode(blocks.get(1).getAsString());
            byte[] d = Base64.getMimeDecoder().decode(blocks.get(3).getAsString());
            byte[] ab = concat(a, b);
            if (!new BigInteger(1, digest(ab)).equals(new BigInteger(d))) {
                return MintServer.code("1018", "Key injection blocks do not match");
            }
            JsonObject keys = new JsonObject();
            // Each key file is a plain hex SHA-256 that anyone holding the blocks can recompute. A
            // real remote key injection service sends the keys encrypted for the reader instead.
            for (int i = 0; i < KEY_FILES.length; i++) keys.addProperty(KEY_FILES[i], sha256(concat(ab, new byte[]{(byte) (i + 1)})));
            JsonArray sets = new JsonArray();
            sets.add(keys);
            JsonObject answer = MintServer.code("200", null);
            answer.add("keyInjectionFiles", sets);
            return answer;
        });
    }

    private static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(a);
        out.writeBytes(b);
        return out.toByteArray();
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte x : digest(data)) hex.append(String.format("%02X", x));
        return hex.toString();
    }
}
