package unnamed;

/**
 * An install channel read from the APK (ChannelExtractor.readChannel): the channel and the packer
 * format it was found in (hume, vasdolly, turbo, packer_ng, walle). code is 0 for every format read.
 */
public final class ChannelInfo {
    public final String channel;
    public final String source;
    public final int code;

    public ChannelInfo(String channel, String source, int code) {
        this.channel = channel;
        this.source = source;
        this.code = code;
    }
}
