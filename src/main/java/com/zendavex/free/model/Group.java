package com.zendavex.free.model;

/**
 * A group seen in a notification, offered by the groups picker. Like a contact, it has only an id
 * and a name.
 */
public class Group extends Contact {
}
