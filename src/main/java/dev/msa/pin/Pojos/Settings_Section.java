/*
 * Groups SectionItems under a title fixed at construction. The item list is created on the first
 * addItem, so getItems returns null for a section with no items.
 */
package dev.msa.pin.Pojos;

import java.util.ArrayList;
import java.util.List;

public class Settings_Section {

    private String title;
    private List<SectionItem> items;

    public Settings_Section(String title) {
        setTitle(title);
    }

    private void setTitle(String title) {
        this.title = title;
    }

    public List<SectionItem> getItems() {
        return items;
    }

    public void addItem(SectionItem item) {
        if (items == null)
            items = new ArrayList<>();
        items.add(item);
    }

    public String getTitle() {
        return title;
    }

}
