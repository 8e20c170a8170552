/*
 * Single-method interface for types that supply reflection info as a FunctionReference2.
 */
package unnamed;

public interface FunctionReferenceHolder {
    FunctionReference2 getReflectionInfo();
}
