/*
 * Holds one process-wide CommunityChooseArea in a singleton created on first use. Callers store
 * and read the chosen area through getInstance(), and it stays null until setChooseArea is called.
 */
package com.ixdelin.mobile.module.business.area;

import com.ixdelin.mobile.module.business.models.CommunityChooseArea;

public class ChooseAreaHolder {

    private static ChooseAreaHolder instance = null;

    public static ChooseAreaHolder getInstance() {

        if (null == instance) {

            synchronized (ChooseAreaHolder.class) {

                // The second check inside the lock means two threads racing on first use still
                // create only one instance.
                if (null == instance) {

                    instance = new ChooseAreaHolder();
                }
            }
        }

        return instance;
    }

    public CommunityChooseArea getChooseArea() {
        return chooseArea;
    }

    public void setChooseArea(CommunityChooseArea chooseArea) {
        this.chooseArea = chooseArea;
    }

    private CommunityChooseArea chooseArea;

}
