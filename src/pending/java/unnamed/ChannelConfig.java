/*
 * Reads the default channel buffer size once from a long system property, with fallback 64 and
 * bounds 1 to 2147483646.
 */
package unnamed;

public final class ChannelConfig {

  public static final ChannelConfig INSTANCE = new ChannelConfig();

  // 默认缓冲区的默认容量
  public static final int defaultBuffer;


  static {
    String key = "kotlinx.coroutines.channels.defaultBuffer";
    long defaultValue = 64;
    long IntMin = 1;
    long IntMax = 2147483646;
    long value = ThemisSdkUtils.getLongProperty(key, defaultValue, IntMin, IntMax);
    defaultBuffer = (int) value;
  }

}
