package com.tapsdk.tapad.model.entities;

import java.util.List;

/** A request header a landing page or download sends, with its values and how they combine (mode). */
public final class DynamicHeader {
    public final String name;
    public final List<String> valueList;
    public final int mode;

    public DynamicHeader(String name, List<String> valueList, int mode) {
        this.name = name;
        this.valueList = valueList;
        this.mode = mode;
    }
}
