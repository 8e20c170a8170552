package com.byazt.ip;

/**
 * Stand-in for the CSJ (Pangle) SDK's session type, which no registry serves: only what the app's
 * helpers read from it, the session's info and its type.
 */
public interface IpSession {
    Info getInfo();

    interface Info {
        String getType();
    }
}
