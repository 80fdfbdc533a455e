/*
 * Holds support items under a group id and a title resource id; getChildren and addChild use the
 * same list that was given to the constructor.
 */
package de.daldazo.avacar.ui.support;

import java.util.List;

public class ExpandableGroup {
    private List<SupportItem> children;
    private int groupId;
    private int titleResId;

    public ExpandableGroup(int groupId, int titleResId, List<SupportItem> children) {
        this.titleResId = titleResId;
        this.groupId = groupId;
        this.children = children;
    }

    public int getGroupId() {
        return groupId;
    }

    public List<SupportItem> getChildren() {
        return children;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void addChild(SupportItem item) {
        // Appends to the constructor's list itself, so anyone holding that list sees the change;
        // the list must be non-null and modifiable.
        children.add(item);
    }
}
