package com.zendavex.free.model;

/**
 * A group seen in a notification, offered by the groups picker.
 */
public class Group {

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
