// Stand-in for the CSJ (Pangle) ads SDK's value set, which no registry serves: only the getter that
// ValueSetUtil unwraps (one level) before it checks a value's type.
package com.bykv.vk.openvk.api.proto;

public interface ValueSet {
    /** A value held behind a getter; get() gives the value. */
    interface ValueGetter {
        Object get();
    }
}
