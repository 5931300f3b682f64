package in.nortavan.rest;

/**
 * Thrown by CustomResponseErrorHandeler for an error body that carries an app code. Unchecked, so
 * it leaves RestTemplate as it is.
 */
public class RestTenplateErrorResponse extends RuntimeException {

    private final CommonResponse errorResponse;

    public RestTenplateErrorResponse(CommonResponse errorResponse) {
        // The exception message is the server's message. A null errorResponse throws here.
        super(errorResponse.getMessage());
        this.errorResponse = errorResponse;
    }

    public CommonResponse getErrorResponse() {
        return errorResponse;
    }
}
