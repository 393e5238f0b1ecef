/*
 * Static JSON GET and POST over one shared RESTEasy client with a 64-connection pool. Both go
 * through read, which checks the status, converts the body and closes the response.
 */
package ixrano.platform6.core.rest.client;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;

/**
 * 调用平台其他服务的REST接口：请求和返回都是JSON
 */
public class RestClient {

    private static final MediaType JSON = MediaType.valueOf("application/json;charset=UTF-8");

    private static final Client CLIENT = new ResteasyClientBuilder().connectionPoolSize(64).build();

    public static <T> T doPost(String url, Object body, GenericType<T> type) {
        // The body is sent as UTF-8 JSON, and the Accept header asks for JSON.
        return read(CLIENT.target(url).request(MediaType.APPLICATION_JSON_TYPE).post(Entity.entity(body, JSON)), url, type);
    }

    public static <T> T doGet(String url, GenericType<T> type) {
        return read(CLIENT.target(url).request(MediaType.APPLICATION_JSON_TYPE).get(), url, type);
    }

    private static <T> T read(Response response, String url, GenericType<T> type) {
        try {
            // Any status of 300 or more throws, redirects included. The finally block still closes
            // the response, so the pooled connection is returned.
            if (response.getStatus() >= 300) {
                throw new IllegalStateException("REST调用失败：" + url + " HTTP " + response.getStatus());
            }
            return response.readEntity(type);
        } finally {
            response.close();
        }
    }
}
