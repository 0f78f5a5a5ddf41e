/*
 * Holds a table name and a column list and builds a CREATE TABLE IF NOT EXISTS statement. The
 * statement has an autoincrement _id followed by one NOT NULL text column per name.
 */
package com.lorsatix.sajed.ptimes.utils;

public class DbTable {
    private String name;
    private String[] columns;

    public DbTable(String name, String[] columns) {
        this.name = name;
        this.columns = columns;
    }

    public String getConstructionString() {
        String result = "create table if not exists " + name + " ("
                + DbAdapter.KEY_ROWID + " integer primary key autoincrement";
        // Example: for name t and columns {"a","b"} the result is create table if not exists t
        // (_id integer primary key autoincrement, a text not null, b text not null);
        for (int i = 0; i < this.columns.length; i++) {
            result += ", ";
            result += columns[i];
            result += " text not null";
        }
        result += ");";

        return result;
    }

    public String getName() {
        return name;
    }

    public String[] getColumns() {
        return columns;
    }
}
