/*
 * Holds one settings row as a title, a key and a value; each stays null until set, and nothing is
 * checked on the way in.
 */
package dev.msa.pin.Pojos;

public class SectionItem {
    private String title,key, value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
