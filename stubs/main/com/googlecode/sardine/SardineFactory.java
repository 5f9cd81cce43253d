package com.googlecode.sardine;

import com.SelveRio.PrivateCloud.factories.HttpRequestFactory;
import com.SelveRio.PrivateCloud.utils.NetUtil;
import com.github.sardine.impl.SardineImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for the old com.googlecode.sardine factory. The client it begins hands every call on to
 * the served com.github.sardine client, over plain http only (the drive speaks no https).
 */
public class SardineFactory {
    public static Sardine begin(String username, String password) {
        final Client client = new Client(username, password);
        return new Sardine() {
            public List<DavResource> list(String url) throws IOException {
                List<DavResource> resources = new ArrayList<DavResource>();
                for (com.github.sardine.DavResource resource : client.list(NetUtil.encodeUrl(url)))
                    resources.add(new DavResource(resource));
                return resources;
            }

            /**
             * The request comes from HttpRequestFactory under the caller's URL, so that the caller
             * can abort a running download there.
             */
            public InputStream get(String url) throws IOException {
                HttpResponse response = client.execute(HttpRequestFactory.createHttpGet(NetUtil.encodeUrl(url)));
                if (response.getStatusLine().getStatusCode() >= 300) {
                    EntityUtils.consumeQuietly(response.getEntity());
                    throw new IOException(url + ": " + response.getStatusLine());
                }
                return response.getEntity().getContent();
            }

            public void put(String url, InputStream data) throws IOException {
                client.put(NetUtil.encodeUrl(url), data);
            }

            public void delete(String url) throws IOException {
                client.delete(NetUtil.encodeUrl(url));
            }

            public void createDirectory(String url) throws IOException {
                client.createDirectory(NetUtil.encodeUrl(url));
            }

            public void move(String sourceUrl, String destinationUrl) throws IOException {
                client.move(NetUtil.encodeUrl(sourceUrl), NetUtil.encodeUrl(destinationUrl));
            }
        };
    }

    private static class Client extends SardineImpl {
        Client(String username, String password) {
            super(username, password);
        }

        @Override
        protected Registry<ConnectionSocketFactory> createDefaultSchemeRegistry() {
            // SardineImpl's own registry also registers https; this one registers only http, so an
            // https URL finds no socket factory and its request fails.
            return RegistryBuilder.<ConnectionSocketFactory>create().register("http", createDefaultSocketFactory()).build();
        }

        @Override
        protected HttpResponse execute(HttpRequestBase request) throws IOException {
            return super.execute(request);
        }
    }
}
