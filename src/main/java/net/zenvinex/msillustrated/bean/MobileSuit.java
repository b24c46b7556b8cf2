/*
 * Plain data holder for one mobile suit record: identifiers, names in three languages, text
 * sections, version counters and an image address. It has no logic, and every field is read and
 * written only through its getters and setters. The list adapter and the image download screen
 * both build the local image file name from wsId, msId and msPicVersion.
 */
package net.zenvinex.msillustrated.bean;

/**
 * 机体信息类
 */
public class MobileSuit {
    /**
     * Used as text in the local image file name, between wsId and the picture version.
     */
    private String msId;
    private String msModel;
    private String msNameCN;
    private String msNameJP;
    private String msNameEN;
    private String msSpec;
    private String msWeapon;
    private String msIntro;
    private String wsId;//所属世界观ID
    private int msVersion;//机体信息更新版本号
    /**
     * Part of the local image file name. A new value makes the list look for a different file
     * until that file has been downloaded.
     */
    private int msPicVersion;//机体图片更新版本号
    /**
     * DownLoadImagesActivity downloads from this address.
     */
    private String msPic;//图像地址

    /**
     * Strings start as null and ints as 0 until set. String concatenation would show such nulls as
     * "null" in list text and file names.
     */
    public MobileSuit() {
    }

    public String getMsId() {
        return msId;
    }

    public void setMsId(String msId) {
        this.msId = msId;
    }

    public String getMsModel() {
        return msModel;
    }

    public void setMsModel(String msModel) {
        this.msModel = msModel;
    }

    public String getMsNameCN() {
        return msNameCN;
    }

    public void setMsNameCN(String msNameCN) {
        this.msNameCN = msNameCN;
    }

    public String getMsNameJP() {
        return msNameJP;
    }

    public void setMsNameJP(String msNameJP) {
        this.msNameJP = msNameJP;
    }

    public String getMsNameEN() {
        return msNameEN;
    }

    public void setMsNameEN(String msNameEN) {
        this.msNameEN = msNameEN;
    }

    public String getMsSpec() {
        return msSpec;
    }

    public void setMsSpec(String msSpec) {
        this.msSpec = msSpec;
    }

    public String getMsWeapon() {
        return msWeapon;
    }

    public void setMsWeapon(String msWeapon) {
        this.msWeapon = msWeapon;
    }

    public String getMsIntro() {
        return msIntro;
    }

    public void setMsIntro(String msIntro) {
        this.msIntro = msIntro;
    }

    public String getWsId() {
        return wsId;
    }

    public void setWsId(String wsId) {
        this.wsId = wsId;
    }

    public int getMsVersion() {
        return msVersion;
    }

    public void setMsVersion(int msVersion) {
        this.msVersion = msVersion;
    }

    public int getMsPicVersion() {
        return msPicVersion;
    }

    public void setMsPicVersion(int msPicVersion) {
        this.msPicVersion = msPicVersion;
    }

    public String getMsPic() {
        return msPic;
    }

    public void setMsPic(String msPic) {
        this.msPic = msPic;
    }
}
