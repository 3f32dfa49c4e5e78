/*
 * A setting key and its value, which stays null when listEntries omits values.
 */
package com.k20.go.data;

public class KeyValue {
    public String key;
    public String value;
}
