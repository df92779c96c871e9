/*
 * Plain mutable holder of an id and a name with no checks. The id is a boxed Long, so it stays
 * null until set.
 */
package com.zendavex.free.model;

/**
 * A sender seen in a notification, offered by the contacts picker.
 */
public class Contact {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
