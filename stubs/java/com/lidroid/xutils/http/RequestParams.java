package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for xUtils' RequestParams, written for this project: body parameters of a request. The entity is
 * form-encoded UTF-8, or multipart/form-data once a File has been added.
 */
public class RequestParams {
    /**
     * Only body parameters are kept, always in UTF-8. xUtils' RequestParams also takes headers,
     * query-string parameters and another charset.
     */
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(List<NameValuePair> nameValuePairs) {
        bodyParams.addAll(nameValuePairs);
    }

    public void addBodyParameter(String key, File file) {
        fileParams.put(key, file);
    }

    /** The request body; the files are read when this is called. */
    public HttpEntity getEntity() {
        try {
            ByteArrayEntity entity;
            if (fileParams.isEmpty()) {
                StringBuilder form = new StringBuilder();
                for (NameValuePair pair : bodyParams) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
                entity = new ByteArrayEntity(form.toString().getBytes(StandardCharsets.UTF_8));
                entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
            } else {
                String boundary = "----xUtilsBoundary" + Long.toHexString(System.nanoTime());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (NameValuePair pair : bodyParams) {
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
                            + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                            + (pair.getValue() == null ? "" : pair.getValue()) + "\r\n");
                }
                for (Map.Entry<String, File> file : fileParams.entrySet()) {
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                            + "\"; filename=\"" + file.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // Reads each file whole into memory when getEntity is called, while xUtils
                    // writes file parts from disk as the request body is sent.
                    out.write(Files.readAllBytes(file.getValue().toPath()));
                    write(out, "\r\n");
                }
                write(out, "--" + boundary + "--\r\n");
                entity = new ByteArrayEntity(out.toByteArray());
                entity.setContentType("multipart/form-data; boundary=" + boundary);
            }
            return entity;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
