/*
 * Gives actions GET, POST and PUT helpers that send JSON to a path on the configured API server.
 * Each request reads josf-api-uri from the configuration file again, so a value saved with
 * --config applies from the next call.
 */
package action;

import config.Configuration;
import config.ConfigurationItem;

import io.restassured.RestAssured;
import io.restassured.http.ContentType;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

/**
 * An action that calls the API of the server at the configured josf-api-uri.
 */
public abstract class HTTPAction extends BaseAction {

    protected Response get(String path) {
        return request().get(path);
    }

    protected Response post(String path, String body) {
        return request().body(body).post(path);
    }

    protected Response put(String path, String body) {
        return request().body(body).put(path);
    }

    // The base URI is set globally, so direct RestAssured calls reach the same server.
    private RequestSpecification request() {
        RestAssured.baseURI = Configuration.get(ConfigurationItem.JOSF_API_URI);
        return RestAssured.given().contentType(ContentType.JSON);
    }
}
