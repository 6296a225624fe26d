/*
 * Stand-in for the OBS object store that com.xf.ble_library.libs.oss.OssUtils uploads recordings and logs to
 * with the OBS client (com.obs.services.ObsClient): org.gaul:s3proxy, a served S3-compatible server, over
 * jclouds' in-memory "transient" blob store, on 127.0.0.1. It keeps keys, bytes and etags, runs multipart
 * uploads, and checks each request's signature against its access key and secret.
 */
package com.evberex.crmdev.stubs;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.gaul.shaded.org.eclipse.jetty.server.Request;
import org.gaul.shaded.org.eclipse.jetty.server.Server;
import org.gaul.shaded.org.eclipse.jetty.server.handler.HandlerWrapper;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.Blob;
import org.jclouds.blobstore.domain.StorageMetadata;
import org.jclouds.blobstore.options.ListContainerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ObjectStore {
    private final String accessKey;
    private final String secretKey;
    private final String bucket;
    private final BlobStoreContext context;
    private final S3Proxy proxy;

    public ObjectStore(String accessKey, String secretKey, String bucket) throws Exception {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.bucket = bucket;
        context = ContextBuilder.newBuilder("transient").credentials("local", "local").build(BlobStoreContext.class);
        context.getBlobStore().createContainerInLocation(null, bucket);
        proxy = S3Proxy.builder().blobStore(context.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, accessKey, secretKey).build();
        bareXmlContentType();
        proxy.start();
        while (!"STARTED".equals(proxy.getState())) {
            Thread.sleep(10);
        }
    }

    /** Starts one with the bucket "recordings" and its own access key and secret. */
    public static ObjectStore startLocal() throws Exception {
        return new ObjectStore("obs-local-ak", "obs-local-sk", "recordings");
    }

    /** host:port, as the system config's endPoint holds it (OssUtils adds the scheme). */
    public String endpoint() {
        return "127.0.0.1:" + proxy.getPort();
    }

    public String bucket() {
        return bucket;
    }

    public String accessKey() {
        return accessKey;
    }

    public String secretKey() {
        return secretKey;
    }

    /** The keys the bucket holds. */
    public List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (StorageMetadata m : context.getBlobStore().list(bucket, ListContainerOptions.Builder.recursive())) {
            keys.add(m.getName());
        }
        return keys;
    }

    /** The bytes a key holds, or null. */
    public byte[] get(String key) throws IOException {
        Blob blob = context.getBlobStore().getBlob(bucket, key);
        if (blob == null) return null;
        try (InputStream in = blob.getPayload().openStream()) {
            return in.readAllBytes();
        }
    }

    public void stop() throws Exception {
        proxy.stop();
        context.close();
    }

    /**
     * The OBS client takes an XML answer only under the bare content type "application/xml"; S3Proxy's
     * Jetty adds ";charset=utf-8". Its handler gets a response that keeps the type bare and writes UTF-8.
     */
    private void bareXmlContentType() throws ReflectiveOperationException {
        Field field = S3Proxy.class.getDeclaredField("server");
        field.setAccessible(true);
        Server server = (Server) field.get(proxy);
        HandlerWrapper wrapper = new HandlerWrapper() {
            @Override
            public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response)
                    throws IOException, ServletException {
                super.handle(target, base, request, new HttpServletResponseWrapper(response) {
                    private PrintWriter writer;

                    @Override
                    public void setCharacterEncoding(String charset) {
                    }

                    @Override
                    public PrintWriter getWriter() throws IOException {
                        if (writer == null) {
                            writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), StandardCharsets.UTF_8));
                        }
                        return writer;
                    }
                });
            }
        };
        wrapper.setHandler(server.getHandler());
        server.setHandler(wrapper);
    }
}
