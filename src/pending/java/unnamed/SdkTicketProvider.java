/*
 * Provides a ticket as CaptureKeys on top of the base provider contract.
 */
package unnamed;

public interface SdkTicketProvider extends ProviderBase {
    CaptureKeys getTicket();
}
