/*
 * Stand-in for the crash-report library's app and device information (named ReportContext by
 * ReportEncoder): prepare() gathers it, and identifiable gives the install's identifier (null when
 * there is none).
 */
package unnamed;

public final class ReportContext {
    public interface Identifiable {
        ByteString getIdentifier();
    }

    public final Identifiable identifiable;
    public boolean prepared;

    public ReportContext(Identifiable identifiable) {
        this.identifiable = identifiable;
    }

    public void prepare() {
        prepared = true;
    }
}
