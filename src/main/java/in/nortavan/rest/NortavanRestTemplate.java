/*
 * Builds Spring RestTemplate instances from one shared configuration of host, port and optional
 * basic-auth credentials, and makes request entities that carry a bearer token. Callers get the
 * shared object through getInstance, set host and port with init, then call getRestTemplate. Each
 * call builds a new template whose HTTP client gets credentials scoped to the stored host and
 * port, but only when both user name and password are set. setHeaderForLocal is a second route: an
 * interceptor adds a Basic header to every request without waiting for a challenge.
 */
package in.nortavan.rest;

import android.content.Context;

import java.io.IOException;
import java.util.Collections;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.DefaultHttpClient;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.support.Base64;
import org.springframework.web.client.RestTemplate;

public class NortavanRestTemplate {
    private static NortavanRestTemplate instance;
    private String hostName;
    private int portNo;
    private String userName;
    private String password;

    private NortavanRestTemplate() {
    }

    /**
     * Creates the shared instance on first use and overwrites its credentials on every call, so
     * templates built afterwards use the latest pair. Templates built earlier keep the credentials
     * already set on their own client. Passing null for either value turns basic auth off for
     * later templates.
     */
    public static NortavanRestTemplate getInstance(String userName, String password) {
        if (instance == null) {
            instance = new NortavanRestTemplate();
        }
        instance.password = password;
        instance.userName = userName;
        return instance;
    }

    public static NortavanRestTemplate getInstance() {
        if (instance == null) {
            instance = new NortavanRestTemplate();
        }
        return instance;
    }

    /**
     * Host and port become the auth scope for the credentials, so call this before
     * getRestTemplate; templates already built keep their old scope.
     */
    public void init(String hostName, int portNo) {
        this.hostName = hostName;
        this.portNo = portNo;
    }

    public RestTemplate getRestTemplate(Context context, boolean uploadFile) {
        return makeRequest(context, uploadFile);
    }

    public RestTemplate getRestTemplate(Context context) {
        return makeRequest(context, false);
    }

    /**
     * Each call makes a fresh RestTemplate with its own request factory and HTTP client, so no
     * connection or credential state is shared between templates.
     */
    private RestTemplate makeRequest(Context context, boolean uploadFile) {
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.setErrorHandler(new CustomResponseErrorHandeler());
        restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
        if (uploadFile) {
            // Converters are appended after those the new template already holds. RestTemplate
            // uses the first one that can handle a type, so form support for uploads sits ahead of
            // JSON and plain strings.
            restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        }
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // The credentials answer an auth challenge only from the matching host and port, in any
        // realm. With a null user name or password, no credentials are set.
        if (userName != null && password != null) {
            //Basic Authentication
            HttpComponentsClientHttpRequestFactory requestFactory = (HttpComponentsClientHttpRequestFactory) restTemplate.getRequestFactory();
            DefaultHttpClient httpClient = (DefaultHttpClient) requestFactory.getHttpClient();
            httpClient.getCredentialsProvider().setCredentials(
                    new AuthScope(hostName, portNo, AuthScope.ANY_REALM),
                    new UsernamePasswordCredentials(userName, password));
        }
        return restTemplate;
    }

    /**
     * Replaces any interceptors on the template with one that adds a Basic Authorization header to
     * every request. The credential string is Base64-encoded as given, in the platform default
     * charset, so it is expected as user:password; credential "a:b" gives the header "Basic YTpi".
     */
    public static void setHeaderForLocal(RestTemplate restTemplate, final String credential) {
        ClientHttpRequestInterceptor interceptor = new ClientHttpRequestInterceptor() {
            @Override
            public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
                    throws IOException {
                HttpHeaders headers = request.getHeaders();
                headers.add("Authorization", "Basic " + Base64.encodeBytes(credential.getBytes()));
                return execution.execute(request, body);
            }
        };
        restTemplate.setInterceptors(Collections.singletonList(interceptor));

    }

    /**
     * Builds a body-less entity whose only header is "Authorization: Bearer " plus the token; a
     * null token yields the literal text "Bearer null".
     */
    public HttpEntity getEntity(Context context, String accessToken) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set("Authorization", "Bearer " + accessToken);
        return new HttpEntity(httpHeaders);
    }

    /**
     * Adds the same bearer header as the body-less form, with bodyObject as the payload for the
     * template's converters to serialize.
     */
    public HttpEntity<Object> getEntity(Context context, String accessToken, Object bodyObject) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set("Authorization", "Bearer " + accessToken);
        return new HttpEntity<Object>(bodyObject, httpHeaders);
    }


}
