/*
 * Holds the data for one index screen: a customerService string, two lists of NewsPageBean entries
 * named Poster and Headlines, and four single NewsPageBean entries named NewUser, CustomerBanner,
 * WorkBanner and FriendBanner. Every accessor stores and returns its value unchanged, and the
 * status fields come from IEntity.
 */
package com.syvotix.cfph.library.model;

import java.util.ArrayList;

public class IndexBean extends IEntity {
    private String customerService;
    /**
     * The getters return these lists themselves, so changes through them change this bean.
     */
    private ArrayList<NewsPageBean> Poster;
    private ArrayList<NewsPageBean> Headlines;
    /**
     * Each single entry stays null until its setter is called.
     */
    private NewsPageBean NewUser;
    private NewsPageBean CustomerBanner;
    private NewsPageBean WorkBanner;
    private NewsPageBean FriendBanner;


    public ArrayList<NewsPageBean> getPoster() {
        return Poster;
    }

    public void setPoster(ArrayList<NewsPageBean> poster) {
        Poster = poster;
    }

    public ArrayList<NewsPageBean> getHeadlines() {
        return Headlines;
    }

    public void setHeadlines(ArrayList<NewsPageBean> headlines) {
        Headlines = headlines;
    }

    public NewsPageBean getNewUser() {
        return NewUser;
    }

    public void setNewUser(NewsPageBean newUser) {
        NewUser = newUser;
    }

    public NewsPageBean getCustomerBanner() {
        return CustomerBanner;
    }

    public void setCustomerBanner(NewsPageBean customerBanner) {
        CustomerBanner = customerBanner;
    }

    public NewsPageBean getWorkBanner() {
        return WorkBanner;
    }

    public void setWorkBanner(NewsPageBean workBanner) {
        WorkBanner = workBanner;
    }

    public NewsPageBean getFriendBanner() {
        return FriendBanner;
    }

    public void setFriendBanner(NewsPageBean friendBanner) {
        FriendBanner = friendBanner;
    }

    public String getCustomerService() {
        return customerService;
    }

    public void setCustomerService(String customerService) {
        this.customerService = customerService;
    }
}
