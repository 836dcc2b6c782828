/*
 * Stand-in for the in-app billing helper's result type (IabResult), as BillingManager reads it:
 * a response code (0 = OK) and a message.
 */
package unnamed;

public final class BillingResult {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public final int response;
    public final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
