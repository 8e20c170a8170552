// Stand-in for the Tencent GDT ads SDK (no registry serves it).
package com.qq.e.comm.managers;

public interface IGDTAdManager {
}
