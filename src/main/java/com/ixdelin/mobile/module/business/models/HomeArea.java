/*
 * Holds one home page response as separate sections and turns them into an ordered list of Area
 * objects for display. getAreas walks the seq keys, finds the section each key names, skips it
 * when it is null or has no content, and appends it. So seq alone decides which sections appear
 * and in what order. Banner and quick-menu lists are wrapped in a new BannerArea or QuickArea on
 * each call. The other sections are added as the very objects held here, and two of them are
 * changed on the way.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.NewBanner;

import java.util.ArrayList;
import java.util.List;

public class HomeArea {
    /**
     * Section keys in display order. A key that matches no case is ignored, and a repeated key
     * adds its section again.
     */
    private List<String> seq;
    private List<NewBanner> advResults;
    private List<NewBanner> advFixedResults;
    private List<Quick> quickMenuResults;
    private List<NewBanner> topBannerResults;
    private ArticleArea articleResults;
    private ArticleArea articleItemResults;
    private ProductArea groupResults;
    private MallArea mallResults;
    private ProductArea panicResults;
    private ProductArea productResults;
    private LabelArea labelsResults;

    /**
     * Builds a new list on every call. The list is empty when seq is null or empty, or when no
     * listed section has content.
     */
    public ArrayList<Area> getAreas() {
        ArrayList<Area> areas = new ArrayList<>();
        if (seq != null && !seq.isEmpty()){
            for (String key : seq){
                switch (key){
                    // Each banner key builds a fresh BannerArea tagged with the key name, so the
                    // advResults, advFixedResults and topBannerResults sections can be told apart
                    // by recommendArea.
                    case "advResults": {
                        if (advResults != null && advResults.size() > 0){
                            BannerArea area = new BannerArea();
                            area.setRecommendArea("advResults");
                            area.setBanners(advResults);
                            areas.add(area);
                        }
                        break;
                    }
                    case "advFixedResults": {
                        if (advFixedResults != null && advFixedResults.size() > 0){
                            BannerArea area = new BannerArea();
                            area.setRecommendArea("advFixedResults");
                            area.setBanners(advFixedResults);
                            areas.add(area);
                        }
                        break;
                    }
                    case "articleItemResults":{
                        // Requires a non-empty articles list. The held ArticleArea itself is
                        // relabelled "home_article_item", so getArticleItemResults also returns
                        // the new label after getAreas has run.
                        if (articleItemResults!=null&&articleItemResults.getArticles()!=null&&!articleItemResults.getArticles().isEmpty()){
                            articleItemResults.setRecommendArea("home_article_item");
                            areas.add(articleItemResults);
                        }
                        break;
                    }

                    case "topBannerResults": {
                        if (topBannerResults != null && !topBannerResults.isEmpty()){
                            BannerArea area = new BannerArea();
                            area.setRecommendArea("topBannerResults");
                            area.setBanners(topBannerResults);
                            areas.add(area);
                        }
                        break;
                    }
                    case "articleResults": {
                        // Unlike articleItemResults, this section is added without any change to
                        // its recommendArea.
                        if (articleResults != null && articleResults.getArticles() != null && !articleResults.getArticles().isEmpty()){
                            areas.add(articleResults);
                        }
                        break;
                    }
                    case "groupResults": {
                        if (groupResults != null && groupResults.getProducts() != null && !groupResults.getProducts().isEmpty()){
                            areas.add(groupResults);
                        }
                        break;
                    }
                    case "labelsResults": {
                        if (labelsResults != null && labelsResults.getLabels() != null && !labelsResults.getLabels().isEmpty()){
                            areas.add(labelsResults);
                        }
                        break;
                    }
                    case "mallResults": {
                        if (mallResults != null && mallResults.getMalls() != null && mallResults.getMalls().size() > 0){
                            areas.add(mallResults);
                        }
                        break;
                    }
                    // The panic section is added if it has its own products. Failing that, it is
                    // added if at least one PanicPeriod has a non-empty product list. Example: no
                    // top-level products, and periods with 0, 0 and 3 products, so it is added,
                    // with the loop stopping at the third period. Periods with 0 and 0 products
                    // mean the section is skipped.
                    case "panicResults": {
                        if (panicResults != null){
                            if (panicResults.getProducts() != null && panicResults.getProducts().size() > 0){
                                areas.add(panicResults);
                            }else {
                                if (panicResults.getPanicPeriodList() != null && panicResults.getPanicPeriodList().size() > 0){
                                    boolean addArea = false;
                                    // Stops at the first period that has products, because one
                                    // such period is enough.
                                    for (PanicPeriod period : panicResults.getPanicPeriodList()){
                                        if (period.getProducts() != null && !period.getProducts().isEmpty()){
                                            addArea = true;
                                            break;
                                        }
                                    }
                                    if (addArea){
                                        areas.add(panicResults);
                                    }
                                }
                            }

                        }
                        break;
                    }
                    case "productResults": {
                        if (productResults != null && productResults.getProducts() != null && !productResults.getProducts().isEmpty()){
                            // Changes the held productResults: showType is set to 10 on every
                            // call, replacing whatever value it had.
                            productResults.setShowType(10);
                            areas.add(productResults);
                        }
                        break;
                    }
                    case "quickMenuResults": {
                        if (quickMenuResults != null && !quickMenuResults.isEmpty()){
                            // Quick menus are wrapped the same way as banners, in a new QuickArea
                            // tagged with the key name.
                            QuickArea area = new QuickArea();
                            area.setRecommendArea("quickMenuResults");
                            area.setQuicks(quickMenuResults);
                            areas.add(area);
                        }
                        break;
                    }
                }
            }
        }

        return areas;
    }

    public List<NewBanner> getAdvResults() {
        return advResults;
    }

    public void setAdvResults(List<NewBanner> advResults) {
        this.advResults = advResults;
    }

    public List<NewBanner> getAdvFixedResults() {
        return advFixedResults;
    }

    public void setAdvFixedResults(List<NewBanner> advFixedResults) {
        this.advFixedResults = advFixedResults;
    }

    public List<Quick> getQuickMenuResults() {
        return quickMenuResults;
    }

    public void setQuickMenuResults(List<Quick> quickMenuResults) {
        this.quickMenuResults = quickMenuResults;
    }

    public List<NewBanner> getTopBannerResults() {
        return topBannerResults;
    }

    public void setTopBannerResults(List<NewBanner> topBannerResults) {
        this.topBannerResults = topBannerResults;
    }

    /**
     * Returns the live seq list, so changing it changes what the next getAreas call builds.
     */
    public List<String> getSeq() {
        return seq;
    }

    public void setSeq(List<String> seq) {
        this.seq = seq;
    }

    public ArticleArea getArticleResults() {
        return articleResults;
    }

    public void setArticleResults(ArticleArea articleResults) {
        this.articleResults = articleResults;
    }

    public ArticleArea getArticleItemResults() {
        return articleItemResults;
    }

    public void setArticleItemResults(ArticleArea articleItemResults) {
        this.articleItemResults = articleItemResults;
    }

    public ProductArea getGroupResults() {
        return groupResults;
    }

    public void setGroupResults(ProductArea groupResults) {
        this.groupResults = groupResults;
    }

    public MallArea getMallResults() {
        return mallResults;
    }

    public void setMallResults(MallArea mallResults) {
        this.mallResults = mallResults;
    }

    public ProductArea getPanicResults() {
        return panicResults;
    }

    public void setPanicResults(ProductArea panicResults) {
        this.panicResults = panicResults;
    }

    public ProductArea getProductResults() {
        return productResults;
    }

    public void setProductResults(ProductArea productResults) {
        this.productResults = productResults;
    }

    public LabelArea getLabelsResults() {
        return labelsResults;
    }

    public void setLabelsResults(LabelArea labelsResults) {
        this.labelsResults = labelsResults;
    }
}
