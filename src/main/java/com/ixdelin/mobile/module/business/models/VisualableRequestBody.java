/*
 * Request body holding a list of entries, each naming a type, key and style.
 */
package com.ixdelin.mobile.module.business.models;

import java.util.List;

public class VisualableRequestBody {

    public List<RequestBean> requestList;

    public static class RequestBean {

        /**
         * The no-argument constructor leaves all three values at 0.
         */
        public RequestBean() {
        }

        public RequestBean(int type, int key, int style) {
            this.type = type;
            this.key = key;
            this.style = style;
        }

        public int type;

        public int key;

        public int style;

    }
}
