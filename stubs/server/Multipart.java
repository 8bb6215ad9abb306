/*
 * Stand-in for the app's backend (which can't be had): reads a multipart/form-data body (what
 * com.mivonia.base.data.HttpUtils.postMultipart sends). Text parts become form fields; each file part is
 * kept in Store.files (served under /files/) and its field holds the file's URL (several joined by '\n').
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class Multipart {
    private Multipart() {
    }

    static Map<String, String> parse(String contentType, byte[] body, StubServer server) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> form = new LinkedHashMap<>();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            String name = attribute(head, "name");
            if (name == null) continue;
            String fileName = attribute(head, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            String value = fileName == null ? new String(bytes, StandardCharsets.UTF_8)
                    : server.addFile(UUID.randomUUID().toString().replace("-", "") + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_"), bytes);
            form.merge(name, value, (a, b) -> a + "\n" + b);
        }
        return form;
    }

    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
