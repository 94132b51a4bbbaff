package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A home tab label: its id, name, the ids of its new templates and its first page of templates.
 */
public class ListBean implements Serializable {
    private int id;
    private String name;
    private ArrayList<Integer> newly;
    private TempOutParam formworks;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Integer> getNewly() {
        return newly;
    }

    public TempOutParam getFormworks() {
        return formworks;
    }
}
