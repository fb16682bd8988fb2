/* Stand-in for the host game's ReportedException: an unchecked wrapper around what failed. */
package net.minecraft;

public class ReportedException extends RuntimeException {
    public ReportedException(Throwable cause) {
        super(cause);
    }
}
