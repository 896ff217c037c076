// Stands in for the router's cloud feedback logger: POST /loggerServer/feedback (multipart form), uploads kept in CloudStandIn.
package stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FeedbackHandler implements HttpHandler {

    private final CloudStandIn s;

    FeedbackHandler(CloudStandIn s) {
        this.s = s;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // ISO-8859-1 keeps one char per byte, so file sizes and UTF-8 text survive the split.
        String body = new String(CloudApi.readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!ex.getRequestMethod().equals("POST") || b < 0) {
            CloudApi.send(ex, 400, new byte[0], "text/plain");
            return;
        }
        String boundary = "--" + type.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, Integer> files = new LinkedHashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String head = part.substring(0, h), value = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file != null) {
                files.put(file, value.length());
            } else if (name != null) {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String tid = fields.containsKey("tid") ? fields.get("tid") : "";
        String token = tid.length() > 5 ? CloudStandIn.md5((tid.substring(0, 2) + tid.substring(tid.length() - 3))
                .getBytes(StandardCharsets.UTF_8)) : "null";
        String reply;
        if (!token.equals(fields.get("token"))) {
            reply = "{\"code\":1,\"reason\":\"token error\"}";
        } else {
            synchronized (s) {
                s.feedbacks.add(new CloudStandIn.Feedback(fields, files));
                reply = s.feedbackPage != null ? s.feedbackPage : "{\"code\":0,\"reason\":\"ok\"}";
            }
        }
        System.out.println("[cloud] feedback " + fields.get("title") + " \"" + fields.get("content") + "\" files " + files + " -> " + reply);
        CloudApi.send(ex, 200, reply.getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
