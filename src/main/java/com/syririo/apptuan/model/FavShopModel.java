/*
 * Holds one favourited merchant's id, name and picture address as plain fields with getters and
 * setters, with no checks and no derived values.
 */
package com.syririo.apptuan.model;

/***
 * 收藏的商家信息
 *
 */

public class FavShopModel {
    private int suppliers_id;//商家id
    private String supplier_name;//商家名
    private String img_url;//商家图片

    public int getSuppliers_id() {
        return suppliers_id;
    }

    public void setSuppliers_id(int suppliers_id) {
        this.suppliers_id = suppliers_id;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

}
