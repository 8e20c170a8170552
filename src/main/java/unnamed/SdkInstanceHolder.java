/*
 * Holds one shared instance, created when this class is first initialised.
 */
package unnamed;

public abstract class SdkInstanceHolder {
    public static final com.byazt.bvv.e sdkInstance = new com.byazt.bvv.e();
}
