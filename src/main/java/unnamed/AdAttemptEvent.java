package unnamed;

/**
 * What one ad attempt reports to its listener (AdAttemptListener): shown (AdEvent.SHOWN), a reward
 * granted (RewardEvent), closed (AdClosedEvent) or failed (AdFailedEvent).
 */
public abstract class AdAttemptEvent {
}
