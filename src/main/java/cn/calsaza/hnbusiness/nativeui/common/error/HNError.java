/*
 * Holds only a message; HNClientFactory fills it with the exception's toString.
 */
package cn.calsaza.hnbusiness.nativeui.common.error;

public class HNError {

    private final String message;

    public HNError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
