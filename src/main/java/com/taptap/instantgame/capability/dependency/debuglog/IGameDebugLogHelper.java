/*
 * Declares a debug log service: writing log text, tracking FPS and memory figures, preparing and
 * deleting upload log files, and receiving callbacks that flush logs or supply runtime debug text.
 * DefaultImpls holds static default bodies that implementations can call.
 */
package com.taptap.instantgame.capability.dependency.debuglog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * 游戏容器调试日志帮助接口
 */
public interface IGameDebugLogHelper {

  /**
   * 把日志写入调试日志
   *
   * @param logContent 日志内容
   */
  void writeGameLog(String logContent);

  /**
   * 同步把日志写入调试日志
   *
   * @param logContent 日志内容
   */
  default void writeGameLogSync(String logContent) {
    // Unless overridden, a sync write is just writeGameLog, so it is only synchronous if that
    // method is.
    DefaultImpls.writeGameLogSync(this, logContent);
  }

  /**
   * 更新 FPS
   */
  void updateFps(int fps);

  /**
   * 获取 FPS，可能返回 null
   */
  @Nullable
  Integer getFps();

  /**
   * 获取内存使用（MB），可能返回 null
   */
  @Nullable
  Integer getMemoryUsageMB();

  /**
   * 删除上传日志文件夹
   */
  void deleteUploadLogFolder();

  /**
   * 初始化日志 flusher
   */
  void initLogFlusher(@NonNull Function0<kotlin.Unit> flusher);

  /**
   * 准备上传日志文件列表
   */
  @Nullable
  List<String> prepareUploadLogFiles();

  /**
   * 初始化运行时的调试信息获取器
   */
  void initSceRuntimeDebugInfoGetter(@NonNull Function0<String> sceRuntimeDebugInfoGetter);

  /**
   * Static helpers that take the implementing instance as their first argument; initLogFlusher
   * here ignores its flusher.
   */
  final class DefaultImpls {

    /**
     * 默认实现不做任何事
     */
    public static void initLogFlusher(IGameDebugLogHelper impl,
        @NonNull Function0 flusher) {
    }

    /**
     * 默认实现直接调用 writeGameLog
     */
    public static void writeGameLogSync(IGameDebugLogHelper impl, String logContent) {
      impl.writeGameLog(logContent);
    }
  }

}
