package toolbox;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Working replacement for the app server's upload-token endpoint, POST
 * /file/getUploadTokenWithDogeCloud with the form field vtoken (the signed-in user). A missing or
 * empty vtoken is refused with 403; otherwise it answers temporary credentials made for this
 * call, the S3 endpoint and the bucket that the upload goes to. Runs on 127.0.0.1.
 */
public class TokenServer {
    public HttpServer server;
    public int requests;

    public TokenServer(final String s3Endpoint, final String s3Bucket) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file/getUploadTokenWithDogeCloud", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests++;
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String vtoken = "";
                for (String pair : form.split("&")) {
                    if (pair.startsWith("vtoken=")) {
                        vtoken = URLDecoder.decode(pair.substring(7), "UTF-8");
                    }
                }
                JSONObject answer = new JSONObject();
                int status = 200;
                if (!"POST".equals(exchange.getRequestMethod()) || vtoken.isEmpty()) {
                    status = 403;
                    answer.put("msg", "vtoken is required");
                } else {
                    JSONObject credentials = new JSONObject();
                    credentials.put("accessKeyId", UUID.randomUUID().toString());
                    credentials.put("secretAccessKey", UUID.randomUUID().toString());
                    credentials.put("sessionToken", UUID.randomUUID().toString());
                    answer.put("credentials", credentials);
                    answer.put("s3Endpoint", s3Endpoint);
                    answer.put("s3Bucket", s3Bucket);
                }
                byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
