package com.a.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for a Crashlytics Answers custom event: its name and attributes. */
public class k {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public k(String name) {
        this.name = name;
    }

    public k a(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return name + " " + attributes;
    }
}
