package in.nortavan.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server's plain answer: an app code (2000 success, 4002, 4009, ...) and a message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonResponse {

    /**
     * A primitive int, so a body without a code reads as 0, which CustomResponseErrorHandeler
     * treats as not an app error.
     */
    private int code;

    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
