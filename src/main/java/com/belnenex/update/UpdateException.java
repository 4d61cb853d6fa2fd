/*
 * Signals a failure in the update flow and records the failing step's name, a detail text and an
 * error-type code. Three constructors cover a wrapped cause, a server reply (code, message,
 * detail) and a plain message. toString renders a different header for each type.
 */
package com.belnenex.update;

import java.net.UnknownHostException;

public class UpdateException extends Exception {
    public static final int ERROR_TYPE_ERROR = 0;
    public static final int ERROR_TYPE_HTTP_ERROR = 2;
    public static final int ERROR_TYPE_IOEXCEPTION = 1;
    public static final int ERROR_TYPE_NETWORK_ERROR = 4;
    public static final int ERROR_TYPE_SERVER_ERROR = 3;

    private String methodName;
    private String detailMessage;
    private int errorType;

    /**
     * An unknown-host cause is typed as a network error, and any other cause as the I/O type. The
     * detail is the cause's message, which may be null.
     */
    UpdateException(String methodName, Throwable throwable) {
        super(throwable);

        this.errorType = (throwable instanceof UnknownHostException) ?
                ERROR_TYPE_NETWORK_ERROR : ERROR_TYPE_IOEXCEPTION;
        this.methodName = methodName;
        this.detailMessage = throwable.getMessage();
    }


    /**
     * For example, code 500, message "x" and detail "y" produce
     * \n\tcode='500',\n\tmessage='x',\n\tdetail='y'.
     */
    UpdateException(int type, String methodName, int code, String message, String detail) {
        this.errorType = type;
        this.methodName = methodName;

        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append("\n\tcode='").append(code).append("',\n")
                .append("\tmessage='").append(message).append("',\n")
                .append("\tdetail='").append(detail).append('\'');
        this.detailMessage = msgBuilder.toString();
    }

    /**
     * Used for plain-text failures and always typed ERROR_TYPE_ERROR.
     */
    UpdateException(String methodName, String message) {
        this.errorType = ERROR_TYPE_ERROR;
        this.methodName = methodName;
        this.detailMessage = message;
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    @Override
    public String toString() {
        StringBuilder retBuilder = new StringBuilder();
        switch (this.errorType) {
            case ERROR_TYPE_ERROR:
                retBuilder.append("UpdateNormalError {method = '");
                break;
            case ERROR_TYPE_HTTP_ERROR:
                retBuilder.append("UpdateHttpError {method = '");
                break;
            case ERROR_TYPE_SERVER_ERROR:
                // Server-type errors print only the multi-line detail and a closing brace, without
                // the method name.
                retBuilder.append("UpdateServerError {");
                return retBuilder.append(this.detailMessage).append("\n}").toString();
            case ERROR_TYPE_NETWORK_ERROR:
                retBuilder.append("UpdateNetworkError {method = '");
                break;
            case ERROR_TYPE_IOEXCEPTION:
            // Type 1 and any unlisted type print the numeric type before the method name.
            default:
                retBuilder.append("UpdateException {type = ").append(this.errorType)
                        .append(", method = '");
                break;
        }
        retBuilder.append(this.methodName).append('\'')
                .append(", message = '").append(this.detailMessage).append('\'')
                .append('}');
        return retBuilder.toString();
    }
}
