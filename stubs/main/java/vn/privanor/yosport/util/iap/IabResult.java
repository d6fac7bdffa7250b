/*
 * Stand-in (stubs/): Google Play billing is not rebuilt here. Part of the unpaid billing stand-in
 * (see IabHelper); only the members the app calls are kept.
 */
package vn.privanor.yosport.util.iap;

/**
 * Outcome of a billing operation: response 0 is success, anything else a failure.
 */
public class IabResult {

    private final int response;

    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
