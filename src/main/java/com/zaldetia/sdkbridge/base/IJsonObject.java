/*
 * Lets a custom object name the class that its serialisation should use.
 */
package com.zaldetia.sdkbridge.base;

/**
 * 自定义的对象实现该接口，提供序列化对象时使用的类型
 */
public interface IJsonObject {
    Class<?> getJsonClass();
}
