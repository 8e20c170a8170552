package unnamed;

/**
 * A track that ChannelProvider.createTrack hands to an extractor's reader; the loop's code calls
 * none of its members.
 */
public interface TrackOutput {
}
