package com.ixderex.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a selection tree: a value, a checked flag and child nodes (none for a leaf).
 */
public class Node {
    private final String value;
    private boolean checked;
    private final List<Node> children = new ArrayList<Node>();

    public Node(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<Node> getChildren() {
        return children;
    }
}
