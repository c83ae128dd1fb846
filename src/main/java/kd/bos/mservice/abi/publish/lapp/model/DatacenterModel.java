/*
 * Plain data holder for the data center a light app syncs with: its UUID, account id, account name
 * and product type.
 */
package kd.bos.mservice.abi.publish.lapp.model;

/**
 * 轻应用同步的数据中心：数据中心uuid、账套和产品类型
 */
public class DatacenterModel {

    private String datacenterUUID;

    private String accountId;

    private String accountName;

    private String productType;

    public String getDatacenterUUID() {
        return datacenterUUID;
    }

    public void setDatacenterUUID(String datacenterUUID) {
        this.datacenterUUID = datacenterUUID;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

}
