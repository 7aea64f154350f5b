package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A page of the member's favorites.
 */
public class FavorList {
    private ResultList resultList;

    public ResultList getResultList() {
        return resultList;
    }

    /**
     * The favorites by kind; a kind with no favorite is null.
     */
    public static class ResultList {
        private List<FavorProduct> produceBBCResults;

        public List<FavorProduct> getProduceBBCResults() {
            return produceBBCResults;
        }
    }
}
