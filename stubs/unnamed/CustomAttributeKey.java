/*
 * Stand-in for the crash-report library's device identifier type (named CustomAttributeKey by
 * ReportEncoder): the number (id) under which a device attribute is reported.
 */
package unnamed;

public final class CustomAttributeKey {
    public final int id;

    public CustomAttributeKey(int id) {
        this.id = id;
    }
}
