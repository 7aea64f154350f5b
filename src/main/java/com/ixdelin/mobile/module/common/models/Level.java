package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * A member level a product is limited to. Levels are the same when their ids are.
 */
public class Level implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Level)) {
            return false;
        }
        return id == ((Level) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
