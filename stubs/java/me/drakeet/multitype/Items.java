package me.drakeet.multitype;

import java.util.ArrayList;

/**
 * Stand-in for MultiType's Items, written for this project: the list of rows a MultiTypeAdapter
 * shows, each row any object whose class has a provider registered with the adapter.
 */
public class Items extends ArrayList<Object> {

    public Items() {
        super();
    }
}
