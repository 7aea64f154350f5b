/*
 * Serializable data holder for a mall's identity, display images, text and numeric type.
 */
package com.ixdelin.mobile.module.store.models;

import java.io.Serializable;

public class StoreMall implements Serializable {
    public String objectId;
    public String logo;
    public String desc;
    public String name;
    public String background;
    public int type;
}
