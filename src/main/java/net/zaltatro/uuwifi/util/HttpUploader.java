/*
 * Builds a multipart/form-data POST by hand: text fields first, then files, then the closing
 * boundary, and returns the response body or "" on any failure. One lazily created instance is
 * shared, so its random boundary stays the same for the whole process. upload writes each part
 * straight to the connection's output stream.
 */
package net.zaltatro.uuwifi.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class HttpUploader {
    /**
     * Random per instance, so it is unlikely to occur inside a part; it goes into the Content-Type
     * header and before every part.
     */
    private String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成
    private String PREFIX = "--";
    private String newline = "\r\n";
    private String contentType = "multipart/form-data";
    private String CHARSET = "UTF-8";

    private static HttpUploader instance = null;

    public static HttpUploader getInstance() {
        if (instance == null) {
            synchronized (HttpUploader.class) {
                if (instance == null) {
                    instance = new HttpUploader();
                }
            }
        }
        return instance;
    }

    private HttpUploader() {
    }

    public String upload(String url, Map<String, String> params, Map<String, File> files) {
        String res = "";
        try {
            // 设置URL连接
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(8 * 1000); // 读取超时时长
            conn.setConnectTimeout(5 * 1000);// 超时时长
            conn.setDoInput(true);// 允许输入
            conn.setDoOutput(true);// 允许输出
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", contentType + ";boundary=" + BOUNDARY);

            // Conten-Type:multipart/form-data; boundary=${bound}
            // 第一部分：
            StringBuilder sb = new StringBuilder();

            // Conten-Disposition:form-data;name="参数名"\r\n\r\n参数值
            // 首先组拼文本类型的参数
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each text field becomes "--boundary", its headers, a blank line, the value and
                // CRLF; a null params map throws, which is caught and gives "".
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(newline);
                sb.append("Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"" + newline);
                sb.append("Content-Type: text/plain; charset=" + CHARSET
                        + newline);
                sb.append("Content-Transfer-Encoding: 8bit" + newline);
                sb.append(newline);
                sb.append(entry.getValue());
                sb.append(newline);
            }
            DataOutputStream outStream = new DataOutputStream(
                    conn.getOutputStream());
            // getOutputStream connects, so every request property must be set before this point.
            outStream.write(sb.toString().getBytes());

            if (files != null) {
                // Conten-Disposition:form-data;
                // name="file";filename="filename"\r\n
                for (Map.Entry<String, File> file : files.entrySet()) {//先组装string参数再组装文件
                    if (file != null && file.getValue() != null) {
                        StringBuilder fileHeader = new StringBuilder();
                        fileHeader.append(PREFIX);
                        fileHeader.append(BOUNDARY);
                        fileHeader.append(newline);
                        // Every file part uses the form name "file" and the map key as its
                        // filename; entries with a null File are skipped.
                        fileHeader.append("Content-Disposition: form-data; name=\"file\"; filename=\""
                                + file.getKey() + "\"" + newline);
                        fileHeader.append("Content-Type: application/octet-stream; charset="
                                + CHARSET + newline);

                        fileHeader.append(newline);
                        outStream.write(fileHeader.toString().getBytes());
                        InputStream is = new FileInputStream(file.getValue());
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // File bytes are copied in 1024-byte chunks and followed by CRLF before
                        // the next boundary.
                        while ((len = is.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                        }
                        is.close();
                        outStream.write(newline.getBytes());
                    }
                }
            }

            // 请求结束标志
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + newline).getBytes();
            outStream.write(end_data);
            // 得到响应码
            int result = conn.getResponseCode();
            InputStream inputStream = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(isr);
            String response_data = "";
            // Lines are joined without their line breaks, so a multi-line body comes back as one
            // line.
            while ((res = br.readLine()) != null) {
                response_data += res;
            }
            if (result == HttpURLConnection.HTTP_OK) {
                int ch;
                StringBuilder b = new StringBuilder();
                while ((ch = inputStream.read()) != -1) {
                    b.append((char) ch);
                }
            }
            br.close();
            isr.close();
            inputStream.close();
            outStream.flush();
            outStream.close();
            conn.disconnect();
            res = response_data;

        } catch (Exception e) {
            // Any failure, such as a missing file, a bad URL or a timeout (5 s connect, 8 s read),
            // returns "".
            e.printStackTrace();
            res = "";
        }
        return res;
    }
}
