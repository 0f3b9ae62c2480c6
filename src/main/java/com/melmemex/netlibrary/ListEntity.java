/*
 * Carries the items of a list answer as a mutable List, through a getter and a setter.
 */
package com.melmemex.netlibrary;

import java.util.List;

/**
 * A list answer: {"lists":[...]}.
 */
public class ListEntity<T> {
    private List<T> lists;

    public List<T> getLists() {
        return lists;
    }

    public void setLists(List<T> lists) {
        this.lists = lists;
    }
}
