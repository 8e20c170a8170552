package com.u3d.webglhost.profiler;

/**
 * The script heap sizes the engine reports, in bytes.
 */
public class HeapSnapshot {
    public long m_totalHeapSize;
    public long m_externalMemory;
}
