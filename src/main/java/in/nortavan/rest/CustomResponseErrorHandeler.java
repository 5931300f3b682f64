package in.nortavan.rest;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A 4xx/5xx answer is an error. A 401 stays an HttpClientErrorException (the tasks log out on it);
 * a body that reads as a CommonResponse with a non-zero code becomes a RestTenplateErrorResponse;
 * anything else is raised as Spring's default handler raises it.
 */
public class CustomResponseErrorHandeler extends DefaultResponseErrorHandler {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        HttpStatus statusCode = response.getStatusCode();
        MediaType contentType = response.getHeaders().getContentType();
        Charset charset = contentType != null ? contentType.getCharSet() : null;
        // Read once into memory because the stream can be read only once, and the same bytes are
        // both parsed and attached to the thrown exception.
        byte[] body = FileCopyUtils.copyToByteArray(response.getBody());
        // A 401 skips body parsing, so it always surfaces as HttpClientErrorException.
        if (statusCode != HttpStatus.UNAUTHORIZED) {
            CommonResponse commonResponse = null;
            try {
                // Any JSON object parses, since unknown fields are ignored. A code of 0 then means
                // the body was not an app error.
                commonResponse = MAPPER.readValue(body, CommonResponse.class);
            } catch (Exception e) {
                // not an app error body
            }
            if (commonResponse != null && commonResponse.getCode() != 0) {
                throw new RestTenplateErrorResponse(commonResponse);
            }
        }
        // A 5xx becomes HttpServerErrorException; everything else, including 401, becomes
        // HttpClientErrorException.
        if (statusCode.series() == HttpStatus.Series.SERVER_ERROR) {
            throw new HttpServerErrorException(statusCode, response.getStatusText(), body, charset);
        }
        throw new HttpClientErrorException(statusCode, response.getStatusText(), body, charset);
    }
}
